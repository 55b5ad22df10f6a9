/*
 * Checks the settings screen by its effects on other screens. Flipping the save switch writes
 * PREF_ISSAVE, and a real recording made afterwards through VideoCameraActivity shows which file
 * name results. Because recordingName reads the same Pref store, each flip must come before the
 * recording it is checked against. The second test compares the settings text's typeface with the
 * one on the terms web page and on the feedback screen.
 */
package com.ixtera.chromavid.ui.activity;

import static com.ixtera.chromavid.ui.activity.VideoCameraActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.ixtera.chromavid.AppTestBase;
import com.ixtera.chromavid.R;
import com.ixtera.chromavid.restclient.model.FilePath;
import com.ixtera.chromavid.utils.AppConst;
import com.ixtera.chromavid.utils.Pref;

import org.junit.Test;
import org.robolectric.Robolectric;

import io.github.inflationx.calligraphy3.TypefaceUtils;

/** Settings: the app's font; save to gallery on/off names the recording; feedback opens. (Terms and privacy: FirstRunTest.) */
public class SettingActivityTest extends AppTestBase {

    /** The name of the file a recording goes to, after the 3-2-1 countdown. */
    private String recordingName() {
        // Set the same way VideoCameraActivityTest's setup sets it, so the camera screen starts in
        // the same state as in those tests.
        Pref.setValue("PREF_QUICK_TUTORIAL", true);
        VideoCameraActivity camera = Robolectric.buildActivity(VideoCameraActivity.class, new Intent()
                .putExtra(AppConst.PATH_MODEL, new FilePath(2, R.drawable.image1))).setup().get();
        // 700 ms is the delay before the camera opens after resume, so capture is tapped on an
        // open camera.
        idle(700);
        camera.findViewById(R.id.iv_capture).performClick();
        // The countdown reaches GO 3010 ms after the tap (10 ms for "3", then three one-second
        // steps), so 3100 ms leaves mFile set when it is read.
        idle(3100);
        assertTrue(camera.isPlay);
        return camera.mFile.getName();
    }

    @Test
    public void saveSwitchNamesTheRecordingAndFeedbackOpens() {
        // A fresh activity reads the switch from Pref; with nothing stored it starts checked.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SwitchCompat save = settings.findViewById(R.id.switchSave);
        assertTrue(save.isChecked());
        save.performClick();
        // Read with a default of 1, so a 0 here can only come from the click writing it.
        assertEquals(0, Pref.getValue("PREF_ISSAVE", 1));
        // With saving off, the name is digits followed by a suffix, for example
        // "1234_Chromavid.mp4".
        assertTrue(recordingName().matches("\\d+_Chromavid\\.mp4"));

        // Rebuilt so the switch is read back from the stored 0, which shows that the setting
        // outlives the activity.
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        save = settings.findViewById(R.id.switchSave);
        assertFalse(save.isChecked());
        save.performClick();
        // This time the default is 0, so the 1 must have been written by the click.
        assertEquals(1, Pref.getValue("PREF_ISSAVE", 0));
        // With saving on, the name is digits only, for example "1234.mp4".
        assertTrue(recordingName().matches("\\d+\\.mp4"));

        settings.findViewById(R.id.tvFeedback).performClick();
        startNext(FeedbackActivity.class);
    }

    @Test
    public void settingsAndTermsShowTheAppFont() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView feedback = settings.findViewById(R.id.tvFeedback);
        // The expected typeface is loaded through TypefaceUtils from the font path string, the
        // same way the app font is loaded.
        assertEquals(TypefaceUtils.load(app.getAssets(), app.getString(R.string.sanfranciscotext_regular)), feedback.getTypeface());
        settings.findViewById(R.id.tvTerms).performClick();
        TextView title = startNext(WebActivity.class).findViewById(R.id.tvTitle);
        assertEquals(feedback.getTypeface(), title.getTypeface());
        feedback.performClick(); // its own wrapper as well
        TextView email = startNext(FeedbackActivity.class).findViewById(R.id.edtEmail);
        assertEquals(feedback.getTypeface(), email.getTypeface());
    }
}
