/*
 * Receives push events from the Alibaba push SDK and records them in the local message table
 * through MessageDao, stamped with the time they arrive. Opening a notification starts
 * NotificationDetialsActivity with its title and summary.
 */
package cn.fp917.common;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.fp917.database.MessageDao;
import cn.fp917.entitys.MessageEntity;
import cn.fp917.report.NotificationDetialsActivity;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class MyMessageReceiver extends MessageReceiver {
	
	/**
	 * The stored id is characters 6 to 15 of the SDK message id, and the app id is parsed as an
	 * int. A message id shorter than 16 characters, a non-numeric app id or a failing insert is
	 * logged, and the message is not stored.
	 */
	@Override
	public void onMessage(Context context, CPushMessage cPushMessage) {
		try{
			Log.e("receiver", "收到一条推送消息 ： " + cPushMessage.getTitle());
			Log.e("database", "收到一条推送消息 ： " + cPushMessage.getTitle());
			Log.e("database", "onmsg");
			MessageDao messageDao = new MessageDao(context);
			MessageEntity message = new MessageEntity(cPushMessage.getMessageId().substring(6,16),Integer.valueOf(cPushMessage.getAppId()),cPushMessage.getTitle(),cPushMessage.getContent(),new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) );
			messageDao.insert(message);
			Log.e("database", "onmsg after dao");
		}catch(Exception ex){
			Log.e("receiver",ex.toString());
		}
		
		
	}
	
	/**
	 * Stores every notification under the same fixed id and app id rather than values from the
	 * push. There is no try block here, so a failing insert propagates out of this callback; extra
	 * key-value pairs are only logged.
	 */
	@Override
	public void onNotification(Context context, String title, String summary,
			Map<String, String> extraMap) {
		Log.e("database", "on notification");
		MessageDao messageDao = new MessageDao(context);
		MessageEntity message = new MessageEntity("1",123,title,summary,new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		messageDao.insert(message);
		Log.e("database", "onnotification after dao");
		if (extraMap != null) {
			for (Map.Entry<String, String> entry: extraMap.entrySet()) {
				Log.e("receiver", "@Get diy param : Key=" + entry.getKey() + " , Value=" + entry.getValue());
			}
		} else {
			Log.e("receiver", "@收到通知 && 自定义消息为空");
		}
		Log.e("receiver", "收到一条推送通知 ： " + title);
	}
	
	/**
	 * The date extra is the time the notification is opened, not when it arrived;
	 * FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an Activity.
	 */
	@Override
	public void onNotificationOpened(Context context, String title, String summary,
			String extraMap) {
		Log.e("receiver", "onNotificationOpened ： " + " : " + title + " : " + summary + " : " + extraMap);
		Intent intent = new Intent(context, NotificationDetialsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("title", title);
		intent.putExtra("summary", summary);
		intent.putExtra("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		context.startActivity(intent);
	}
	
	@Override
	public void onNotificationRemoved(Context context, String messageId) {
		Log.e("receiver", "onNotificationRemoved ： " + messageId);
	}
}
