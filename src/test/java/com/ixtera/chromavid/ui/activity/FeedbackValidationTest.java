/*
 * Walks the feedback form through each invalid field in turn. Each send tap must mark only the
 * first bad field and start nothing. Once all three fields are valid, the form is sent. refused
 * taps send, then checks the three underline colours, the focus, the absence of field error text,
 * and that no dialog or toast appeared. screen is built once, so each step's typing builds on the
 * steps before it.
 */
package com.ixtera.chromavid.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;

import com.ixtera.chromavid.AppTestBase;
import com.ixtera.chromavid.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The feedback form's checks: the first bad field's underline turns red and nothing is sent. */
public class FeedbackValidationTest extends AppTestBase {
    private FeedbackActivity screen;

    private void type(int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** Sends and checks the underlines (red for the bad field, gray for the others) and the focus. */
    private void refused(int badLine, int badField) {
        screen.findViewById(R.id.btnSend).performClick();
        // Underlines in field order: name, email, description. Only badLine may be red.
        int[] lines = {R.id.viewName, R.id.viewEmail, R.id.viewdetail};
        for (int line : lines) {
            int colour = app.getColor(line == badLine ? R.color.color_red : R.color.colorGray);
            assertEquals(colour, ((ColorDrawable) screen.findViewById(line).getBackground()).getColor());
        }
        assertTrue(screen.findViewById(badField).hasFocus());
        // The form marks a bad field by colour and focus only, not by EditText error text.
        assertNull(((EditText) screen.findViewById(badField)).getError());
        assertNull(ShadowDialog.getLatestDialog()); // no request was started
        // No toast appears either.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void eachBadFieldIsFlaggedInTurnAndOnlyAGoodFormIsSent() {
        screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Empty form: the name is checked first.
        refused(R.id.viewName, R.id.edtUsername);
        type(R.id.edtUsername, "   ");
        // A name of spaces only still counts as empty.
        refused(R.id.viewName, R.id.edtUsername);
        type(R.id.edtUsername, "Ann");
        // With a name given, the empty email is flagged next.
        refused(R.id.viewEmail, R.id.edtEmail);
        type(R.id.edtEmail, "ann@example.com");
        // With a valid email, the empty description is flagged.
        refused(R.id.viewdetail, R.id.edtDesc);
        type(R.id.edtDesc, "Nice app");
        // With every field filled, an address without a dot after the @ part is still refused.
        type(R.id.edtEmail, "ann@example");
        refused(R.id.viewEmail, R.id.edtEmail);
        // None of the refused taps reached the server.
        assertTrue(server.feedbacks.isEmpty());

        type(R.id.edtEmail, "ann@example.com");
        screen.findViewById(R.id.btnSend).performClick();
        // A valid form is sent and the form closes on success.
        idleUntil(screen::isFinishing);
        assertEquals(1, server.feedbacks.size());
        assertEquals("ann@example.com", server.feedbacks.get(0).get("Email"));
    }
}
