/*
 * Checks IndexableSectionHelper, which sorts map rows in place by the pinyin initial of the field
 * named by nameField and answers section lookups for them. It also checks StringMatcher's keyword
 * match.
 */
package com.lorrazo.common.ui.indexlv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class IndexableSectionHelperTest {

    /**
     * Builds a row holding only the name field the helper is pointed at.
     */
    private static Map<String, Object> person(String name) {
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("职员姓名", name);
        return m;
    }

    @Test
    public void namesAreGroupedByTheirPinyinInitial() {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (String n : Arrays.asList("张伟", "王芳", "alice", "李娜", "Bob", "8号", "", "白雪", "赵敏"))
            rows.add(person(n));
        // nameField is set before setItemList, because the sort reads that field.
        IndexableSectionHelper h = new IndexableSectionHelper(RuntimeEnvironment.getApplication());
        h.nameField = "职员姓名";
        h.setItemList(rows);

        // digits and empty names go under '#', which comes first
        assertArrayEquals(new Object[]{"#", "A", "B", "L", "W", "Z"}, h.getSections());
        List<String> order = new ArrayList<String>();
        for (Map<String, Object> r : rows) order.add((String) r.get("职员姓名"));
        // The passed list itself is reordered: letters ignore case, so alice sorts before Bob, and
        // 白雪 also lands under B after Bob.
        assertEquals(Arrays.asList("", "8号", "alice", "Bob", "白雪", "李娜", "王芳", "张伟", "赵敏"), order);

        assertEquals(0, h.getPositionForSection(0));
        // Section 2 is B, whose first row, Bob, is at position 3 because alice at position 2 is
        // under A.
        assertEquals(3, h.getPositionForSection(2));
        assertEquals(7, h.getPositionForSection(5));
        assertEquals(2, h.getSectionForPosition(4));
        // Position 3 opens section B, so it is a header; position 4, 白雪, is inside it.
        assertTrue(h.isSectionHeader(3));
        assertFalse(h.isSectionHeader(4));
        // The key is the initial letter followed by the full name.
        assertEquals("W王芳", h.getIndexKey(person("王芳")));
    }

    @Test
    public void matcherFollowsTheKeywordFromItsFirstLetter() {
        // The cases show that the match is anchored at the first occurrence of the keyword's first
        // letter: in ABAC the A at 0 is followed by B, so AC fails although it appears later, and
        // a keyword longer than the rest of the text fails too.
        assertTrue(StringMatcher.match("BEIJING", "B"));
        assertTrue(StringMatcher.match("XBEI", "BEI"));
        assertFalse(StringMatcher.match("ABAC", "AC"));
        assertFalse(StringMatcher.match("B", "BE"));
    }
}
