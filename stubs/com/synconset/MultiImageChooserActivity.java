// Stand-in for the image picker activity of the MultiImageChooser Cordova plug-in (not served by
// Maven Central): lists the images under DCIM and returns the checked ones' paths.
package com.synconset;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The content view is a vertical LinearLayout: child 0 is the ListView of images, child 1 the
 * "完成" button. The result extra "MULTIPLEFILENAMES" holds the checked files' absolute paths.
 */
public class MultiImageChooserActivity extends Activity {

    private final ArrayList<File> images = new ArrayList<File>();
    private ListView listView;
    private int maxImages;
    private boolean infiniteSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxImages = getIntent().getIntExtra("MAX_IMAGES", 1);
        infiniteSelect = getIntent().getBooleanExtra("INFINITE_SELECT", false);

        // Lists only image files under DCIM, picked by extension, whereas the plug-in's chooser
        // queries the MediaStore for images across the device.
        findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        ArrayList<String> names = new ArrayList<String>();
        for (File image : images) {
            names.add(image.getName());
        }

        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_multiple_choice, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 超出选择上限，取消本次勾选
                if (!infiniteSelect && listView.isItemChecked(position)
                        && listView.getCheckedItemCount() > maxImages) {
                    listView.setItemChecked(position, false);
                    Toast.makeText(MultiImageChooserActivity.this,
                            "最多只能选择 " + maxImages + " 张图片", Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button doneButton = new Button(this);
        doneButton.setText("完成");
        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Returns the original files' paths, whereas the plug-in's activity first resizes
                // them to the WIDTH, HEIGHT and QUALITY extras, which this stub never reads.
                ArrayList<String> paths = new ArrayList<String>();
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                for (int i = 0; i < images.size(); i++) {
                    if (checked.get(i)) {
                        paths.add(images.get(i).getAbsolutePath());
                    }
                }
                Intent data = new Intent();
                data.putStringArrayListExtra("MULTIPLEFILENAMES", paths);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(listView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(doneButton, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    /**
     * Adds the image files under dir, sub-folders included, sorted by path.
     */
    private void findImages(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                findImages(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                    || name.endsWith(".gif") || name.endsWith(".bmp")) {
                images.add(file);
            }
        }
    }
}
