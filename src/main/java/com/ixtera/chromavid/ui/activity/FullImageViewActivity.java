/*
 * Shows a media file full-screen: a path ending in .mp4 plays in a VideoView with controls, and
 * any other path is decoded as a bitmap. For images a crop button opens CropImageActivity on the
 * same path. When that returns RESULT_OK the file is decoded again and RESULT_OK is passed on to
 * this screen's caller. One progress dialog covers both the first image load and the load after
 * cropping, and each load waits one second.
 */
package com.ixtera.chromavid.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtera.chromavid.R;
import com.ixtera.chromavid.utils.AppConst;

public class FullImageViewActivity extends AppCompatActivity {

    /**
     * Bundle key for the video playback position, kept across recreation.
     */
    private static final String CURRENT_MILISECOND = "CURRENT_MILISECOND";
    private MediaController mediaController;
    private ImageView ivFullPhoto, ivClose, imgCrop;
    private RelativeLayout rlVideo;
    private VideoView player_view;
    private String path;
    private ProgressDialog progressDialog;
    private Bitmap bitmap;
    /**
     * Request code that onActivityResult matches to recognise the crop result.
     */
    public static final int PIC_CROP = 452;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image_view);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");

        rlVideo = findViewById(R.id.rlVideo);
        ivFullPhoto = findViewById(R.id.ivFullPhoto);
        imgCrop = findViewById(R.id.imgCrop);
        player_view = findViewById(R.id.player_view);
        ivClose = findViewById(R.id.ivClose);
        path = getIntent().getStringExtra(AppConst.PATH);
        Log.d("videoPath", path);
        ivClose.setOnClickListener(view -> finish());

        imgCrop.setOnClickListener(view -> {
            performCrop(path);
        });

        // Takes the text from the last dot onward, for example ".MP4" from "/x/clip.MP4"; the path
        // must contain a dot, because lastIndexOf returns -1 otherwise and substring throws.
        String extension = path.substring(path.lastIndexOf("."));

        if (extension.equalsIgnoreCase(".mp4")) {
            rlVideo.setVisibility(View.VISIBLE);
            ivFullPhoto.setVisibility(View.GONE);
            player_view.setVideoURI(Uri.parse(path));
            mediaController = new MediaController(this);
            mediaController.setAnchorView(player_view);
            player_view.setMediaController(mediaController);
            // Playback starts only once the video is prepared, and any saved position is applied
            // after start, so a recreated activity resumes where it was.
            player_view.setOnPreparedListener(mediaPlayer -> {
                mediaPlayer.setVolume(0.3f, 0.3f);
                mediaPlayer.start();
                mediaController.show();

                if (savedInstanceState != null) {
                    int currentMillisecond = savedInstanceState.getInt(CURRENT_MILISECOND, 0);
                    mediaPlayer.seekTo(currentMillisecond);
                }
            });

            // Showing the controls again at the end brings back the play button.
            player_view.setOnCompletionListener(mp -> mediaController.show());
        } else {
            rlVideo.setVisibility(View.GONE);
            ivFullPhoto.setVisibility(View.VISIBLE);
            imgCrop.setVisibility(View.VISIBLE);

            showProgressDialog();
            final Handler handler = new Handler();
            // Decoding runs on the main thread after a 1000 ms delay; a file that fails to decode
            // leaves the image view empty.
            handler.postDelayed(() -> {
                dismissProgressDialog();
                bitmap = BitmapFactory.decodeFile(path);
                if (bitmap != null)
                    ivFullPhoto.setImageBitmap(bitmap);

            }, 1000);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current playback position in milliseconds for the prepared listener to seek
        // back to.
        outState.putInt(CURRENT_MILISECOND, player_view.getCurrentPosition());
    }

    private void performCrop(String path) {
        startActivityForResult(new Intent(this, CropImageActivity.class)
                .putExtra("path", path), PIC_CROP);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving the window, and setting the field to
        // null turns the show and dismiss calls from a pending delayed load into no-ops.
        if (progressDialog != null) {
            dismissProgressDialog();
            progressDialog = null;
        }

    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showProgressDialog() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK goes on to this screen's caller only when the rewritten file decodes; a
        // cancelled crop leaves the shown image as it is.
        if (requestCode == PIC_CROP && resultCode == RESULT_OK) {
            // Reload the cropped image written back to the same path
            showProgressDialog();
            final Handler handler = new Handler();
            handler.postDelayed(() -> {
                dismissProgressDialog();
                bitmap = BitmapFactory.decodeFile(this.path);
                if (bitmap != null) {
                    ivFullPhoto.setImageBitmap(bitmap);
                    setResult(RESULT_OK);
                }
            }, 1000);
        }
    }
}
