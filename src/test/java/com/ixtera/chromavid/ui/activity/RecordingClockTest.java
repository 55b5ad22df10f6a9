package com.ixtera.chromavid.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.ixtera.chromavid.AppTestBase;
import com.ixtera.chromavid.R;
import com.ixtera.chromavid.utils.AppUtils;
import com.ixtera.chromavid.utils.Pref;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The recording clock of the video camera. */
public class RecordingClockTest extends AppTestBase {

    /**
     * Records on the video camera for the given time and returns what its clock showed, each value
     * once: one a second from "00:00". (Drawn frames move Robolectric's clock on a little, so the
     * values are read in order rather than at set times.)
     */
    private List<String> record(long millis) {
        grantPermissions();
        VideoCameraActivity camera = Robolectric.buildActivity(VideoCameraActivity.class).setup().get();
        idle(800);
        List<String> shown = new ArrayList<>();
        ((TextView) camera.findViewById(R.id.txtVideoTime)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable text) {
                if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(text.toString())) shown.add(text.toString());
            }
        });
        camera.findViewById(R.id.iv_capture).performClick();
        idle(millis);
        return shown;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void clockCountsTheMinuteOfAFreeRecording() {
        List<String> shown = record(70_000);
        assertEquals("00:00", shown.get(0));
        assertEquals("00:30", shown.get(30));
        assertEquals("01:00", shown.get(60));
        assertEquals(61, shown.size()); // it stops at the limit
        assertEquals("00:30", AppUtils.milliesToHHMMSS(30_500)); // seconds are cut, not rounded
    }

    @Test
    public void subscriberClockShowsHoursFromTheFirstHour() {
        Pref.setValue("PREF_IS_SUBSCRIBE", true);
        List<String> shown = record(3_700_000);
        assertEquals("59:59", shown.get(3599));
        assertEquals("01:00:00", shown.get(3600));
    }
}
