/*
 * Follows the terms page, the tutorial video and the pages reached from settings. For each it
 * checks where the screen leads and what closing it does. On first run the terms load from an
 * asset without a toolbar, back is ignored, and only agreeing sets PREF_QUICK_TUTORIAL_TERMS_.
 * Agreeing moves on to the tutorial and then the video camera. With that flag set, closing the
 * tutorial or ending the splash video goes to the camera. When the tutorial or the pages are
 * opened from inside the app, closing them starts nothing new.
 */
package com.ixtera.chromavid.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.VideoView;

import com.ixtera.chromavid.AppTestBase;
import com.ixtera.chromavid.R;
import com.ixtera.chromavid.utils.Pref;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** The terms and the tutorial: first run, later starts, and opened from the app. */
public class FirstRunTest extends AppTestBase {

    @Before
    public void permissionsGranted() {
        // Runs before every test, so camera starts are not held back by permission requests.
        grantPermissions();
    }

    /**
     * The last URL the page's WebView was asked to load.
     */
    private static String page(WebActivity web) {
        return shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    @Test
    public void agreeingToTheTermsLeadsThroughTheTutorialToTheCamera() {
        WebActivity terms = Robolectric.buildActivity(WebActivity.class, new Intent(app, WebActivity.class)
                .putExtra("isTutorial", true).putExtra("title", app.getString(R.string.title_terms))).setup().get();
        assertEquals("file:///android_asset/terms.html", page(terms));
        // Started with isTutorial, the terms hide the toolbar.
        assertEquals(View.GONE, terms.findViewById(R.id.flToolbar).getVisibility());
        terms.onBackPressed();
        // Back does not leave the terms on first run.
        assertFalse(terms.isFinishing());

        terms.findViewById(R.id.txtIAgree).performClick();
        AlertDialog agree = ShadowAlertDialog.getLatestAlertDialog();
        agree.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // Do not Agree
        // The dialog button's handler is posted, and idling runs it before the state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(agree.isShowing());
        assertFalse(terms.isFinishing());
        // Declining stores nothing.
        assertFalse(Pref.getValue("PREF_QUICK_TUTORIAL_TERMS_", false));

        terms.findViewById(R.id.txtIAgree).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Pref.getValue("PREF_QUICK_TUTORIAL_TERMS_", false));
        assertTrue(terms.isFinishing());

        TutorialActivity tutorial = startNext(TutorialActivity.class);
        // The isTutorial extra is passed on from the terms.
        assertTrue(tutorial.getIntent().getBooleanExtra("isTutorial", false));
        // The tutorial plays the raw resource through its android.resource URI.
        assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.tutorial,
                shadowOf((VideoView) tutorial.findViewById(R.id.vv_tutorial)).getVideoURIString());
        // The end of the video is simulated by calling the listener directly. Completion finishes
        // the tutorial and leads to the camera.
        shadowOf((VideoView) tutorial.findViewById(R.id.vv_tutorial)).getOnCompletionListener().onCompletion(null);
        assertTrue(tutorial.isFinishing());
        startNext(VideoCameraActivity.class);
    }

    @Test
    public void closingTheFirstTutorialOpensTheCameraAndLaterStartsGoStraightThere() {
        Pref.setValue("PREF_QUICK_TUTORIAL_TERMS_", true); // agreed
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class,
                new Intent(app, TutorialActivity.class).putExtra("isTutorial", true)).setup().get();
        tutorial.findViewById(R.id.ivClose).performClick();
        assertTrue(tutorial.isFinishing());
        startNext(VideoCameraActivity.class);

        // With the terms already agreed, the splash goes straight to the camera.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf((VideoView) splash.findViewById(R.id.vv_splash)).getOnCompletionListener().onCompletion(null);
        // The splash's next step runs within 200 ms of main-looper time after completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.isFinishing());
        startNext(VideoCameraActivity.class);
    }

    @Test
    public void tutorialAndPagesOpenedFromTheAppCloseBack() {
        Pref.setValue("PREF_QUICK_TUTORIAL_TERMS_", true);
        VideoCameraActivity camera = Robolectric.buildActivity(VideoCameraActivity.class).setup().get();
        // Two passes: the close button, then system back. Neither may start another screen.
        for (int way = 0; way < 2; way++) {
            camera.findViewById(R.id.ivOption).performClick();
            camera.findViewById(R.id.tv_tutorial).performClick();
            TutorialActivity tutorial = startNext(TutorialActivity.class);
            if (way == 0) tutorial.findViewById(R.id.ivClose).performClick();
            else tutorial.onBackPressed();
            assertTrue(tutorial.isFinishing());
            assertNull(shadowOf(app).getNextStartedActivity());
        }

        camera.findViewById(R.id.ivOption).performClick();
        camera.findViewById(R.id.tv_settings).performClick();
        SettingActivity settings = startNext(SettingActivity.class);
        settings.findViewById(R.id.tvTerms).performClick();
        WebActivity terms = startNext(WebActivity.class);
        assertEquals("file:///android_asset/terms.html", page(terms));
        // Opened from settings, the terms show a toolbar and no agree button.
        assertEquals(View.VISIBLE, terms.findViewById(R.id.flToolbar).getVisibility());
        assertEquals(View.GONE, terms.findViewById(R.id.txtIAgree).getVisibility());
        terms.findViewById(R.id.ivBack).performClick();
        assertTrue(terms.isFinishing());

        settings.findViewById(R.id.tvPrivacy).performClick();
        WebActivity privacy = startNext(WebActivity.class);
        assertEquals("file:///android_asset/privacy.html", page(privacy));
        privacy.onBackPressed();
        assertTrue(privacy.isFinishing());
        // Back from the privacy page returns to settings, which stays open.
        assertFalse(settings.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
