package com.ixtera.chromavid.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtera.chromavid.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/** What every screen of the app shares: the app's font, the click sound, the fade out, toasts and a progress dialog. */
public class BaseActivity extends AppCompatActivity {
    private ProgressDialog progressDialog;

    /** ViewPump's wrapper hands the app's font (ChromaVidApp) to this screen's views. */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /** A short key click on each tap. */
    public void playSound() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK, 0.5f);
        }
    }

    /** Leaves the given screen with the fade. */
    public void moveToBack(Activity activity) {
        activity.finish();
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showProgress() {
        showProgress("Please wait...");
    }

    public void showProgress(String message) {
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        hideProgress();
        super.onDestroy();
    }
}
