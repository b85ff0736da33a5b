/*
 * Runs under Robolectric and goes from the login screen to the register screen. It then broadcasts
 * SMS_RECEIVED intents to the app and checks what lands in the verification-code field. pdu builds
 * a raw message byte array, and sendSms wraps it in the intent and idles the main looper so the
 * receiver has run before each assertion.
 */
package com.lorrazo.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.lorrazo.hkhd_account.HKHDLoginActivity;
import com.lorrazo.hkhd_account.HKHDRegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class RegSmsReceiverTest {

    /** A GSM SMS-DELIVER PDU from 10690000 with the text in UCS-2, as the radio hands it over. */
    private static byte[] pdu(String text) {
        // UCS-2 text is written as UTF-16 big-endian. Every character of the test text is in the
        // basic plane and takes two bytes, so its 27 characters give 54 octets for the length
        // byte.
        byte[] ud = text.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(0x00);                                  // no SMSC address
        b.write(0x04);                                  // SMS-DELIVER
        b.write(8); b.write(0x81);                      // sender: 8 digits
        b.write(0x01); b.write(0x96); b.write(0x00); b.write(0x00);
        b.write(0x00);                                  // protocol id
        b.write(0x08);                                  // UCS-2
        b.write(new byte[] {0x42, 0x60, 0x10, 0x21, 0x43, 0x00, 0x23}, 0, 7);
        b.write(ud.length);
        b.write(ud, 0, ud.length);
        return b.toByteArray();
    }

    private static void sendSms(Object pdus) {
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        if (pdus != null)
            sms.putExtra("pdus", (Object[]) pdus);
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void smsCodeFillsTheRegisterForm() {
        // the login form's register button opens the app's register screen
        HKHDLoginActivity login = Robolectric.buildActivity(HKHDLoginActivity.class).setup().get();
        login.findViewById(com.zalbefen.hkhd.R.id.btn_register).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(HKHDRegisterActivity.class.getName(), next.getComponent().getClassName());
        Activity reg = Robolectric.buildActivity(HKHDRegisterActivity.class, next).setup().get();
        EditText yzm = (EditText) reg.findViewById(com.zalbefen.hkhd.R.id.yzm);

        // a broadcast without messages is ignored
        sendSms(null);
        // The call above sends no pdus extra at all; this one sends the extra with no entries. The
        // field must stay empty after both.
        sendSms(new Object[0]);
        assertEquals("", yzm.getText().toString());

        sendSms(new Object[] {pdu("【货运】您的注册验证码是 482916，5分钟内有效。")});
        // Only the six digits are expected in the field, not the rest of the message text.
        assertEquals("482916", yzm.getText().toString());
    }
}
