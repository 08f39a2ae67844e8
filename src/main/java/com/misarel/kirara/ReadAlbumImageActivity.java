/*
 * onCreate reads the target folder and size from the "myData" bundle and opens the system image
 * picker. onActivityResult decodes the picked image, scales it and writes it as a PNG. It then
 * always calls Unity once with either the file path or an empty string, and finishes.
 */
package com.misarel.kirara;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.misarel.gsp.android.unity.GspUnityProxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the player pick an image, writes a copy scaled to the requested size into the requested
 * folder and sends its path to Unity in onSelectAlbumImage; an empty path when nothing was picked.
 */
public class ReadAlbumImageActivity extends Activity {
    private static final String TAG = "ReadAlbumImageActivity";
    private static final int REQUEST_PICK_IMAGE = 1;

    private String dir;
    private int width;
    private int height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing width or height reads as 0. Scaling to 0 then throws, and Unity receives an
        // empty path.
        Bundle bundle = getIntent().getBundleExtra("myData");
        dir = bundle.getString("dir");
        width = bundle.getInt("width");
        height = bundle.getInt("height");

        Intent pick = new Intent(Intent.ACTION_PICK);
        pick.setType("image/*");
        startActivityForResult(pick, REQUEST_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String path = "";
        // A cancel, another request code or a result without a URI skips the copy, and path stays
        // "".
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                // An undecodable stream yields null here. The scaling step then throws into the
                // catch below.
                Bitmap picked = BitmapFactory.decodeStream(in);
                in.close();
                // Stretches the image to exactly width by height, without keeping its aspect
                // ratio. Filtering smooths the result.
                Bitmap scaled = Bitmap.createScaledBitmap(picked, width, height, true);
                // The timestamp gives each pick a new file name instead of overwriting an earlier
                // one.
                File file = new File(dir, "album_" + System.currentTimeMillis() + ".png");
                // Creates the target folder if it does not exist yet.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                // The path is set only after the PNG is fully written, so any earlier failure
                // still reports "".
                path = file.getAbsolutePath();
            } catch (Exception e) {
                Log.e(TAG, "Unable to copy the picked image", e);
            }
        }
        // Reached in every case, so Unity always gets an answer before the activity closes.
        GspUnityProxy.callUnity("onSelectAlbumImage", path);
        finish();
    }
}
