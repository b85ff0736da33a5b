package com.lorrazo.ba.ctact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.lorrazo.ba.ct.NetUtil;
import com.lorrazo.ba.ct.TypeUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.util.CtRuntimeCancelException;
import com.zalbefen.hkhd.backend.BackendRule;

/** URL dispatch: act:// with typed extras, app:// parsers, cmd://, ${…} and $[[…]] expansion. */
@RunWith(RobolectricTestRunner.class)
@Config(application = UserApp.class)
public class AppUrlManagerTest {
    @Rule
    public BackendRule backend = new BackendRule();
    private CtActivity act;

    @Before
    public void setUp() {
        act = Robolectric.buildActivity(CtActivity.class).setup().get();
    }

    @Test
    public void actUrlStartsTheScreenWithTypedExtras() {
        // A (Type) prefix sets a typed extra, so (Integer)13923 becomes an int and (Double)1.5 a
        // double. An unprefixed value such as the title stays a String.
        assertTrue(AppUrlManager.gotoURL(act, null,
                "act://cv/?cvId=(Integer)13923&rate=(Double)1.5&flag=(Boolean)true&title=航空公司"));
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(CvActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(13923, i.getIntExtra("cvId", 0));
        assertEquals(1.5, i.getDoubleExtra("rate", 0), 0);
        assertTrue(i.getBooleanExtra("flag", false));
        assertEquals("航空公司", i.getStringExtra("title"));

        // a registered name and a fully qualified class
        AppUrlManager.registerActParser("cvtlist", CvtActivity.class.getName());
        assertTrue(AppUrlManager.gotoURL(act, null, "act://cvtlist/?cvtId=610061"));
        assertEquals(CvtActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppUrlManager.gotoURL(act, null, "act://com.lorrazo.ba.ctact.CtUrlDataActivity/"));
        assertEquals(CtUrlDataActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

        // an activity that is not there
        assertFalse(AppUrlManager.gotoURL(act, null, "act://com.example.NoSuchActivity/"));
        assertNull(shadowOf(act).getNextStartedActivity());
        assertEquals("未找到对象act://com.example.NoSuchActivity/", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cmdUrlsAndExpansion() {
        // cmd://setgparamvalue/ stores a global parameter that ${GPARAM[..]} then expands
        assertTrue(AppUrlManager.gotoURL(act, null, "cmd://setgparamvalue/?idvalue=THE_CV:13843"));
        assertEquals("13843", UserApp.curApp().getGParamValue("THE_CV"));
        // ${GPARAM[THE_CV]} expands to the 13843 stored just above before the (Integer) cast
        // applies. $[[2+3*4]] is evaluated with multiplication first, giving 14. ${USERNAME} is
        // guest for the user this test runs as.
        assertTrue(AppUrlManager.gotoURL(act, null,
                "act://cv/?cvId=(Integer)${GPARAM[THE_CV]}&who=${USERNAME}&sum=$[[2+3*4]]"));
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(13843, i.getIntExtra("cvId", 0));
        assertEquals("guest", i.getStringExtra("who"));
        assertEquals("14", i.getStringExtra("sum"));

        // cv_execwhen: a false expression stops the URL, a true one lets it run
        assertTrue(AppUrlManager.gotoURL(act, null, "act://cv/?cvId=(Integer)1&cv_execwhen=$[[${USERNAME}==admin]]"));
        assertNull(shadowOf(act).getNextStartedActivity());
        assertTrue(AppUrlManager.gotoURL(act, null, "act://cv/?cvId=(Integer)1&cv_execwhen=$[[${USERNAME}==guest]]"));
        assertEquals(1, shadowOf(act).getNextStartedActivity().getIntExtra("cvId", 0));

        // cmd://abort_if/ throws the silent cancel when its test holds
        assertTrue(AppUrlManager.gotoURL(act, null, "cmd://abort_if/?test=$[[1>2]]"));
        try {
            AppUrlManager.gotoURL(act, null, "cmd://abort_if/?test=$[[2>1]]");
            throw new AssertionError("no abort");
        } catch (CtRuntimeCancelException e) {
            assertEquals("ABORT", e.getMessage());
        }

        // a typed value goes into a clicked command as one parameter
        EditText typed = new EditText(act);
        typed.setId(com.zalbefen.hkhd.R.id.middle_title);
        act.setContentView(typed);
        typed.setText("A&B = C");
        final String[] ran = new String[1];
        // The lambda records the expanded URL. The & and = typed into the field must come back as
        // a single key value, not split into extra parameters.
        CtActEnvHelper.doSimpleUrlExec(act, null, (a, v, url) -> (ran[0] = url) != null, typed,
                "cmd://search/?key=${VIEW[middle_title]}&page=1");
        assertEquals("A&B = C", NetUtil.getUrlParamValue(ran[0], "key"));

        assertTrue(AppUrlManager.gotoURL(act, null, "cmd://finish/"));
        assertTrue(act.isFinishing());
        assertFalse(AppUrlManager.gotoURL(act, null, "cmd://nosuchcmd/"));
        assertEquals("不支持的cmdURL - cmd://nosuchcmd/", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appUrlParsersLoadDataAndHandItBack() {
        // app://net/ loads the URL and hands the data to the activity's onCtUrlResult
        assertTrue(AppUrlManager.gotoURL(act, null, "app://net/?showProgress=NO&dontUseAsyncTask=1"
                + "&targetMapName=CITIES&URL_=ct/cvt.nx?isWM=1&cvtid=610061"));
        Map<String, Object> cities = TypeUtil.CastToMap_SO(act.ctDataLoader.dataMap.get("CITIES"));
        List<?> rows = (List<?>) cities.get("itemList");
        assertEquals(7, rows.size());

        // app://cvdata/ hands its result (or its error) to onCtUrlResult of the context
        final Object[] got = new Object[2];
        Activity receiver = Robolectric.buildActivity(ResultActivity.class).setup().get();
        // Set before the call because onCtUrlResult writes straight into it. resType comes back as
        // the reqId, and data is the loaded map, or a Throwable for an unknown cv.
        ResultActivity.got = got;
        assertTrue(AppUrlManager.gotoURL(receiver, null,
                "app://cvdata/?showProgress=NO&dontUseAsyncTask=1&reqId=airlines&cvId=13923&itemId=1"));
        assertEquals("airlines", got[0]);
        assertTrue(((Map<?, ?>) got[1]).get("itemList") instanceof List);
        assertTrue(AppUrlManager.gotoURL(receiver, null,
                "app://cvdata/?showProgress=NO&dontUseAsyncTask=1&reqId=bad&cvId=999999&itemId=1"));
        assertEquals("未找到数据定义: cv 999999", ((Throwable) got[1]).getMessage());

        // nop:// is handled, an unknown scheme is not
        assertTrue(AppUrlManager.gotoURL(act, null, "nop://"));
        assertFalse(AppUrlManager.gotoURL(act, null, "zzz://nothing"));
    }

    /** An activity that takes URL results, as the app's screens do. */
    public static class ResultActivity extends Activity {
        static Object[] got;

        /**
         * Has the signature the URL parsers call on their context, and only stores what it
         * receives.
         */
        public void onCtUrlResult(String url, String resType, Object data, android.view.View view) {
            got[0] = resType;
            got[1] = data;
        }
    }
}
