/*
 * Drives the login, register, password reset, developer settings and update screens under
 * Robolectric against BackendStub. The tests check field errors, toasts, started intents and the
 * data the backend ends up holding. Each test builds fresh activities, fills fields with type,
 * clicks views or title-bar actions, and then polls with waitUntil, because network work ends on
 * background tasks. Static state that one test could leak into another, such as VerifyCode, the
 * host setting and the latest alert dialog, is reset by the tests that touch it.
 */
package cn.fp917.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import cn.fp917.common.ApiClient;
import cn.fp917.common.InterceptSmsReciever;
import cn.fp917.util.HostConfig;
import cn.fp917.util.PrefsHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendStub;

/** The account screens: log in, register, reset password, developer settings, update. */
public class AccountTest extends AppTestBase {
	/**
	 * A number with no account yet, used for a fresh registration, unlike PHONE, which logs in as
	 * the seeded helper.
	 */
	private static final String NEW_PHONE = "13912345678";
	/**
	 * The host that the settings screen shows before any change and again after a reset.
	 */
	private static final String DEFAULT_HOST = "http://www.host.example/App/";

	@Test
	public void loginOpensMainBindsPushAndRemembersUser() {
		// With auto-login ticked, the next login screen must come back with the name, the password
		// and the box all filled.
		LoginActivity login = logIn(PHONE, PASSWORD, true);
		assertEquals(MainActivity.class.getName(), opened(login).getComponent().getClassName());
		// Polled, because the push account is set some time after the click rather than at once.
		waitUntil(() -> PHONE.equals(SysApplication.cloudPushService.getAccount()));

		LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(PHONE, text(next, R.id.email));
		assertEquals(PASSWORD, text(next, R.id.password));
		assertTrue(((CheckBox) next.findViewById(R.id.autologin)).isChecked());

		// logging in with the box unticked forgets the password
		opened(logIn(PHONE, PASSWORD, false));
		next = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("", text(next, R.id.password));
		assertFalse(((CheckBox) next.findViewById(R.id.autologin)).isChecked());
	}

	@Test
	public void answersSentWithoutALengthOrGzippedReadAsPlainOnes() throws Exception {
		// Each pass switches the response encoding and logs in again, so the same field must
		// decode from both a chunked answer and a gzip answer.
		for (String encoding : new String[] { "chunked", "gzip" }) {
			BackendStub.setEncoding(encoding);
			login();
			assertEquals("李德福", ApiClient.getBasicInfo().getJSONArray("Data").getJSONObject(0).getString("Ho_1_1"));
		}
	}

	@Test
	public void loginRefusesEmptyNameShortAndWrongPassword() {
		// An empty name, then a four-character password, are each refused with a field error; on
		// the second attempt only the password field shows one.
		LoginActivity login = logIn("", PASSWORD, false);
		assertEquals("此项为必填项", error(login, R.id.email));
		login = logIn(PHONE, "1234", false);
		assertEquals("密码至少5位", error(login, R.id.password));
		assertNull(error(login, R.id.email));

		// A wrong password needs the server's answer, so the error is awaited, and no screen may
		// start.
		LoginActivity wrong = logIn(PHONE, "654321", false);
		waitUntil(() -> error(wrong, R.id.password) != null);
		assertEquals("用户名或密码错误", error(wrong, R.id.password));
		assertNull(shadowOf(wrong).peekNextStartedActivity());
		// without auto-login only the name comes back
		LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(PHONE, text(next, R.id.email));
		assertEquals("", text(next, R.id.password));
	}

	@Test
	public void registerNewHelperWhoCanLogIn() throws Exception {
		// Opens the register screen with the exact intent that the login screen's button starts.
		RegisterActivity reg = start(RegisterActivity.class, clickAndGetIntent(R.id.butGoReg));
		Spinner county = (Spinner) reg.findViewById(R.id.County);
		Spinner town = (Spinner) reg.findViewById(R.id.Town);
		// The town list fills asynchronously for the first county; choosing county index 1 must
		// refill it with exactly two towns.
		waitUntil(() -> town.getAdapter() != null && "神农镇".equals(town.getAdapter().getItem(0)));
		county.setSelection(1);
		waitUntil(() -> "硖石镇".equals(town.getAdapter().getItem(0)) && town.getAdapter().getCount() == 2);

		type(reg, R.id.PhoneNumber, NEW_PHONE);
		reg.findViewById(R.id.getCheckNumber).performClick();
		waitUntil(() -> "验证短信已发送，请注意查收！".equals(lastToast()));
		// BackendStub records the code it issued for the number, so the test can put it into the
		// SMS.
		String code = BackendStub.lastCode(NEW_PHONE);
		// the SMS arrives as the phone delivers it
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { smsPdu("10690000", "【扶贫】您的验证码是" + code + "，5分钟内有效") })
				.putExtra("format", "3gpp"));
		// The field gets the code only through the SMS broadcast and InterceptSmsReciever's
		// VerifyCode, never by typing.
		waitUntil(() -> code.equals(text(reg, R.id.CheckNumber)));

		type(reg, R.id.Name, "李四");
		type(reg, R.id.WorkUnit, "金台区农业局");
		type(reg, R.id.Duties, "干事");
		type(reg, R.id.Password1, "abcde");
		type(reg, R.id.Password2, "abcde");
		action(reg, "注册");
		waitUntil(reg::isFinishing);
		assertEquals("注册成功，您可以使用此账号进行登录！", lastToast());
		assertEquals("李四", BackendStub.helper(NEW_PHONE).getString("Name"));
		assertEquals("金台", BackendStub.helper(NEW_PHONE).getString("County"));
		// DeviceId must equal the IMEI that AppTestBase sets on the telephony shadow.
		assertEquals(IMEI, BackendStub.helper(NEW_PHONE).getString("DeviceId"));
		// The new account must then log in with the chosen password.
		assertEquals(MainActivity.class.getName(), opened(logIn(NEW_PHONE, "abcde", false)).getComponent().getClassName());
	}

	@Test
	public void registerRefusesBadPhoneEachEmptyFieldAndWrongCode() {
		// Cleared because VerifyCode is static, and an earlier test may have left a code that the
		// screen would copy in.
		InterceptSmsReciever.VerifyCode = null; // no SMS has come in yet
		RegisterActivity reg = start(RegisterActivity.class, clickAndGetIntent(R.id.butGoReg));
		// Eleven digits that the screen still rejects as a phone number, so no code is issued for
		// it.
		type(reg, R.id.PhoneNumber, "12345678901");
		reg.findViewById(R.id.getCheckNumber).performClick();
		assertEquals("请输入正确的手机号码！", lastToast());
		assertNull(BackendStub.lastCode("12345678901"));
		type(reg, R.id.PhoneNumber, "");
		// Starts with every field empty; each round expects the next field's message and then
		// fills that field. The last rounds feed 1234/12345 and then 1234/1234, so the screen
		// checks for a mismatch before it checks length.
		refusedInOrder(reg, "注册", R.id.Name, "李四", "请输入帮扶人姓名！", R.id.WorkUnit, "农业局", "请输入帮扶人工作单位！",
				R.id.Duties, "干事", "请输入帮扶人职务！", R.id.PhoneNumber, NEW_PHONE, "请输入帮扶人手机号码！",
				R.id.CheckNumber, "111111", "请输入短信验证码！", R.id.Password1, "1234", "请输入初始密码！",
				R.id.Password2, "12345", "请输入验证密码！", R.id.Password2, "1234", "初始密码与验证密码不符！",
				R.id.Password1, "12345", "密码至少5位");
		type(reg, R.id.Password2, "12345");
		action(reg, "注册");
		// With every field passing local checks, only the server can reject the made-up code, so
		// no helper is stored and the screen stays open.
		waitUntil(() -> "错误：验证码错误".equals(lastToast()));
		assertNull(BackendStub.helper(NEW_PHONE));
		assertFalse(reg.isFinishing());
	}

	@Test
	public void closedRegisterScreenStopsFillingInTheCode() throws Exception {
		InterceptSmsReciever.VerifyCode = null;
		// Runs the whole lifecycle through destroy, then sets the static code as if an SMS had
		// arrived.
		ActivityController<RegisterActivity> reg = Robolectric.buildActivity(RegisterActivity.class).setup();
		EditText code = (EditText) reg.get().findViewById(R.id.CheckNumber);
		reg.pause().stop().destroy();
		InterceptSmsReciever.VerifyCode = "246810";
		try {
			// The pause and one idle pass let any leftover work run; the destroyed screen's field
			// must stay empty.
			Thread.sleep(1500);
			waitUntil(() -> true);
			assertEquals("", code.getText().toString());
		} finally {
			// Cleared in finally so that the static code cannot reach later tests.
			InterceptSmsReciever.VerifyCode = null;
		}
	}

	@Test
	public void resetPasswordThenNewPasswordLogsIn() throws Exception {
		ChangePasswordActivity change = start(ChangePasswordActivity.class, clickAndGetIntent(R.id.forgatepwd));
		type(change, R.id.PhoneNumber, PHONE);
		change.findViewById(R.id.getCheckNumber).performClick();
		waitUntil(() -> "验证短信已发送，请注意查收！".equals(lastToast()));
		// Here the code is typed straight from BackendStub instead of arriving by SMS.
		type(change, R.id.CheckNumber, BackendStub.lastCode(PHONE));
		type(change, R.id.Password1, "654321");
		type(change, R.id.Password2, "654321");
		action(change, "确定");
		waitUntil(change::isFinishing);
		assertEquals("密码修改成功，下次请使用新密码登录！", lastToast());
		// BackendStub must now hold the new password.
		assertEquals("654321", BackendStub.helper(PHONE).getString("Pass"));
		assertEquals(MainActivity.class.getName(), opened(logIn(PHONE, "654321", false)).getComponent().getClassName());

		// the code text "settings" opens the developer settings instead of sending a code
		change = start(ChangePasswordActivity.class, clickAndGetIntent(R.id.forgatepwd));
		type(change, R.id.CheckNumber, "settings");
		change.findViewById(R.id.getCheckNumber).performClick();
		// No waiting here, because the settings screen starts within the click itself.
		assertEquals(DeveloperSettingActivity.class.getName(), nextStarted(change).getComponent().getClassName());
	}

	@Test
	public void resetPasswordRefusesBadPhoneEachEmptyFieldAndWrongCode() throws Exception {
		ChangePasswordActivity change = start(ChangePasswordActivity.class, clickAndGetIntent(R.id.forgatepwd));
		// Ten digits, one short of the eleven a phone number needs.
		type(change, R.id.PhoneNumber, "1380000000");
		change.findViewById(R.id.getCheckNumber).performClick();
		assertEquals("请输入正确的手机号码！", lastToast());
		type(change, R.id.PhoneNumber, "");
		// The last round gives 654321 against 654320, which is the mismatch; after that the pair
		// matches and only the code is wrong.
		refusedInOrder(change, "确定", R.id.PhoneNumber, PHONE, "请输入帮扶人手机号码！", R.id.CheckNumber, "111111", "请输入短信验证码！",
				R.id.Password1, "654321", "请输入新密码！", R.id.Password2, "654320", "请输入验证密码！",
				R.id.Password2, "654321", "密码与验证密码不符！");
		action(change, "确定");
		waitUntil(() -> "错误：验证码错误".equals(lastToast()));
		// The stored password stays the old one after the refused reset.
		assertEquals(PASSWORD, BackendStub.helper(PHONE).getString("Pass"));
		assertFalse(change.isFinishing());
	}

	@Test
	public void developerSettingsSetAppendPortAndReset() {
		// The finally block restores the host, because HostConfig and its stored preference
		// outlive the test.
		try {
			DeveloperSettingActivity dev = start(DeveloperSettingActivity.class, new Intent(app, DeveloperSettingActivity.class));
			assertEquals(DEFAULT_HOST, text(dev, R.id.host_edit));
			type(dev, R.id.host_edit, "http://test.host.example/App/");
			assertEquals("修改成功", toastOf(dev.findViewById(R.id.submit_host)));
			assertEquals("http://test.host.example/App/", HostConfig.getHost());
			// The new host is kept both in HostConfig and under the preference key, and a reopened
			// screen shows it.
			assertEquals("http://test.host.example/App/", PrefsHelper.getString(app, "report.host_store_url", ""));
			dev = start(DeveloperSettingActivity.class, new Intent(app, DeveloperSettingActivity.class));
			assertEquals("http://test.host.example/App/", text(dev, R.id.host_edit));

			// Text that starts with a colon is appended to the default host as a port, not to the
			// current host, which gives DEFAULT_HOST + ":8080".
			type(dev, R.id.host_edit, ":8080");
			assertEquals("修改成功", toastOf(dev.findViewById(R.id.submit_host)));
			assertEquals(DEFAULT_HOST + ":8080", HostConfig.getHost());

			assertEquals("修改成功", toastOf(dev.findViewById(R.id.reset_host)));
			assertEquals(DEFAULT_HOST, HostConfig.getHost());
			// Passing null as the default shows that the reset stores an empty string rather than
			// removing the key.
			assertEquals("", PrefsHelper.getString(app, "report.host_store_url", null));
		} finally {
			HostConfig.resetHost();
		}
	}

	@Test
	public void updateDownloadsWithProgressAndInstallsOnlyMatchingPackage() throws Exception {
		// The bytes are not a real package; only the signatures set on the package manager decide
		// whether it is installed.
		byte[] file = "not the app".getBytes(StandardCharsets.UTF_8);
		BackendStub.setUpdate("{\"version\":\"2\",\"content\":\"修复了若干问题\",\"url\":\"http://www.host.example/download/fp917.apk\","
				+ "\"name\":\"fp917.apk\"}", file);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File apk = new File(Environment.getExternalStorageDirectory() + "/download/fp917.apk");
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		// The installed app gets one signature and the archive at the download path another, so
		// the first update must be refused.
		pm.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { new Signature("0a0b0c") };
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = new Signature[] { new Signature("0d0e0f") };
		pm.setPackageArchiveInfo(apk.getPath(), archive);

		// another signer: downloaded, then deleted and not installed
		LoginActivity login = update();
		// A download signed by another key is deleted, and nothing starts.
		assertFalse(apk.exists());
		assertNull(shadowOf(login).peekNextStartedActivity());

		// the app's own signer: installed
		archive.signatures = new Signature[] { new Signature("0a0b0c") };
		login = update();
		assertTrue(apk.exists());
		assertEquals("not the app", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
		Intent install = nextStarted(login);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Installation goes through an ACTION_VIEW intent on a file URI of the downloaded path.
		assertEquals("file://" + apk, install.getDataString());

		// a download sent without its length is written whole too
		apk.delete();
		// With chunked encoding the length is unknown, so update(false) skips the check that
		// progress reaches 100.
		BackendStub.setEncoding("chunked");
		login = update(false);
		assertEquals("not the app", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
		assertEquals(Intent.ACTION_VIEW, nextStarted(login).getAction());
	}

	private LoginActivity update() {
		return update(true);
	}

	/** Starts the login screen, waits for the update dialog, presses update and waits for the download,
	 * whose progress ends at 100 when its length is known. */
	private LoginActivity update(boolean knownLength) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The update prompt appears once the login screen's version check gets its answer; its
		// message is the update's content text.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("修复了若干问题", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button replaces the prompt with a download dialog holding the progress bar,
		// and that dialog is awaited until it closes.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
		AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
		ProgressBar bar = (ProgressBar) download.findViewById(R.id.update_progress);
		waitUntil(() -> !download.isShowing());
		if (knownLength) assertEquals(100, bar.getProgress());
		// Reset so that the next call waits for its own new dialog and not this one.
		ShadowAlertDialog.reset();
		return login;
	}

	private LoginActivity logIn(String name, String password, boolean autoLogin) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.email, name);
		type(login, R.id.password, password);
		((CheckBox) login.findViewById(R.id.autologin)).setChecked(autoLogin);
		login.findViewById(R.id.email_sign_in_button).performClick();
		return login;
	}

	/** The screen that the activity opened, once its task has finished. */
	private static Intent opened(Activity activity) {
		// Waits first, because the start comes only after the task finishes; nextStarted then
		// consumes the intent.
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return nextStarted(activity);
	}

	/** Clicks a view of the login screen and returns the intent that it starts. */
	private Intent clickAndGetIntent(int id) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(id).performClick();
		return nextStarted(login);
	}

	/** Clicks the button and returns the one toast that the click shows. */
	private static String toastOf(View button) {
		// Comparing counts before and after makes sure exactly one new toast appeared, so an older
		// toast cannot be mistaken for it.
		int shown = ShadowToast.shownToastCount();
		button.performClick();
		assertEquals(shown + 1, ShadowToast.shownToastCount());
		return lastToast();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String error(Activity a, int id) {
		// Returns null when the field has no error, so tests can assert that none is shown.
		CharSequence e = ((TextView) a.findViewById(id)).getError();
		return e == null ? null : e.toString();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks the title bar's action with that text. */
	private static void action(Activity a, String label) {
		ArrayList<View> found = new ArrayList<>();
		// FIND_VIEWS_WITH_TEXT also matches text that merely contains the label, so only exact
		// matches are clicked.
		a.findViewById(R.id.title_bar).findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) if (label.equals(((TextView) v).getText().toString())) v.performClick();
	}

	/** For each (field, value, message): the action is refused with the message, then the field gets the value. */
	private static void refusedInOrder(Activity a, String label, Object... fieldValueMessage) {
		for (int i = 0; i < fieldValueMessage.length; i += 3) {
			action(a, label);
			// The toast is checked before typing, so each message reflects the state left by the
			// previous triple.
			assertEquals(fieldValueMessage[i + 2], lastToast());
			type(a, (Integer) fieldValueMessage[i], (String) fieldValueMessage[i + 1]);
		}
	}

	/** An SMS-DELIVER PDU (3GPP TS 23.040) from that sender with a UCS-2 body, as the radio hands it over. */
	private static byte[] smsPdu(String sender, String body) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0); // no service centre address
		pdu.write(0x04); // SMS-DELIVER, no more messages
		// The address length counts digits, not bytes.
		pdu.write(sender.length());
		pdu.write(0x81);
		// Packs two digits per byte with each pair swapped, padding an odd count with F:
		// "10690000" gives 0x01, 0x96, 0x00, 0x00.
		String digits = sender.length() % 2 == 0 ? sender : sender + "F";
		for (int i = 0; i < digits.length(); i += 2)
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		pdu.write(0); // protocol id
		pdu.write(0x08); // UCS-2
		pdu.writeBytes(new byte[] { 0x52, 0x10, 0x01, 0x21, 0x43, 0x00, 0x00 }); // time stamp
		// The UCS-2 body is big-endian UTF-16, and the length byte counts octets, two per
		// character here.
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(text.length);
		pdu.writeBytes(text);
		return pdu.toByteArray();
	}
}
