/*
 * Boots the app through its manifest's launch intent under Robolectric with native graphics, then
 * follows each activity that is started. The path runs through the login screen, which is filled
 * in and submitted, and then the main screen, whose other tabs are clicked in turn. show builds
 * and sets up each activity, and settle lets the main looper and other threads run. print appends
 * the activity's visible texts to screens.txt and saves a PNG named with a running counter. The
 * out writer and the shots counter are shared by these calls, so print only works while the test
 * holds out open.
 */
package com.zalbefen.hkhd.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.fragment.LocalActivities;
import com.zalbefen.hkhd.R;
import com.zalbefen.hkhd.backend.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the program as Android does, here under Robolectric with the backend stand-in on
 * localhost: the application from the manifest, then the launcher, then each screen it reaches,
 * signing in as the stand-in's test user on the login form and opening the main screen's four
 * tabs. Each screen's activity and visible texts go to target/screens/screens.txt, with a PNG
 * of the screen beside it. Run alone by scripts/start.sh.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * A path relative to the working directory the test runs in.
     */
    private final File dir = new File("target/screens");
    private PrintWriter out;
    /**
     * Counts printed screens and gives each file its two-digit prefix.
     */
    private int shots = 0;

    @Test
    public void startsSignsInAndOpensTheTabs() throws Exception {
        dir.mkdirs();
        out = new PrintWriter(new File(dir, "screens.txt"), "UTF-8");
        try {
            Application app = RuntimeEnvironment.getApplication();
            CtActEnvHelper.setClickDelayTime(0);
            LocalActivities.enable(com.zalbefen.hkhd.query.FreightQueryActivity.class,
                    com.zalbefen.hkhd.ship.HKHDShippingSpaceActivity.class,
                    com.zalbefen.hkhd.tool.HKHDToolActivity.class,
                    com.lorrazo.hkhd_account.HKHDMineActivity.class);
            // The launcher activity starts the login screen, which the next line picks up from the
            // application's started activities.
            show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            final Activity login = show(shadowOf(app).getNextStartedActivity());
            ((EditText) login.findViewById(R.id.account_name)).setText("test");
            ((EditText) login.findViewById(R.id.account_password)).setText("test123");
            login.findViewById(R.id.btn_login).performClick();
            // The login activity finishing is the sign that the backend accepted the credentials,
            // and only then is the main screen started.
            BackendRule.waitFor(() -> login.isFinishing());
            Activity main = show(shadowOf(app).getNextStartedActivity());
            assertEquals(MainActivity.class, main.getClass());
            // The first tab is not clicked, because the main screen already shows it when show
            // prints it.
            for (String tab : new String[] {"lv_tab2", "lv_tab3", "lv_tab4"}) {
                CtActEnvHelper.findViewOfCtName(main, tab).performClick();
                LocalActivities.current((MainActivity) main);
                settle();
                print(main, tab);
            }
        } finally {
            // Closed in finally so the lines written so far are kept even when an assertion fails.
            out.close();
        }
    }

    private void settle() throws InterruptedException {
        // Twenty rounds of 500 ms idling and 50 ms real sleep advance the looper clock by ten
        // seconds. They also give other threads, such as network calls, about one real second to
        // deliver.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
    }

    @SuppressWarnings("unchecked")
    private Activity show(Intent intent) throws Exception {
        // This assumes an explicit intent; one without a component makes getComponent return null
        // and the call throw.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        // setup runs the lifecycle up to visible, but it does not report window focus, so focus is
        // sent separately.
        c.windowFocusChanged(true);
        settle();
        // An empty step leaves the name without a suffix.
        print(c.get(), "");
        return c.get();
    }

    private void print(Activity act, String step) throws Exception {
        View root = act.getWindow().getDecorView();
        List<String> texts = new ArrayList<String>();
        collectTexts(root, texts);
        // The first screen from the tab loop is named 04-MainActivity-lv_tab2, after 01 for the
        // launcher, 02 for login and 03 for main.
        String name = String.format("%02d-%s%s", ++shots, act.getClass().getSimpleName(), step.length() > 0 ? "-" + step : "");
        out.println(name + ": " + act.getClass().getName());
        out.println("  " + String.join(" | ", texts));
        out.flush();
        // A root that has not been laid out has zero size, and Bitmap.createBitmap rejects zero
        // dimensions, so no PNG is written for it.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(b));
            try (FileOutputStream png = new FileOutputStream(new File(dir, name + ".png"))) {
                b.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
        }
    }

    private static void collectTexts(View v, List<String> texts) {
        // isShown is false when the view or any ancestor is hidden, so a whole hidden subtree is
        // skipped.
        if (!v.isShown())
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            texts.add(((TextView) v).getText().toString().replace('\n', ' '));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collectTexts(((ViewGroup) v).getChildAt(i), texts);
    }
}
