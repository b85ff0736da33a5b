package com.lorrazo.common.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lorrazo.ba.ctact.AppUrlManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {

    @Test
    public void shareOffersTextAndAScreenshot() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The query values are given raw, with spaces and a colon, and must come through unchanged
        // as subject and text.
        assertTrue(AppUrlManager.gotoURL(host, null, "app://share/?title=航班&msg=CA1234 明天 08:00"));
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("航班", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("CA1234 明天 08:00", send.getStringExtra(Intent.EXTRA_TEXT));

        assertTrue(AppUrlManager.gotoURL(host, null, "app://share/?msg=看这里&image=SCREENSHOT"));
        // getNextStartedActivity removes what it returns, so this reads the second chooser, not
        // the first.
        send = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        Uri shot = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI's path is read as a local file, which must exist and be non-empty.
        File f = new File(shot.getPath());
        assertTrue(f.getPath(), f.isFile() && f.length() > 0);
    }

    @Test
    public void nothingToShareOnlyTellsSo() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(AppUrlManager.gotoURL(host, null, "app://share/?msg="));
        // Null means no activity was started at all.
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals("没有可分享的内容", ShadowToast.getTextOfLatestToast());
    }
}
