// Stand-in for the Aliyun push SDK's MessageReceiver: turns the push broadcasts into calls.
//   com.alibaba.sdk.android.push.RECEIVE: "type" "message" (messageId, appId, title, content)
//     or "notification" (title, summary, extraMap as a JSON object string);
//   com.alibaba.push2.action.NOTIFICATION_OPENED: title, summary, extraMap;
//   com.alibaba.push2.action.NOTIFICATION_REMOVED: messageId.
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra("title");
        String extraMap = intent.getStringExtra("extraMap");
        switch (String.valueOf(intent.getAction())) {
            case "com.alibaba.sdk.android.push.RECEIVE":
                if ("message".equals(intent.getStringExtra("type"))) {
                    onMessage(context, new CPushMessage(intent.getStringExtra("messageId"),
                            intent.getStringExtra("appId"), title, intent.getStringExtra("content")));
                } else if ("notification".equals(intent.getStringExtra("type"))) {
                    onNotification(context, title, intent.getStringExtra("summary"), toMap(extraMap));
                }
                break;
            case "com.alibaba.push2.action.NOTIFICATION_OPENED":
                onNotificationOpened(context, title, intent.getStringExtra("summary"), extraMap);
                break;
            case "com.alibaba.push2.action.NOTIFICATION_REMOVED":
                onNotificationRemoved(context, intent.getStringExtra("messageId"));
                break;
        }
    }

    private static Map<String, String> toMap(String json) {
        if (json == null) return null;
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
        } catch (JSONException e) {
            return null;
        }
        return map;
    }

    protected abstract void onMessage(Context context, CPushMessage message);

    protected abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    protected abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationRemoved(Context context, String messageId);
}
