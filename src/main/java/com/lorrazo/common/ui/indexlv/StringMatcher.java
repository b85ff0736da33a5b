package com.lorrazo.common.ui.indexlv;

/**
 * 按首字母索引匹配字符串
 */
public class StringMatcher {
    /**
     * 判断 str 中从首个相同字符起是否连续包含 keyword
     * @param str      字符串
     * @param keyword  字母
     * @return 是否匹配
     */
    public static boolean match(String str, String keyword) {
        if (str == null || keyword == null)
            return false;
        if (keyword.length() > str.length())
            return false;
        int i = 0;
        int j = 0;
        // Matching starts at the first character equal to keyword's first and never restarts, so
        // match("ABAC", "AC") is false.
        do {
            if (keyword.charAt(i) == str.charAt(j))
                i++;
            else if (i > 0)
                break;
            j++;
        } while (j < str.length() && i < keyword.length());
        return (i == keyword.length());
    }
}
