/*
 * Shows four chroma-key color choices, marks the stored one with a checkmark, and on a tap records
 * the new choice and relaunches the camera screen. The choice is kept in GPUImageFilterTools as
 * the tapped row's view id, so the same R.id values serve both as click ids and as stored filter
 * codes, and onCreate reads that value back to set the first checkmark. A tutorial overlay appears
 * on each visit until the user presses Continue, which is tracked by a boolean preference.
 */
package com.ixtera.chromavid.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtera.chromavid.R;
import com.ixtera.chromavid.gpu.GPUImageFilterTools;
import com.ixtera.chromavid.utils.AppConst;
import com.ixtera.chromavid.utils.Pref;

/*
*
* This class is used for select chromakey color.
*
* */

public class ColorSelectionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Checkmark icons, one per color row; setBackground keeps only the chosen one visible.
     */
    ImageView ivRedCheck, ivGreenCheck, ivBlueCheck, ivYellowCheck;

    LinearLayout llQuickTutorialBoard;
    TextView txtTutorialContinue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_selection);

        RelativeLayout rlRed = findViewById(R.id.rlRed);
        RelativeLayout rlGreen = findViewById(R.id.rlGreen);
        RelativeLayout rlBlue = findViewById(R.id.rlBlue);
        RelativeLayout rlYellow = findViewById(R.id.rlYellow);
        llQuickTutorialBoard = findViewById(R.id.llQuickTutorialBoard);
        txtTutorialContinue = findViewById(R.id.txtTutorialContinue);

        ivRedCheck = findViewById(R.id.iv_red_check);
        ivGreenCheck = findViewById(R.id.iv_green_check);
        ivBlueCheck = findViewById(R.id.iv_blue_check);
        ivYellowCheck = findViewById(R.id.iv_yellow_check);

        rlRed.setOnClickListener(this);
        rlGreen.setOnClickListener(this);
        rlBlue.setOnClickListener(this);
        rlYellow.setOnClickListener(this);

        // The flag stays false until Continue has been pressed once, so the overlay keeps
        // appearing on each visit before that.
        if (!Pref.getValue("PREF_QUICK_TUTORIAL_BACKGROUND_COLOR", false)) {
            show_Quick_tutorial();
        }

        // The stored code is a view id, and a value that matches none of the four rows leaves
        // every checkmark as the layout defines it.
        switch (GPUImageFilterTools.getFilterCode()) {
            case R.id.rlRed:
                setBackground(0);
                break;
            case R.id.rlGreen:
                setBackground(1);
                break;
            case R.id.rlBlue:
                setBackground(2);
                break;
            case R.id.rlYellow:
                setBackground(3);
                break;
            default:
                break;
        }
    }

    public void show_Quick_tutorial() {
        llQuickTutorialBoard.setVisibility(View.VISIBLE);
        // An empty listener makes the overlay clickable, so it consumes taps instead of passing
        // them to the color rows underneath.
        llQuickTutorialBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        txtTutorialContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llQuickTutorialBoard.setVisibility(View.GONE);
                Pref.setValue("PREF_QUICK_TUTORIAL_BACKGROUND_COLOR", true);
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Calls the private int overload below, not Activity.startActivity(Intent).
        startActivity(v.getId());
    }

    /**
     * Maps mode 0 to red, 1 to green, 2 to blue and 3 to yellow, showing only that checkmark; any
     * other mode changes nothing.
     */
    private void setBackground(int mode) {


        if (mode == 0) {
            ivRedCheck.setVisibility(View.VISIBLE);
            ivGreenCheck.setVisibility(View.GONE);
            ivBlueCheck.setVisibility(View.GONE);
            ivYellowCheck.setVisibility(View.GONE);
        } else if (mode == 1) {
            ivRedCheck.setVisibility(View.GONE);
            ivGreenCheck.setVisibility(View.VISIBLE);
            ivBlueCheck.setVisibility(View.GONE);
            ivYellowCheck.setVisibility(View.GONE);
        } else if (mode == 2) {
            ivRedCheck.setVisibility(View.GONE);
            ivGreenCheck.setVisibility(View.GONE);
            ivBlueCheck.setVisibility(View.VISIBLE);
            ivYellowCheck.setVisibility(View.GONE);
        } else if (mode == 3) {
            ivRedCheck.setVisibility(View.GONE);
            ivGreenCheck.setVisibility(View.GONE);
            ivBlueCheck.setVisibility(View.GONE);
            ivYellowCheck.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Stores the color for the tapped row, then closes this screen and any open camera screen and
     * starts a fresh camera screen, which will read the new filter code.
     */
    private void startActivity(int id) {
        playSound();
        switch (id) {
            case R.id.rlRed:
                GPUImageFilterTools.setFilterCode(R.id.rlRed);
                setBackground(0);
                break;
            case R.id.rlGreen:
                GPUImageFilterTools.setFilterCode(R.id.rlGreen);
                setBackground(1);
                break;
            case R.id.rlBlue:
                GPUImageFilterTools.setFilterCode(R.id.rlBlue);
                setBackground(2);
                break;
            case R.id.rlYellow:
                GPUImageFilterTools.setFilterCode(R.id.rlYellow);
                setBackground(3);
                break;
            default:
                break;
        }

        // Finishing an existing camera instance before starting a new one leaves only the new
        // instance running.
        finish();
        if (CameraActivity.activity != null) {
            CameraActivity.activity.finish();
        }

        if (VideoCameraActivity.activity != null) {
            VideoCameraActivity.activity.finish();
        }

        // A mode value of 1 opens CameraActivity and any other value opens VideoCameraActivity;
        // the model path and the camera id from this screen's intent are passed on, with the
        // camera id defaulting to 0.
        Intent intent = new Intent(this, AppConst.IS_VIDEO_RECORDING_MODE == 1 ? CameraActivity.class : VideoCameraActivity.class);
        intent.putExtra(AppConst.PATH_MODEL, getIntent().getSerializableExtra(AppConst.PATH_MODEL));
        intent.putExtra(AppConst.CAM_ID, getIntent().getIntExtra(AppConst.CAM_ID, 0));
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

    }
}
