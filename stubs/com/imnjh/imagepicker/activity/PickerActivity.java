// Stand-in for the imnjh image picker's gallery screen (not served by any registry), behind action
// "com.dallelix.insurance.imageselect.all". It stands for the device's gallery: it lists the image
// files under the public Pictures folder, newest first; a tap toggles one (at most extra
// "image_max_count", default 1) and "确定" returns their paths as extra "file" (ArrayList<String>),
// centre-cropped to "crop_image_width" x "crop_image_height" when extra "crop" is true.
package com.imnjh.imagepicker.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PickerActivity extends Activity {
    private final List<File> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int max = Math.max(1, getIntent().getIntExtra("image_max_count", 1));
        File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        collect(root);
        files.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        List<String> names = new ArrayList<>();
        for (File f : files) {
            names.add(f.getPath().substring(root.getPath().length() + 1));
        }

        final ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (list.getCheckedItemCount() > max) {
                list.setItemChecked(position, false);
            }
        });
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(v -> {
            ArrayList<String> paths = new ArrayList<>();
            SparseBooleanArray checked = list.getCheckedItemPositions();
            for (int i = 0; i < files.size(); i++) {
                if (checked.get(i)) {
                    paths.add(files.get(i).getPath());
                }
            }
            if (paths.isEmpty()) {
                finish();
            } else {
                deliver(this, paths);
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(ok, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    private void collect(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File f : children) {
            String name = f.getName().toLowerCase(Locale.ROOT);
            if (f.isDirectory()) {
                collect(f);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                    || name.endsWith(".webp") || name.endsWith(".bmp")) {
                files.add(f);
            }
        }
    }

    /** The folder the picker writes its photos and crops to. */
    static File dir(Context context) {
        File dir = new File(context.getCacheDir(), "imagepicker");
        dir.mkdirs();
        return dir;
    }

    /** Crops the picked files when the caller asked for it, and returns them as extra "file". */
    static void deliver(Activity activity, ArrayList<String> paths) {
        Intent in = activity.getIntent();
        int width = in.getIntExtra("crop_image_width", 0);
        int height = in.getIntExtra("crop_image_height", 0);
        if (in.getBooleanExtra("crop", false) && width > 0 && height > 0) {
            for (int i = 0; i < paths.size(); i++) {
                paths.set(i, crop(activity, paths.get(i), width, height));
            }
        }
        activity.setResult(RESULT_OK, new Intent().putStringArrayListExtra("file", paths));
        activity.finish();
    }

    /** Scales the image to cover width x height and keeps its centre, in a new file; the original path if it can't. */
    private static String crop(Context context, String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap source = BitmapFactory.decodeFile(path, options);
        if (source == null) {
            return path;
        }
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        int w = Math.min(source.getWidth(), Math.round(width / scale));
        int h = Math.min(source.getHeight(), Math.round(height / scale));
        int left = (source.getWidth() - w) / 2;
        int top = (source.getHeight() - h) / 2;
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(source, new Rect(left, top, left + w, top + h),
                new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        File file = new File(dir(context), "crop_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream os = new FileOutputStream(file)) {
            out.compress(Bitmap.CompressFormat.JPEG, 90, os);
            return file.getPath();
        } catch (IOException e) {
            return path;
        }
    }
}
