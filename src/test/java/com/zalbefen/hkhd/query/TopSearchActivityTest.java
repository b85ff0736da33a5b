package com.zalbefen.hkhd.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.lorrazo.ba.ct.UserApp;
import com.zalbefen.hkhd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** TopSearchActivity by its act:// URL: an AppCompat screen with the search bar. */
@RunWith(RobolectricTestRunner.class)
public class TopSearchActivityTest {
    @Test
    public void opensWithItsSearchBar() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        UserApp.callAppURL(from, "act://" + TopSearchActivity.class.getName() + "/");
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(TopSearchActivity.class.getName(), i.getComponent().getClassName());
        // Built from the intent the URL produced, as the system would build it.
        TopSearchActivity act = Robolectric.buildActivity(TopSearchActivity.class, i).setup().get();
        EditText search = (EditText) act.findViewById(R.id.et_search);
        search.setText("SZX");
        assertEquals("SZX", search.getText().toString());
        // isShown needs the view and every ancestor to be visible and attached.
        assertTrue(act.findViewById(R.id.iv_search).isShown());
    }
}
