/*
 * Plays a bundled tutorial video and leaves the screen when it ends, when close is tapped or when
 * back is pressed, with all three going through redirectPage. After the terms agreement it moves
 * on to the camera screen; otherwise it calls the base class's moveToBack.
 */
package com.ixtera.chromavid.ui.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.ixtera.chromavid.R;

public class TutorialActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        VideoView vv_tutorial = (VideoView) findViewById(R.id.vv_tutorial);
        // Raw resource id of the tutorial video
        vv_tutorial.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.tutorial));
        vv_tutorial.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        vv_tutorial.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                redirectPage();
            }
        });

        ImageView bt_close = (ImageView) findViewById(R.id.ivClose);
        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectPage();
            }
        });
    }

    public void redirectPage() {
        // isTutorial is set by WebActivity after the user agrees to the terms, marking the first
        // run through the onboarding.
        if (getIntent().getBooleanExtra("isTutorial", false)) {
            playSound();
            // Finishing before starting the camera screen keeps the tutorial out of the back
            // stack.
            finish();
            startActivity(new Intent(TutorialActivity.this, VideoCameraActivity.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            moveToBack(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        redirectPage();
    }
}
