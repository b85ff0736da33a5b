package com.lorrazo.ba.ct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.ba.lib_loader.AppLibLoader;

/** UserApp's start: the lib loaders are found by scanning the class path (MultiDexHelper). */
@RunWith(RobolectricTestRunner.class)
@Config(application = UserApp.class)
public class AppStartTest {

    @Test
    public void libLoadersAreFoundAndTheBuildIsNotObfuscated() {
        UserApp app = UserApp.curApp();
        List<String> names = new ArrayList<String>();
        for (AppLibLoader l : app.appLibLoaders)
            names.add(l.getClass().getName());
        // The message lists every loader that was found, so a missing one shows what came instead.
        assertTrue(names.toString(), names.contains("com.lorrazo.ba.lib_loader.WsoaAccountLibLoader"));
        // The base class itself must never be among the found loaders, only its subclasses, and
        // all of them from the lib_loader package.
        assertFalse(names.contains(AppLibLoader.class.getName()));
        for (String n : names)
            assertTrue(n, n.startsWith("com.lorrazo.ba.lib_loader."));
        // the loader registered its parser during initApp
        assertTrue(AppUrlManager.isUrl("app://login/"));
        // NetUtil is found under its own name: not obfuscated
        assertFalse(AppUrlManager.isBaSignFused(app));
        // A scan by NetUtil's full name must return that very class as its first hit.
        assertEquals(NetUtil.class, MultiDexHelper.scanClasses(app, "com.lorrazo.ba.ct.NetUtil", null).get(0));
    }
}
