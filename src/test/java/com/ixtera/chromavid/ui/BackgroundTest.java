/*
 * Checks that the Background service, started once with a billing client that cannot set up, stops
 * itself and leaves the subscription flag unset.
 */
package com.ixtera.chromavid.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ixtera.chromavid.AppTestBase;
import com.ixtera.chromavid.utils.Pref;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BackgroundTest extends AppTestBase {

    @Test
    public void unpaidBillingLeavesFlagAndStops() {
        Background service = Robolectric.buildService(Background.class).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(Pref.getValue("PREF_IS_SUBSCRIBE", false));
    }
}
