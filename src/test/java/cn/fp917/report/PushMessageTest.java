/*
 * Sends push broadcasts to the app as the push service does, then reads the message table through
 * DatabaseHelper and through InformationLogActivity's list to see what was kept. deliver() idles
 * the main looper after each broadcast, so the receiver has run before stored() counts rows.
 * Counts are taken from the rows already present (before), so the checks hold whatever the table
 * held at the start. A last test checks that login rebinds the push account to the user's phone.
 */
package cn.fp917.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.fp917.database.DatabaseHelper;

import org.junit.Test;

/** Push messages and notifications are stored, listed and opened; login binds the push account. */
public class PushMessageTest extends AppTestBase {
	/**
	 * Both the message and the notification broadcasts use this action; the type extra tells them
	 * apart.
	 */
	private static final String RECEIVE = "com.alibaba.sdk.android.push.RECEIVE";
	/**
	 * A timestamp such as yyyy-MM-dd HH:mm:ss.
	 */
	private static final String TIME = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";

	/** A broadcast as the push service sends it to the app's receiver. */
	private void deliver(String action, String... extras) {
		Intent intent = new Intent(action);
		// Extras come in pairs, a name then its value.
		for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int stored() {
		Cursor c = DatabaseHelper.getInstance(app).getReadableDatabase().rawQuery("select count(*) from message", null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	@Test
	public void messagesAreStoredListedAndOpened() {
		int before = stored();
		deliver(RECEIVE, "type", "message", "messageId", "0123456789abcdefgh", "appId", "24681",
				"title", "会议通知", "content", "周五开会");
		deliver(RECEIVE, "type", "notification", "title", "政策更新", "summary", "新政策发布", "extraMap", "{\"k\":\"v\"}");
		assertEquals(before + 2, stored());

		// Opened from the main menu with a plain intent.
		InformationLogActivity log = start(InformationLogActivity.class, new Intent(app, InformationLogActivity.class));
		ListView list = (ListView) log.findViewById(R.id.loglv);
		assertEquals(before + 2, list.getCount());
		// Older rows come first, so the two new ones sit at positions before and before+1: the
		// message, then the notification.
		View row = list.getAdapter().getView(before, null, list);
		assertEquals("会议通知", text(row, R.id.logTitle));
		assertEquals("周五开会", text(row, R.id.logContent));
		assertTrue(text(row, R.id.logTime).matches(TIME));
		row = list.getAdapter().getView(before + 1, null, list);
		assertEquals("政策更新", text(row, R.id.logTitle));
		assertEquals("新政策发布", text(row, R.id.logContent));

		// Opening a notification starts NotificationDetialsActivity from the application context,
		// so the intent is read from the app's shadow, not an activity's.
		deliver("com.alibaba.push2.action.NOTIFICATION_OPENED", "title", "政策更新", "summary", "新政策发布", "extraMap", "{}");
		NotificationDetialsActivity details = start(NotificationDetialsActivity.class, shadowOf(app).getNextStartedActivity());
		assertEquals("政策更新", text(details.getWindow().getDecorView(), R.id.notificaotion_title));
		assertEquals("新政策发布", text(details.getWindow().getDecorView(), R.id.notificaotion_summary));
		assertTrue(text(details.getWindow().getDecorView(), R.id.notificaotion_date).matches(TIME));
	}

	@Test
	public void messageFieldsAreCutAsTheReceiverCutsThem() {
		int before = stored();
		deliver(RECEIVE, "type", "message", "messageId", "0123456789abcdefgh", "appId", "24681", "title", "t", "content", "c");
		Cursor c = DatabaseHelper.getInstance(app).getReadableDatabase()
				.rawQuery("select messageId, appId from message order by id desc limit 1", null);
		assertTrue(c.moveToFirst());
		// Of the 18 delivered characters, the 10 at positions 6 to 15 are kept: 6789abcdef.
		assertEquals("6789abcdef", c.getString(0));
		// appId is stored as a number, 24681.
		assertEquals(24681, c.getInt(1));
		c.close();
		// An id too short to cut is dropped, and the receiver goes on.
		deliver(RECEIVE, "type", "message", "messageId", "01234", "appId", "24681", "title", "t", "content", "c");
		// Only the first of the two deliveries added a row.
		assertEquals(before + 1, stored());
	}

	@Test
	public void loginBindsThePushAccountToTheUserName() {
		// Binding another account first means the wait below passes only once login rebinds to
		// PHONE.
		app.bindPushAccount("nobody");
		LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class));
		((EditText) login.findViewById(R.id.email)).setText(PHONE);
		((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
		login.findViewById(R.id.email_sign_in_button).performClick();
		waitUntil(() -> PHONE.equals(SysApplication.cloudPushService.getAccount()));
	}
}
