/*
 * Receives SMS broadcasts, rebuilds each message from the raw PDUs in the intent, and passes every
 * message body to the activity given at construction. Bodies go only to a RegisterActivity or
 * FindPasswordActivity; other activities get nothing.
 */
package com.lorrazo.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

public class RegSmsReceiver extends BroadcastReceiver {
    private Activity theAct;
    public RegSmsReceiver(Activity theAct) {
        this.theAct = theAct;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getExtras() == null)
            return;
        // The "pdus" extra holds one byte array per PDU; a missing or empty array skips all
        // processing.
        Object[] object = (Object[]) intent.getExtras().get("pdus");
        if(object!=null&&object.length>0) {
        SmsMessage[] msg = new SmsMessage[object.length];
        for (int i = 0; i < object.length; i++) {
            msg[i] = SmsMessage.createFromPdu((byte[]) object[i]);
        }
        // Each PDU gives its own callback, so a multipart message arrives as separate body
        // fragments.
        for (SmsMessage curMsg : msg) {
            String smsContent = curMsg.getMessageBody();
            if(theAct instanceof RegisterActivity) {
                ((RegisterActivity)theAct).doSmsReceived(smsContent);
            } else if(theAct instanceof FindPasswordActivity) {
                ((FindPasswordActivity)theAct).doSmsReceived(smsContent);
            }
        }
    }
    }

}
