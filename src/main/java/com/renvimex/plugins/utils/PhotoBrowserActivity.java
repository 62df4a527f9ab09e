/*
 * Shows the photos passed in the launching Intent as a swipeable, zoomable full-screen pager, with
 * optional save and delete buttons. onCreate reads the option flags from the extras, loadData
 * copies the photo list and start index into static fields, and findViews attaches
 * SamplePagerAdapter and a page listener that keeps currentViewPosition on the visible page. Save
 * runs on a background thread that writes the current photo to external storage and reports back
 * through mHandler with a message code. Delete removes the current photo and posts an event to
 * Utils.handler. Leaving with the back key also posts an event there when deletion is enabled.
 */
package com.renvimex.plugins.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.renvimex.cloudcourse.AppForegroundStateManager;
import com.renvimex.cloudcourse.R;
import com.renvimex.cloudcourse.beans.MyPhoto;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoBrowserActivity extends Activity{

	/**
	 * Progress dialog for a running save; mHandler dismisses it and sets it to null, so the next
	 * save builds a new one.
	 */
	private MaterialDialog dialog;
	public Context mContext;
	public static String imageID = "ImageID";
	public static String imageUrl = "ImageUrl";
	private static String TAG = PhotoBrowserActivity.class.getName();
    private ViewPager mViewPager;
    private TextView mTextViewCurrentViewPosition;
    /**
     * Static list from the "image_list" extra, read by the adapter, the page listener, the save
     * thread and deleteImage.
     */
    private static ArrayList<MyPhoto> imageList = null;
    /**
     * Index of the page on screen; set by onPageSelected and deleteImage and read by the save
     * thread when it runs.
     */
    private static int currentViewPosition = 0;
    private static DisplayImageOptions options = null;
    /**
     * One spinner is shared by all pages: any page's load start shows it and any page's finish or
     * failure hides it.
     */
    private static ProgressBar spinner = null;
    private Button deleteButton = null;
    private Button saveButton = null;
    private String ossBucketStr = null;
    private String callbackID = null;
    /**
     * Defaults: deletion is off and saving is on unless the extras override them.
     */
    private boolean canDeleteImage = false;
    private boolean canSaveImage = true;
    private static Handler mHandler;





	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Created on the UI thread in onCreate, so handleMessage runs there and can touch the
		// dialog and show toasts; the save thread sends what 0 for failure and 1 for success.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Dismissed before the switch, so the dialog closes whatever the result.
				if (PhotoBrowserActivity.this.dialog != null) {
					PhotoBrowserActivity.this.dialog.dismiss();
					PhotoBrowserActivity.this.dialog = null;
				}
				switch(msg.what){
					case 0:
						Toast.makeText(PhotoBrowserActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
						break;
					case 1:
						Toast.makeText(PhotoBrowserActivity.this,"保存成功", Toast.LENGTH_SHORT).show();
						break;
				}

			}
		};
		// Each flag keeps its field default when its key is absent or there are no extras.
		Bundle args = getIntent().getExtras();
		if(args != null && args.containsKey("bucket")){
			ossBucketStr = args.getString("bucket");
		}
		if (args != null && args.containsKey("canDelete")) {
			canDeleteImage = args.getBoolean("canDelete");
		}
		if (args != null && args.containsKey("canSave")) {
			canSaveImage = args.getBoolean("canSave");
		}
		if(args != null && args.containsKey("callbackID")){
			callbackID = args.getString("callbackID");
		}

		getActionBar().setDisplayShowHomeEnabled(false);
		setContentView(R.layout.activity_photo_browser);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(R.layout.actionbar_photo_browser);
		getActionBar().setCustomView(R.layout.actionbar_photo_browser);
		mContext = PhotoBrowserActivity.this;

        // loadData must fill imageList before findViews reads its size and sets the adapter, and
        // the buttons exist only after findViews, so their listeners come after it.
        loadData();
        findViews();
				setFullScreen(true);
        deleteButton.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
                deleteImage();
							}
        });

		saveButton.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) {
				saveImage();
			}
		});
        //判断是否可以删除图片
        if(!canDeleteImage)
            deleteButton.setVisibility(View.INVISIBLE);
			if (!canSaveImage) {
				saveButton.setVisibility(View.INVISIBLE);
			}
		// When delete is the only visible button, it is pinned to its parent's right edge.
		if (canDeleteImage && !canSaveImage) {
			RelativeLayout.LayoutParams deleteButtonLayoutParams=(RelativeLayout.LayoutParams)deleteButton.getLayoutParams();
			deleteButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			deleteButton.setLayoutParams(deleteButtonLayoutParams);
		}
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

	}
	@Override
	protected void onStart() {
		super.onStart();
		AppForegroundStateManager.getInstance().onActivityVisible(this);

	}
	@Override
	protected void onStop() {
		AppForegroundStateManager.getInstance().onActivityNotVisible(this);
		super.onStop();
	}
	//保存图片
	private void saveImage(){
		// A dialog that is still open is reused, but each tap still starts its own save thread.
		if(dialog == null){
			dialog = new MaterialDialog.Builder(PhotoBrowserActivity.this)
					.title("正在保存")
					.content("请稍后...")
					.progress(true, 0)
					.show();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Consuming the back key keeps the dialog open until the save reports back.
					if(keyCode == KeyEvent.KEYCODE_BACK)		return true;
					return false;
				}
			});
		}

		// loadImageSync blocks while it fetches and decodes, so the work runs off the UI thread.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Each exit path below sends this one message once, with what 0 or 1.
				Message message = new Message();
				MyPhoto photo = imageList.get(currentViewPosition);
				String url = photo.getUrl();

				Bitmap bmp = ImageLoader.getInstance().loadImageSync(url);
				if (bmp == null) {
					message.what = 0;
					mHandler.sendMessage(message);
					return;
				}
				Context thiscontext = getApplicationContext();
				// mkdir creates only the last folder level and its result is not checked; a failed
				// folder shows up later as a write error.
				final File appDir = new File(Environment.getExternalStorageDirectory(), "com.renvimex.cloudcourse");
				if (!appDir.exists()) {
					appDir.mkdir();
				}
				// The extension is the text after the last dot of the last path segment, e.g.
				// "x/a.png" gives "png". With no dot there, the whole segment is used, e.g.
				// "http://a.com/x/b" gives "b". The bytes are always JPEG at quality 40, whatever
				// the extension.
				String fileExtension = url.substring(Math.max(url.lastIndexOf("."), url.lastIndexOf("/")) + 1);
				// The name is the current time in milliseconds plus the extension, e.g.
				// "<millis>.png".
				String path = System.currentTimeMillis() + "." + fileExtension;
				final File file = new File(appDir, path);
				// try-with-resources closes the stream even on failure; the bitmap is recycled
				// only after it has been written.
				try (FileOutputStream outputStream = new FileOutputStream(file)) {

					bmp.compress(Bitmap.CompressFormat.JPEG, 40, outputStream);
					outputStream.flush();

					outputStream.close();
					if (bmp.isRecycled() == false) {
						bmp.recycle();
						System.gc();
					}


				} catch (FileNotFoundException e) {

					// This case only prints the trace and sends nothing, so execution goes on to
					// the MediaStore step.
					e.printStackTrace();
				} catch (IOException e) {

					e.printStackTrace();
					message.what = 0;
					mHandler.sendMessage(message);
					return;
				}

				try {
					// Adds the written file to the system image store, titled with the file name
					// and with no description.
					MediaStore.Images.Media.insertImage(thiscontext.getContentResolver(),
							file.getAbsolutePath(), path, null);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					message.what = 0;
					mHandler.sendMessage(message);
					return;
				}
				// The media scanner broadcast for the file's URI comes before the success message
				// is sent.
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri uri = Uri.fromFile(file);
				intent.setData(uri);
				thiscontext.sendBroadcast(intent);
				message.what = 1;
				mHandler.sendMessage(message);
			}

		});
		thread.start();
	}
	//通过手机退出按钮返回或关闭图片浏览进而关闭该activity
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only key up acts, so one press finishes the activity once; false is returned for every
		// event.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if(event.getAction()==KeyEvent.ACTION_UP){
				// The dismiss event is posted only when deletion is enabled, and carries
				// callbackID when it is non-empty.
				if(canDeleteImage){
					Message msg = new Message();
					msg.what = Utils.DISMISS_PHOTO_BROWSER_EVENT_CODE;
					HashMap<String,String> map = new HashMap<String,String>();

					if(callbackID != null && !TextUtils.isEmpty(callbackID))
						map.put(Utils.CALLBACK_ID, callbackID);

					msg.obj = map;
					Utils.handler.sendMessage(msg);

				}
				finish();

			}
		}

		return false;
	}

    /**
     * 删除图片
     */
    private void deleteImage(){


        // The photo is copied before removal so its id and url can go into the event.
        MyPhoto deletePhoto = new MyPhoto(imageList.get(currentViewPosition));
        // The page to show next: for 5 photos, index 4 gives 3, index 2 stays 2 (now the next
        // photo), and index 0 stays 0; with 1 photo the list empties and the else branch runs.
        int position = currentViewPosition;
        if(currentViewPosition <= 0)
            position = 0;
        else if(currentViewPosition >= imageList.size() - 1)
            position = imageList.size() - 2;

        imageList.remove(currentViewPosition);

        HashMap<String, String> map = new HashMap<String, String>();
        map.put(Utils.IMAGE_ID, deletePhoto.getId());
        map.put(Utils.IMAGE_URL, deletePhoto.getUrl());
        if(callbackID != null && !TextUtils.isEmpty(callbackID))
            map.put(Utils.CALLBACK_ID, callbackID);
        Message msg = new Message();
        msg.obj = map;

        // The delete event goes out only while photos remain; removing the last one sends the
        // dismiss event instead, with the same id and url.
        if(imageList.size() > 0){
            msg.what = Utils.DELETE_IMAGE_EVENT_CODE;
            Utils.handler.sendMessage(msg);
            // getItemPosition returns POSITION_NONE, so this rebuilds every page from the
            // shortened list.
            mViewPager.getAdapter().notifyDataSetChanged();
            currentViewPosition = position;
            mViewPager.setCurrentItem(position);
            // The counter is one-based, e.g. index 3 of 4 photos shows "4/4".
            mTextViewCurrentViewPosition.setText((currentViewPosition + 1) + "/" + imageList.size());

        }
        else{
            msg.what = Utils.DISMISS_PHOTO_BROWSER_EVENT_CODE;
            Utils.handler.sendMessage(msg);
            // Finishing here closes the browser once no photo is left.
            finish();
        }


    }

    /**
     * Sets the window's full-screen flag and the action bar's visibility together, so onViewTap
     * can read the flag alone to choose the next state.
     */
    private void setFullScreen(boolean fullscreen) {
        if (fullscreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }else{
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
        }
    }

    private void loadData(){
        Bundle bundle = getIntent().getExtras();
        // The extras must hold an "image_list" list; a missing "image_select_index" reads as 0.
        imageList = bundle.getParcelableArrayList("image_list");
        currentViewPosition = bundle.getInt("image_select_index");

        Log.d(TAG, "current view position:" + currentViewPosition);

    }

    public void findViews(){

        mViewPager = (ViewPager)findViewById(R.id.image_view_vp);
        mTextViewCurrentViewPosition = (TextView)findViewById(R.id.titleView);
        mViewPager.setAdapter(new SamplePagerAdapter());
        deleteButton = (Button)findViewById(R.id.photo_browser_del_button);
				saveButton = (Button)findViewById(R.id.photo_browser_save_button);

        spinner = (ProgressBar)findViewById(R.id.loading);

        // Only with more than one photo are the page listener, start page and counter set; a
        // single photo stays on page 0 and the counter keeps its layout text.
        if(imageList.size() > 1)
        {
            // Keeps one page on each side of the visible one built.
            mViewPager.setOffscreenPageLimit(1);
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){


                @Override
                public void onPageScrollStateChanged(int state) {

                    Log.d(TAG,"3====>" + state);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                    Log.d(TAG,"currentViewPosition====>" + position);

                    // Keeps the index that save and delete read.
                    currentViewPosition = position;

                    mTextViewCurrentViewPosition.setText((currentViewPosition + 1) + "/" + imageList.size());
                }

            });
            // Jumps to the start index from the extras before the counter is first written.
            mViewPager.setCurrentItem(currentViewPosition);
            mTextViewCurrentViewPosition.setText((currentViewPosition + 1) + "/" + imageList.size());
        }
    }

	private class SamplePagerAdapter extends PagerAdapter {


		@Override
		public int getCount() {
			// A null list gives an empty pager.
			return imageList == null ? 0 : imageList.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {

			// Each page is a new PhotoView that zooms up to four times.
			PhotoView photoView = new PhotoView(container.getContext());
			photoView.setMaximumScale(4.0f);
			String photoUrl = imageList.get(position).getUrl().trim();
			// The image loader is initialized with a default configuration the first time a page
			// is built, if it was not set up before.
			if(!ImageLoader.getInstance().isInited()) {
				ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).build();
				ImageLoader.getInstance().init(config);
			}

			// Loads asynchronously with the shared cache options, driving the shared spinner and
			// showing a toast on failure.
			ImageLoader.getInstance().displayImage(photoUrl, photoView, options, new SimpleImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    spinner.setVisibility(View.GONE);
                    Toast.makeText(PhotoBrowserActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    spinner.setVisibility(View.GONE);
                }

            });

            // 单击图片切换全屏状态
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

                @Override
								public void onViewTap(View view, float x, float y) {
										WindowManager.LayoutParams attr = PhotoBrowserActivity.this.getWindow().getAttributes();
										// Tests the flag bit to toggle full-screen mode on each
										// tap.
										if ((attr.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
												setFullScreen(false);
										} else {
												setFullScreen(true);
										}
								}
            });

						photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);

						// The page must be added to the container here, since destroyItem removes
						// it by the same object.
						container.addView(photoView, ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);

						return photoView;
				}



				@Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every page as changed, so notifyDataSetChanged after a delete
            // re-creates each page.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
		public boolean isViewFromObject(View container, Object object) {
			// The object returned by instantiateItem is the page view itself.
			return container == object;
		}
	}

}
