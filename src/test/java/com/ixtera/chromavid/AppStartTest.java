/*
 * Checks the first run up to the terms page. Once the splash video ends and every permission is
 * granted, the splash finishes and starts the web screen with the terms title and the isTutorial
 * flag set.
 */
package com.ixtera.chromavid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.VideoView;

import com.ixtera.chromavid.ui.activity.SplashActivity;
import com.ixtera.chromavid.ui.activity.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppStartTest extends AppTestBase {

    @Test
    public void firstRunSplashLeadsToTermsPage() {
        // Confirms Robolectric built the app's own application class, not a plain Application.
        assertTrue(app instanceof ChromaVidApp);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        VideoView video = splash.findViewById(R.id.vv_splash);
        shadowOf(video).getOnCompletionListener().onCompletion(null);

        grantPermissions();
        int[] granted = new int[PERMISSIONS.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        splash.onRequestPermissionsResult(101, PERMISSIONS, granted);
        // Lets the splash's posted move to the next screen run before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));

        WebActivity terms = startNext(WebActivity.class);
        assertTrue(terms.getIntent().getBooleanExtra("isTutorial", false));
        assertEquals(app.getString(R.string.title_terms), terms.getIntent().getStringExtra("title"));
        // The splash finishes, so it is not left under the terms page.
        assertTrue(splash.isFinishing());
    }
}
