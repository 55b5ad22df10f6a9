/*
 * Tests the send path of the feedback form against the server object of the base class. A good
 * form adds one stored entry with Name, Email and Description keys, closes the form and shows a
 * thanks toast. A description over the limit is refused, and the form stays open with its text.
 * With the network off, no call reaches the server. Counts are taken before each send, so only the
 * difference made by this test is checked.
 */
package com.ixtera.chromavid.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.ixtera.chromavid.R;
import com.ixtera.chromavid.ui.ApiTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The feedback form's call to the backend stand-in (the form's own checks are in FeedbackActivityTest). */
public class FeedbackSendTest extends ApiTestBase {

    @Test
    public void sentFeedbackIsStoredAndClosesTheForm() {
        // Size taken first, so the new entry is found at index before.
        int before = server.feedbacks.size();
        FeedbackActivity form = fill("Ann Lee", "ann@example.com", "Green key works well.");
        form.findViewById(R.id.btnSend).performClick();
        // Waits for the reply; the form finishes only when the send succeeds.
        idleUntil(form::isFinishing);

        assertEquals(before + 1, server.feedbacks.size());
        Map<String, String> stored = server.feedbacks.get(before);
        assertEquals("Ann Lee", stored.get("Name"));
        assertEquals("ann@example.com", stored.get("Email"));
        assertEquals("Green key works well.", stored.get("Description"));
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedOrUnsentFeedbackKeepsTheForm() {
        // Builds 1001 'x' characters: an array of NUL chars with every one replaced.
        String tooLong = new String(new char[1001]).replace('\0', 'x'); // the server takes up to 1000
        int before = server.feedbacks.size();
        int calls = calls("addFeedback");
        FeedbackActivity form = fill("Ann Lee", "ann@example.com", tooLong);
        form.findViewById(R.id.btnSend).performClick();
        // Waits both for the call to reach the server and for the failure toast. Otherwise the
        // checks below could run before the reply.
        idleUntil(() -> calls("addFeedback") > calls && "Try again".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        assertEquals(tooLong, ((EditText) form.findViewById(R.id.edtDesc)).getText().toString());
        // The refused text was not stored.
        assertEquals(before, server.feedbacks.size());

        online(false);
        FeedbackActivity offline = fill("Ann Lee", "ann@example.com", "Later.");
        offline.findViewById(R.id.btnSend).performClick();
        settle();
        assertEquals("No internet", ShadowToast.getTextOfLatestToast());
        assertFalse(offline.isFinishing());
        // Still exactly one call more than at the start. Offline, the form shows its toast without
        // calling the server.
        assertEquals(calls + 1, calls("addFeedback"));
    }

    private static FeedbackActivity fill(String name, String email, String description) {
        // Each call builds a new form, so forms do not share typed text.
        FeedbackActivity form = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.edtUsername)).setText(name);
        ((EditText) form.findViewById(R.id.edtEmail)).setText(email);
        ((EditText) form.findViewById(R.id.edtDesc)).setText(description);
        return form;
    }
}
