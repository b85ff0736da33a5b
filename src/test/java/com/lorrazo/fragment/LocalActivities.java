package com.lorrazo.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityThread;
import android.content.pm.ActivityInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Lets Robolectric run the child activities of an ActivityGroup (CtTabActivity's tabs), which
 * Android starts through LocalActivityManager and ActivityThread.startActivityNow. Robolectric's
 * ActivityThread has no system context, and its package manager cannot answer the SDK-sandbox
 * check that the launch makes when that feature flag is on, so the flag is turned off here; its
 * shadow of Activity.getParent() returns only a parent set on the shadow.
 */
public final class LocalActivities {
    private LocalActivities() {
    }

    /** Call before the group starts its first child; registers the child activity classes. */
    @SafeVarargs
    public static void enable(Class<? extends Activity>... children) {
        // The application's base context serves as the system context that startActivityNow reads.
        ReflectionHelpers.setField(ActivityThread.currentActivityThread(), "mSystemContext",
                RuntimeEnvironment.getApplication().getBaseContext());
        // Every sdksandbox flag answers false, whatever its name or default.
        ReflectionHelpers.setStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS",
                new com.android.sdksandbox.flags.CustomFeatureFlags((name, def) -> false));
        // Each child class is registered with the package manager so the launch can resolve it.
        for (Class<? extends Activity> c : children) {
            ActivityInfo ai = new ActivityInfo();
            ai.name = c.getName();
            ai.packageName = RuntimeEnvironment.getApplication().getPackageName();
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(ai);
        }
    }

    /** The group's shown child, with getParent() answering the group as on a device. */
    public static Activity current(ActivityGroup group) {
        Activity child = group.getLocalActivityManager().getCurrentActivity();
        // Before the first child starts there is none, and null is returned as is.
        if (child != null)
            shadowOf(child).setParent(group);
        return child;
    }
}
