package com.lorrazo.ba.lib_loader;

import static org.junit.Assert.assertTrue;

import com.lorrazo.ba.ct.AppExceptionHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NettedCommonLibLoaderTest {

    /** The app's start finds the loader, which installs the app's handler of uncaught exceptions. */
    @Test
    public void appStartInstallsTheExceptionHandler() {
        // No set-up here: the handler must already be in place once the app has started.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof AppExceptionHandler);
    }
}
