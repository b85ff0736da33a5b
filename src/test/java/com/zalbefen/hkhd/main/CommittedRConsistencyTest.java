/*
 * Compares, by reflection, every static int id in a fixed set of library R classes with the app R
 * field of the same inner class and name. Every mismatch is gathered before failing, so one run
 * reports them all. The test also fails when nothing at all was compared.
 */
package com.zalbefen.hkhd.main;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Every resource name that a committed R class shares with the generated app R must have the
 * committed id in the resources table (aapt2 --stable-ids, scripts/android-resources.sh).
 */
public class CommittedRConsistencyTest {
    /**
     * Each name is loaded with Class.forName, so a class missing from the classpath fails the test
     * with ClassNotFoundException.
     */
    private static final String[] COMMITTED = {
        "com.lorrazo.account.R", "com.lorrazo.app_stat.R", "com.lorrazo.book.R", "com.lorrazo.chatface.R",
        "com.lorrazo.chatvoice.R", "com.lorrazo.common.R", "com.lorrazo.fragment.R", "com.lorrazo.img.R",
        "com.lorrazo.maps.R", "com.lorrazo.weixun.R", "com.lorrazo.weixun.msgview.R", "q.rorbin.badgeview.R",
    };

    @Test
    public void sharedNamesHaveSameIds() throws Exception {
        List<String> mismatches = new ArrayList<>();
        int compared = 0;
        for (String name : COMMITTED) {
            for (Class<?> type : Class.forName(name).getDeclaredClasses()) {
                // Styleable classes hold int arrays and attribute index ints rather than resource
                // ids, so they are skipped.
                if (type.getSimpleName().equals("styleable")) continue;
                Class<?> appType;
                try {
                    appType = Class.forName("com.zalbefen.hkhd.R$" + type.getSimpleName());
                } catch (ClassNotFoundException e) {
                    // An inner resource type the app R lacks, such as a kind of resource only the
                    // library defines, has nothing to compare against.
                    continue;
                }
                for (Field f : type.getDeclaredFields()) {
                    // Only static int fields are ids; anything else is passed over.
                    if (!Modifier.isStatic(f.getModifiers()) || f.getType() != int.class) continue;
                    Field g;
                    try {
                        g = appType.getField(f.getName());
                    } catch (NoSuchFieldException e) {
                        continue; // not defined in src/main/res (yet)
                    }
                    compared++;
                    if (f.getInt(null) != g.getInt(null)) {
                        // Formatting with %08x pads both ids to eight hex digits so they line up
                        // in the failure message.
                        mismatches.add(String.format("%s.%s.%s=0x%08x but app R has 0x%08x", name,
                                type.getSimpleName(), f.getName(), f.getInt(null), g.getInt(null)));
                    }
                }
            }
        }
        assertTrue(mismatches.toString(), mismatches.isEmpty());
        // Without this check, the test would pass vacuously when no shared name matched at all.
        assertTrue("compared " + compared, compared > 0);
    }
}
