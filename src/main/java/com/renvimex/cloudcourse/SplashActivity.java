package com.renvimex.cloudcourse;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.tendcloud.tenddata.TCAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		TCAgent.init(this);

		// Window features must be requested before setContentView adds content, or Android throws,
		// so these two calls come before the layout is set.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		final ImageView splashImgView = (ImageView) findViewById(R.id.splash_imageView);
		splashImgView.setImageResource(R.drawable.screen);

		// Runs synchronously, so unzipping and config parsing both finish before the animation
		// starts and before MainActivity can be launched.
		initAppData();

		// Grows from 10% to full size on both axes. No pivot is given, so it scales from the
		// view's top-left corner, over 300 ms.
		ScaleAnimation sa = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f);
		sa.setDuration(300);
		sa.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				//延迟3秒进入主界面
				TimerTask task = new TimerTask() {
					public void run() {
						launchLoginActivity();
					}
				};
				// Kept in a field so onDestroy can cancel the pending launch. The task runs on the
				// Timer's own background thread, not the UI thread.
				timer = new Timer();
				timer.schedule(task, 3000);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		splashImgView.startAnimation(sa);
		// The same animation object also drives the root splash view, so both views scale
		// together.
		findViewById(R.id.splash).startAnimation(sa);
	}

	@Override
	public void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	public void onDestroy() {
		// The timer is still null if the activity is destroyed before the animation ends.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	private void launchLoginActivity() {
		Intent welcomeIntent = new Intent(this, MainActivity.class);
		startActivity(welcomeIntent);
		// Finishing removes the splash screen from the back stack, so Back from MainActivity does
		// not return to it.
		finish();
	}

	private void initAppData() {
		//判断是否已经解压，如果没有解压则解压www.zip
		File wwwDir = new File(getApplicationContext().getFilesDir(), "www/");
		// Extraction is keyed only on whether the folder exists. If mkdir fails, nothing is stored
		// or extracted.
		if (!wwwDir.exists()) {
			if (wwwDir.mkdir()) {
				SpfUtil.setValue(getApplicationContext(), "www", wwwDir.getPath());
				MyApplication.wwwRoot = wwwDir.getPath();

				AssetManager am = getAssets();
				InputStream inputStream = null;
				try {
					inputStream = am.open("www.zip");
				} catch (IOException e) {
					e.printStackTrace();
				}
				// If the asset cannot be opened, the empty folder stays, and later launches skip
				// extraction because the folder now exists.
				if (inputStream != null) {
					File zipFile = Utils.createFileFromInputStream(inputStream);
					Utils.unZip(zipFile, wwwDir.getPath());
				}
			}
		}

		//读取app_config.js文件，获得rootPath,aliyunImageDomain, cloudCourseImageDomain
		File configFile = new File(getApplicationContext().getFilesDir(), "www/public/js/app_config.js");
		// This step does not depend on the extraction branch, so the config is parsed again on
		// every launch.
		if (configFile.exists()) {
			FileInputStream inStream = null;

			try {
				inStream = new FileInputStream(configFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return;
			}

			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = -1;

			try {
				while ((len = inStream.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
				}
				inStream.close();

				byte[] data = outStream.toByteArray();
				// The file is expected to hold a JS assignment. For example, "var
				// app_config={"rootPath":"x"};" becomes "{"rootPath":"x"};" after the prefix is
				// removed, and the substring below drops the final ";".
				String configText = new String(data).trim().replace("var app_config=", "");
				String configJson = configText.substring(0, configText.length() - 1);

				try {
					JSONObject jsonObj = new JSONObject(configJson);
					// Each key is optional. A missing key leaves the matching MyApplication field
					// and stored value as they were.
					if (jsonObj.has("rootPath")) {
						MyApplication.server = jsonObj.getString("rootPath");
						SpfUtil.setValue(getApplicationContext(), "rootPath", MyApplication.server);
					}

					if (jsonObj.has("aliyunImageDomain")) {
						MyApplication.aliyunImageDomain = jsonObj.getString("aliyunImageDomain");
						SpfUtil.setValue(getApplicationContext(), "aliyunImageDomain", MyApplication.aliyunImageDomain);
					}

					if (jsonObj.has("cloudCourseImageDomain")) {
						MyApplication.cloudCourseImageDomain = jsonObj.getString("cloudCourseImageDomain");
						SpfUtil.setValue(getApplicationContext(), "cloudCourseImageDomain", MyApplication.cloudCourseImageDomain);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
