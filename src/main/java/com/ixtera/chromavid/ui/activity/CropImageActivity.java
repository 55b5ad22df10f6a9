/*
 * Lets the user crop and rotate an image file, then overwrites that same file with the result and
 * returns RESULT_OK. The path comes from the "path" extra. Done starts an asynchronous crop, and
 * its completion listener may add a watermark, then writes a PNG on a background thread before
 * finishing.
 */
package com.ixtera.chromavid.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import br.com.duanniston.watermarklib.framework.WaterMark;

import com.ixtera.chromavid.R;
import com.ixtera.chromavid.utils.Pref;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropImageActivity extends AppCompatActivity {

    CropImageView cropImageView;
    Bitmap mBitmap;
    /**
     * Source file and write target; it is set in onCreate before any button can be pressed.
     */
    public String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        cropImageView = findViewById(R.id.cropImageView);
        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result arrives in the OnCropImageCompleteListener below, not here.
                cropImageView.getCroppedImageAsync();
            }
        });
        cropImageView.setOnCropImageCompleteListener(new CropImageView.OnCropImageCompleteListener() {
            @Override
            public void onCropImageComplete(CropImageView view, final CropImageView.CropResult result) {

                // When the subscription flag is false the crop gets a watermark; when it is true
                // the crop is saved as it is.
                if (!Pref.getValue("PREF_IS_SUBSCRIBE", false)) {
                    mBitmap = generateWaterMark(result.getBitmap());
                } else {
                    mBitmap = result.getBitmap();
                }

                // The file is written off the main thread, and RESULT_OK is set only after the
                // stream closes, so an IOException leaves the screen open with no result.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {

                        File f = new File(path);
                        f.deleteOnExit();
                        try {
                            f.createNewFile();
                            FileOutputStream outStream = new FileOutputStream(f);
                            // PNG is lossless, so the quality argument of 100 does not change the
                            // output.
                            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                            outStream.close();
                            setResult(RESULT_OK);
                            finish();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        findViewById(R.id.btnRotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap turns the image a further 90 degrees.
                cropImageView.rotateImage(90);
            }
        });

        path = getIntent().getStringExtra("path");
        mBitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("path"));
        cropImageView.setImageBitmap(mBitmap);

    }

    /**
     * Inflates the watermark_all layout and lets the WaterMark library draw that view onto the
     * given bitmap, then returns the bitmap it produces.
     */
    public Bitmap generateWaterMark(Bitmap original) {
        WaterMark mWaterMark = new WaterMark(this);
        View watermarkView = LayoutInflater.from(this).inflate(R.layout.watermark_all, null);
        return mWaterMark.getImageWaterMarkFromView(original, watermarkView);
    }
}
