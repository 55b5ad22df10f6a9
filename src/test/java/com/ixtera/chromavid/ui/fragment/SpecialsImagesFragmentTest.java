/*
 * Drives the Specials tab (tab 2) of SelectImageActivity through its code dialog against
 * BackendServer. Submitted codes are trimmed and checked against the saved ones. Each accepted
 * code is appended to the comma-joined PREF_SPECIAL_CODES, and the whole saved list is sent as the
 * Code parameter of getSpecialImages when the tab next opens. submit opens the dialog, types and
 * presses submit, and returns the dialog so tests can check whether it stayed open. The last test
 * holds the server's lock while the activity is destroyed, so the lookup answers after the screen
 * is gone.
 */
package com.ixtera.chromavid.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtera.chromavid.R;
import com.ixtera.chromavid.ui.ApiTestBase;
import com.ixtera.chromavid.ui.activity.SelectImageActivity;
import com.ixtera.chromavid.utils.AppUtils;
import com.ixtera.chromavid.utils.Pref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Specials tab of SelectImageActivity: codes entered in its dialog, against the backend stand-in. */
public class SpecialsImagesFragmentTest extends ApiTestBase {

    @Test
    public void enteredCodesLoadTheirBundlesAreSavedAndReloadOnNextStart() {
        // A count taken before opening lets the test see that no request is made when no code is
        // saved.
        int before = calls("getSpecialImages");
        SelectImageActivity activity = openTab(2);
        RecyclerView list = list(activity);
        settle();
        assertEquals(before, calls("getSpecialImages")); // no saved code: nothing to load

        // Surrounding spaces are dropped: " acme " is saved and sent as "acme".
        submit(activity, " acme ");
        idleUntil(() -> shown(list, 1, 0));
        assertEquals("acme", Pref.getValue("PREF_SPECIAL_CODES", ""));
        assertEquals("acme", last("getSpecialImages").get("Code"));
        assertEquals(2, list.getAdapter().getItemCount()); // ACME opens two bundles

        submit(activity, "Summer");
        // The third row is off screen until scrolled to, so the test waits for the count, scrolls,
        // then waits for the row's second picture.
        idleUntil(() -> list.getAdapter().getItemCount() == 3);
        list.scrollToPosition(2);
        idleUntil(() -> shown(list, 2, 1));
        // A second code is appended after a comma in the order entered.
        assertEquals("acme,Summer", Pref.getValue("PREF_SPECIAL_CODES", ""));
        assertEquals(2, grid(list, 2).getAdapter().getItemCount()); // the frame (type 3) is left out

        tap(list, 2, 1); // summer_lake
        idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertPreview(activity, 4, AppUtils.getFileFromStorage(activity, "files/summer_lake.png"));
        assertTrue(AppUtils.getFileFromStorage(activity, "files/summer_lake.png").length() > 0);
        idleUntil(() -> shown(list, 2, 1));
        // After the preview returns, the check mark is on the tapped picture.
        assertEquals(View.VISIBLE, item(list, 2, 1).findViewById(R.id.ivCheck).getVisibility()); // the tick moves to it

        // A new activity reloads every saved code in one request, sent as "acme,Summer".
        RecyclerView reloaded = list(openTab(2));
        idleUntil(() -> reloaded.getAdapter().getItemCount() == 3);
        assertEquals("acme,Summer", last("getSpecialImages").get("Code"));
    }

    @Test
    public void unknownBlankAndSavedCodesAreNotSaved() {
        // The saved code is upper case, so the later "acme" tests a match that ignores case.
        Pref.setValue("PREF_SPECIAL_CODES", "ACME");
        SelectImageActivity activity = openTab(2);
        RecyclerView list = list(activity);
        idleUntil(() -> shown(list, 1, 0));
        int calls = calls("getSpecialImages");

        // A blank code keeps the dialog open.
        assertTrue(submit(activity, "   ").isShowing());
        // A code already saved, here in other case, closes the dialog without a request.
        assertFalse(submit(activity, "acme").isShowing());
        settle();
        assertEquals(calls, calls("getSpecialImages"));

        // An unknown code closes the dialog, gives the no_code_found toast and leaves the saved
        // codes and rows as they were.
        assertFalse(submit(activity, "NOPE").isShowing());
        idleUntil(() -> app.getString(R.string.no_code_found).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("ACME", Pref.getValue("PREF_SPECIAL_CODES", ""));
        assertEquals(2, list.getAdapter().getItemCount());

        online(false);
        View offline = fragment(openTab(2), SpecialsImagesFragment.class).getView();
        settle();
        // The single extra call is the NOPE lookup. Opening the tab offline sends none.
        assertEquals(calls + 1, calls("getSpecialImages"));
        assertEquals(View.VISIBLE, offline.findViewById(R.id.imgEmptySpecial).getVisibility());
        assertEquals(View.GONE, offline.findViewById(R.id.gvDefault).getVisibility());
    }

    @Test
    public void leavingWhileAnUnknownCodeIsLookedUpSavesNothing() {
        ActivityController<SelectImageActivity> controller = Robolectric.buildActivity(SelectImageActivity.class).setup();
        int before = calls("getSpecialImages");
        // The activity is destroyed while the server's lock is held, so the lookup cannot answer
        // before then.
        synchronized (server) { // the server answers once the screen is gone
            submit(controller.get(), "NOPE");
            controller.pause().stop().destroy();
        }
        idleUntil(() -> calls("getSpecialImages") > before);
        assertEquals("NOPE", last("getSpecialImages").get("Code"));
        settle();
        // An answer that arrives after the screen is gone saves nothing.
        assertEquals("", Pref.getValue("PREF_SPECIAL_CODES", ""));
    }

    private static RecyclerView list(SelectImageActivity activity) {
        return fragment(activity, SpecialsImagesFragment.class).getView().findViewById(R.id.gvDefault);
    }

    /** Opens the code dialog with the tab's button, types the code and presses submit. */
    private static Dialog submit(SelectImageActivity activity, String code) {
        fragment(activity, SpecialsImagesFragment.class).getView().findViewById(R.id.btn_enter_special).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtCode)).setText(code);
        // The dialog is returned so the caller can check isShowing.
        dialog.findViewById(R.id.btn_submit).performClick();
        return dialog;
    }
}
