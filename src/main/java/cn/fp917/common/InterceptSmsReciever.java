/*
 * Joins the bodies of every PDU in an incoming SMS broadcast and keeps the first run of 4 to 6
 * digits in a static field that other code reads.
 */
package cn.fp917.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads incoming SMS and keeps the verification code (4 to 6 digits in a row) in VerifyCode.
 */
public class InterceptSmsReciever extends BroadcastReceiver {
    public static String VerifyCode;

    /**
     * The lookarounds reject runs longer than six digits, so in "ref 12345678, code 4821" only
     * 4821 matches.
     */
    private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");

    @Override
    public void onReceive(Context context, Intent intent) {
        Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
        if (pdus == null) return;
        StringBuilder body = new StringBuilder();
        for (Object pdu : pdus) {
            SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdu, intent.getStringExtra("format"));
            if (sms != null) body.append(sms.getMessageBody());
        }
        Matcher m = CODE.matcher(body);
        // With no match, the code stored from an earlier message stays in place.
        if (m.find()) VerifyCode = m.group();
    }
}
