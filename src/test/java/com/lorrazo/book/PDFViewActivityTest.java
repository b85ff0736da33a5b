package com.lorrazo.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.AppUrlManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * PDFViewActivity opened by its act:// URL. PdfRenderer needs Android's native PDF library, which
 * Robolectric does not have, so pages are not rendered here (README); what runs is the path from
 * the URL to the view and the error of a missing file.
 */
@RunWith(RobolectricTestRunner.class)
public class PDFViewActivityTest {

    @Test
    public void missingFileShowsItsErrorAndThePageIsKept() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // startActivity only queues the intent on the host, so the test takes that intent and
        // builds the screen from exactly what the URL produced.
        assertTrue(AppUrlManager.startActivity(host, "act://com.lorrazo.book.PDFViewActivity/?pdfName=manual.pdf"));
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull(intent);

        ActivityController<PDFViewActivity> ctl = Robolectric.buildActivity(PDFViewActivity.class, intent).setup();
        // pdfName is looked up in the hjjk folder of external storage, and the toast must name
        // that full path.
        String expectedPath = Environment.getExternalStorageDirectory().getPath() + "/hjjk/manual.pdf";
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(expectedPath));
        // A file that could not be opened shows no page number.
        assertEquals("", ((TextView) ctl.get().findViewById(R.id.pagenum)).getText().toString());

        // Pausing saves the page for this file name; a file that was never opened is saved as page
        // 1.
        ctl.pause();
        assertEquals("1", PDFViewActivity.getPDFpagenumberInfo(ctl.get(), "manual.pdf"));
    }
}
