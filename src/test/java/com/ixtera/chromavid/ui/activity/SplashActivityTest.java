/*
 * Counts launches of the splash screen and checks when a rating dialog interrupts them. launch
 * builds the activity, fires the splash video's completion listener by hand and advances the main
 * looper 200 ms. assertWentOn and rating then tell the two outcomes apart: whether the activity is
 * finishing and what it started. The launch count is kept in Pref under "PREF_APP_COUNT", so
 * launches within one test add up, and a test can start partway through by setting it.
 */
package com.ixtera.chromavid.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.VideoView;

import com.ixtera.chromavid.AppTestBase;
import com.ixtera.chromavid.R;
import com.ixtera.chromavid.utils.Pref;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The rating prompt on the fifth launch. */
public class SplashActivityTest extends AppTestBase {

    @Before
    public void permissionsGranted() {
        grantPermissions();
    }

    /** One launch: the splash video ends and the splash moves on or asks for a rating. */
    private SplashActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        VideoView video = splash.findViewById(R.id.vv_splash);
        assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.splash, shadowOf(video).getVideoURIString());
        // The shadow VideoView never plays, so completion is fired directly; the listener is given
        // no player.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // 200 ms lets any delayed step after completion run before the outcome is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return splash;
    }

    /** The launch went on to the next screen (the terms page: they are not agreed yet) without a prompt. */
    private void assertWentOn(SplashActivity splash) {
        assertTrue(splash.isFinishing());
        // getNextStartedActivity consumes the intent, so each launch's intent is checked once and
        // does not carry over into the next check.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The launch shows the rating dialog and waits. */
    private Dialog rating(SplashActivity splash) {
        assertFalse(splash.isFinishing());
        // getLatestDialog returns the most recent dialog created, even after it was dismissed; the
        // final checks of the tests below rely on this.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.tvRate).isShown());
        return dialog;
    }

    @Test
    public void fifthLaunchAsksRemindAsksAgainNoThanksNever() {
        // Launches 1 to 4 pass straight on, and the fifth prompts.
        for (int i = 1; i <= 4; i++) assertWentOn(launch());
        SplashActivity fifth = launch();
        Dialog dialog = rating(fifth);
        // Remind dismisses the dialog and goes on; launches 6 to 9 then pass and the tenth prompts
        // again.
        dialog.findViewById(R.id.tvRemind).performClick();
        assertFalse(dialog.isShowing());
        assertWentOn(fifth);

        for (int i = 1; i <= 4; i++) assertWentOn(launch());
        SplashActivity tenth = launch();
        dialog = rating(tenth);
        // No thanks also dismisses and goes on, as the checks below show.
        dialog.findViewById(R.id.tvNoThanks).performClick();
        assertFalse(dialog.isShowing());
        assertWentOn(tenth);

        // Launches 11 to 16 include launch 15, a multiple of five, yet none of them prompts.
        for (int i = 1; i <= 6; i++) assertWentOn(launch());
        // The latest dialog is still the tenth launch's dismissed one; a new prompt would be
        // showing here.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void rateOpensTheStoreThenGoesOnAndNeverAsksAgain() {
        Pref.setValue("PREF_APP_COUNT", 4); // four launches made
        SplashActivity fifth = launch();
        // Rate starts the store with startActivityForResult, which the shadow records on the
        // activity.
        rating(fifth).findViewById(R.id.tvRate).performClick();

        ShadowActivity.IntentForResult store = shadowOf(fifth).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, store.intent.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.intent.getDataString());
        // The splash stays open while the store is up and only moves on once a result comes back.
        assertFalse(fifth.isFinishing());
        shadowOf(fifth).receiveResult(store.intent, Activity.RESULT_CANCELED, null); // back from the store
        assertWentOn(fifth);

        // Launches 6 to 10 pass, so the tenth, which prompts after Remind, stays silent after
        // Rate.
        for (int i = 1; i <= 5; i++) assertWentOn(launch());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void rateWithoutAStoreAppOpensTheStoreWebPage() {
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // A browser is registered for the web store address only, so the market: intent resolves
        // to nothing.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        // With activity checking on, starting an intent that no activity resolves throws
        // ActivityNotFoundException instead of being recorded.
        shadowOf(app).checkActivities(true);

        Pref.setValue("PREF_APP_COUNT", 4);
        SplashActivity fifth = launch();
        rating(fifth).findViewById(R.id.tvRate).performClick();

        ShadowActivity.IntentForResult store = shadowOf(fifth).getNextStartedActivityForResult();
        // The started intent is the web page one.
        assertEquals(web.getDataString(), store.intent.getDataString());
        // The fallback is started with request code 100.
        assertEquals(100, store.requestCode);
        // Only one started-for-result intent was recorded, so the refused market intent is not
        // among them.
        assertNull(shadowOf(fifth).getNextStartedActivityForResult());
    }
}
