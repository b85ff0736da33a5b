package com.lorrazo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.lorrazo.ba.ctact.AppUrlManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SystemUtilsTest {

    @Test
    public void telCallsOneNumberOrOffersSeveral() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(AppUrlManager.gotoURL(host, null, "app://tel/?tel=075512345678"));
        Intent call = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:075512345678", call.getDataString());

        assertTrue(AppUrlManager.gotoURL(host, null, "app://tel/?tel=110;120"));
        // Two numbers start no call yet; the dialog lists them instead.
        assertNull(shadowOf(host).getNextStartedActivity());
        AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, dlg.getListView().getCount());
        // Item 1 is the second number, so the call goes to 120.
        shadowOf(dlg).clickOnItem(1);
        assertEquals("tel:120", shadowOf(host).getNextStartedActivity().getDataString());

        // gotoURL still reports the URL as handled though no call starts.
        assertTrue(AppUrlManager.gotoURL(host, null, "app://tel/?tel=null"));
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
