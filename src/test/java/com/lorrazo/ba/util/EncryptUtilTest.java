package com.lorrazo.ba.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The login password format: DESede under a random key that travels inside the text. */
public class EncryptUtilTest {

    @Test
    public void passwordRoundTrip() throws Exception {
        for (String pwd : new String[] { "test123", "a", "密码Pass word!@#%&=+", "0123456789012345678901234567890123456789" }) {
            String enc = EncryptUtil.encryptLoginPass(pwd);
            assertTrue(enc.startsWith("[ENC]"));
            assertEquals(pwd, EncryptUtil.getUserPassword(enc));
            // the body without the prefix (as sent with encrypt=2) decodes the same
            String body = EncryptUtil.getEncPassBody(enc);
            // "[ENC]" is five characters, so substring(5) is exactly the body that getEncPassBody
            // returns.
            assertEquals(enc.substring(5), body);
            assertEquals(pwd, EncryptUtil.getUserPassword(body));
            // a new random key each time
            assertNotEquals(enc, EncryptUtil.encryptLoginPass(pwd));
        }
        // already encrypted text is kept; a plain short password is encrypted by getEncPassBody
        String enc = EncryptUtil.encryptLoginPass("x1");
        // Text that already carries the prefix is returned unchanged, so a stored password is
        // never encrypted twice.
        assertEquals(enc, EncryptUtil.encryptLoginPass(enc));
        assertEquals("x1", EncryptUtil.getUserPassword(EncryptUtil.getEncPassBody("x1")));
        assertEquals("", EncryptUtil.getEncPassBody(""));
        // A text that is not in the encrypted format comes back as it is.
        assertEquals("short", EncryptUtil.getUserPassword("short"));
    }
}
