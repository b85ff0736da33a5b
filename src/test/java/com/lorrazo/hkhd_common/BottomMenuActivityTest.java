/*
 * Robolectric test of BottomMenuActivity against the BackendRule backend. It is started with a
 * JSON "map" extra naming a resource type and an owner, and lists three choices from the backend.
 * After a tap it finishes with RESULT_OK and a map that holds the picked type's id and caption and
 * still carries the caller's owner.
 */
package com.lorrazo.hkhd_common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.lorrazo.ba.ct.TypeUtil;
import com.zalbefen.hkhd.backend.BackendRule;

import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class BottomMenuActivityTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Before
    public void loadersRunInLine() {
        // AsyncTasks run on the calling thread, so loaders finish inside setup() and idling only
        // has to deliver what they posted.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** The resources of the type are listed from ct/res.nx; the pick comes back in the caller's map. */
    @Test
    public void listsTheChoicesAndReturnsThePick() {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), BottomMenuActivity.class)
                .putExtra("map", "{\"ResTypeID\":\"2\",\"globalID\":\"\",\"owner\":\"page1\"}");
        BottomMenuActivity act = Robolectric.buildActivity(BottomMenuActivity.class, in).setup().get();
        // Delivers the loaded choices to the list before it is counted.
        ShadowLooper.idleMainLooper();
        ListView lv = act.findViewById(R.id.lv);
        assertEquals(3, lv.getAdapter().getCount());
        // Position 1 is the second of the three choices, which comes back as type 5, 特货.
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);

        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        Map<String, Object> res = TypeUtil.jsonStrToMap(shadowOf(act).getResultIntent().getStringExtra("map"));
        assertEquals("5", res.get("ResTypeID"));
        assertEquals("特货", res.get("ResCaption"));
        assertEquals("page1", res.get("owner"));
    }
}
