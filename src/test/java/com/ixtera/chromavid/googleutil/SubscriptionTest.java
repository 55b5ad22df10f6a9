/*
 * Tests the subscription and purchase paths of the submission and image-picking screens, using
 * Robolectric's billing client, which never connects. Purchases are built from JSON and handed
 * straight to onPurchasesUpdated. Server calls are counted from the fake server's request log. The
 * tests cover the prompt on every third save, a purchase that is kept but whose acknowledgement is
 * refused, the payment call that records a payment or flags a failure, and a restore that finds
 * the user paid for by a transaction id.
 */
package com.ixtera.chromavid.googleutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.material.tabs.TabLayout;
import com.ixtera.chromavid.AppTestBase;
import com.ixtera.chromavid.R;
import com.ixtera.chromavid.restclient.RetroClient;
import com.ixtera.chromavid.ui.activity.SelectImageActivity;
import com.ixtera.chromavid.ui.activity.SubmissionActivity;
import com.ixtera.chromavid.ui.fragment.PremiumImagesFragment;
import com.ixtera.chromavid.utils.AppConst;
import com.ixtera.chromavid.utils.Pref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The subscription under Robolectric's billing client, which answers setup with BILLING_UNAVAILABLE. */
public class SubscriptionTest extends AppTestBase {
    /**
     * An OK result, so each purchase list handed in arrives as a successful update.
     */
    private static final BillingResult OK =
            BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();

    /**
     * Builds a one-item list holding an unacknowledged subscription purchase whose token is
     * "token-" plus the order id; the order id is what the payment and restore calls send.
     */
    private static List<Purchase> purchase(String orderId) throws Exception {
        return Collections.singletonList(new Purchase("{\"orderId\":\"" + orderId + "\",\"packageName\":\"com.ixtera.chromavid\","
                + "\"productIds\":[\"chromavid_subscription\"],\"purchaseTime\":1700000000000,\"purchaseState\":0,"
                + "\"purchaseToken\":\"token-" + orderId + "\",\"acknowledged\":false}", "signature"));
    }

    /**
     * Each call opens a new submission screen for the same clip, and each opening counts as one
     * save in PREF_APP_SAVE.
     */
    private SubmissionActivity submission() {
        return Robolectric.buildActivity(SubmissionActivity.class,
                new Intent().putExtra(AppConst.PATH, "/sdcard/Movies/chromavid/clip.mp4")).setup().get();
    }

    /**
     * Returns a long count of requests whose "call" field equals the name; the result is 0 when
     * there are none.
     */
    private long calls(String name) {
        return server.requests.stream().filter(r -> name.equals(r.get("call"))).count();
    }

    /** Runs the main looper a little while, for answers that change nothing a test could wait for. */
    private static void settle() throws InterruptedException {
        // Thirty rounds of idling plus a 10 ms sleep give about 300 ms of real time for answers
        // posted from other threads to be handled.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void unpaidSetupPromptsOnThirdSaveAndConfirmFailsSoftly() {
        // Two saves bring the counter to 2 with no prompt yet.
        submission();
        submission();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(2, Pref.getValue("PREF_APP_SAVE", 0));

        // The third save shows the subscribe prompt.
        submission();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // Confirming resets the counter to 0. Because billing cannot set up, the screen shows the
        // Play services toast and the subscription flag stays false.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, Pref.getValue("PREF_APP_SAVE", 0));
        assertEquals("Check google play services", ShadowToast.getTextOfLatestToast());
        assertFalse(Pref.getValue("PREF_IS_SUBSCRIBE", false));
    }

    @Test
    public void handedPurchaseStopsAtAcknowledgementAndPaymentCallRecordsOrFlagsFailure() throws Exception {
        // Creates a real user on the fake server, so the first payment call carries an id that the
        // server knows.
        int user = RetroClient.getServicesAPI().createTempUser("A", "B", "a@b.c", "1", "push", "ANDROID")
                .execute().body().getResponse().getID();
        Pref.setValue("PREF_USER_ID", user);
        SubmissionActivity screen = submission();
        // Payments already recorded; the tests compare against this baseline rather than against
        // zero.
        int before = server.payments.size();

        // The client is not connected: the acknowledgement is refused and nothing is paid.
        screen.onPurchasesUpdated(OK, purchase("GPA.1111-2222"));
        assertEquals(app.getString(R.string.fail_payment), ShadowToast.getTextOfLatestToast());
        assertFalse(Pref.getValue("PREF_IS_SUBSCRIBE", false));
        assertEquals(0, calls("ProcessPayment"));

        // The payment call is made directly, bypassing the refused acknowledgement. Its progress
        // dialog closes when the answer is handled, which is the signal to check.
        screen.PurchaseBundleCall("5", "GPA.1111-2222");
        Dialog progress = ShadowDialog.getLatestDialog();
        idleUntil(() -> !progress.isShowing());
        assertEquals(before + 1, server.payments.size());
        // The new record is the one at index before, and it holds the user, bundle, order id and
        // device type that were sent.
        Map<String, String> paid = server.payments.get(before);
        assertEquals(String.valueOf(user), paid.get("UserID"));
        assertEquals("5", paid.get("BundleID"));
        assertEquals("GPA.1111-2222", paid.get("TransactionID"));
        assertEquals("ANDROID", paid.get("DeviceType"));
        assertFalse(Pref.getValue("PREF_PURCHASE_FAIL", false));

        // Status 0 (the server knows no user 0) marks the purchase as failed.
        Pref.setValue("PREF_USER_ID", 0);
        screen.PurchaseBundleCall("5", "GPA.3333-4444");
        // No payment is added for user 0, and the only visible effect is the failure flag, so the
        // test waits on that flag.
        idleUntil(() -> Pref.getValue("PREF_PURCHASE_FAIL", false));
        assertEquals(before + 1, server.payments.size());
    }

    @Test
    public void buyButtonFailsUnpaidThenRestoresAHandedPurchase() throws Exception {
        // Tab 1 holds the premium images fragment, and its gvDefault list has the buy buttons.
        SelectImageActivity screen = Robolectric.buildActivity(SelectImageActivity.class).setup().get();
        ((TabLayout) screen.findViewById(R.id.tabs)).getTabAt(1).select();
        RecyclerView rows = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof PremiumImagesFragment) rows = f.getView().findViewById(R.id.gvDefault);
        }
        assertNotNull(rows);
        // An effectively final copy, so the lambdas can use the list found in the loop.
        RecyclerView list = rows;
        idleUntil(() -> list.getChildCount() > 0);

        // No purchases and no billing: the purchase flow answers fail_payment, nothing is restored.
        list.getChildAt(0).findViewById(R.id.txtByBundle).performClick();
        // With no purchase kept, the buy button fails at once and never asks the server to
        // restore.
        assertEquals(app.getString(R.string.fail_payment), ShadowToast.getTextOfLatestToast());
        assertEquals(0, calls("GetUserFromTransactionId"));

        // A purchase handed in is kept (its acknowledgement is refused); the buy button sends it.
        screen.onPurchasesUpdated(OK, purchase("GPA.5555-6666"));
        // Now the kept purchase's order id is sent in TransactionIDs to GetUserFromTransactionId.
        list.getChildAt(0).findViewById(R.id.txtByBundle).performClick();
        idleUntil(() -> calls("GetUserFromTransactionId") == 1);
        // The Status 0 answer changes nothing the test could wait on, so the looper is simply run
        // for a while.
        settle();
        assertTrue(server.requests.stream().anyMatch(r -> "GetUserFromTransactionId".equals(r.get("call"))
                && r.get("TransactionIDs").contains("GPA.5555-6666")));
        assertFalse(Pref.getValue("PREF_IS_SUBSCRIBE", false)); // Status 0: no payment holds it yet

        // A payment record that links the order id to user 42. On the next tap the restore sets
        // the subscription flag and user id 42, and shows the success toast.
        server.payments.add(Map.of("ID", "1", "UserID", "42", "TransactionID", "GPA.5555-6666"));
        list.getChildAt(0).findViewById(R.id.txtByBundle).performClick();
        idleUntil(() -> Pref.getValue("PREF_IS_SUBSCRIBE", false));
        assertEquals(42, Pref.getValue("PREF_USER_ID", 0));
        assertEquals(app.getString(R.string.success_restore), ShadowToast.getTextOfLatestToast());
    }
}
