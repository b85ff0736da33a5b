/*
 * Checks ValidateUtil's 18-character id check with its check character, the mobile and name
 * patterns, and the sex read from an id.
 */
package com.lorrazo.app_common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

public class ValidateUtilTest {

    @Test
    public void idCardChecksumAcceptsValidAndRefusesWrongCheckDigit() {
        assertTrue(ValidateUtil.isIdCardno("11010519491231002X"));
        assertTrue(ValidateUtil.isIdCardno("11010519491231002x"));
        // Only the check character differs from the valid id, and that alone is refused. Sixteen
        // characters and a blank string are refused as well.
        assertFalse(ValidateUtil.isIdCardno("110105194912310021"));
        assertFalse(ValidateUtil.isIdCardno("1101051949123100"));
        assertFalse(ValidateUtil.isIdCardno(" "));
    }

    @Test
    public void mobileAndName() {
        assertTrue(ValidateUtil.isMobile("13812345678"));
        assertFalse(ValidateUtil.isMobile("12812345678"));
        assertFalse(ValidateUtil.isMobile(""));
        assertTrue(ValidateUtil.isName("张三Li"));
        assertFalse(ValidateUtil.isName("Li3"));
    }

    @Test
    public void cardInfoReadsSexFromSeventeenthDigit() throws Exception {
        // The seventeenth digit here is 2, which is even, so it reads as female.
        Map<String, Object> info = ValidateUtil.getCarInfo18W("11010519491231002X");
        assertEquals("女", info.get("sex"));
    }
}
