/*
 * Checks the profile editor, which shows the helper's work unit (department) and duties (business)
 * and saves them through the backend. open logs in, starts the activity and keeps its loading
 * dialog in a field. Tests use that field to wait for the load to end, and later to prove that no
 * newer dialog appeared. Changes are checked both on screen and in BackendStub's stored helper
 * record for PHONE. One case stops the backend to force the failure toast.
 */
package cn.fp917.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.BackendStub;

/** The helper's work unit and duties load, save and ask before changes are left. */
public class ChangeProfileTest extends AppTestBase {
	/**
	 * The dialog shown while the profile loads. open sets it, and
	 * withoutChangeSaveStaysOffAndBackLeaves compares against it to prove Back raised no confirm
	 * dialog.
	 */
	private Dialog loading;

	/** Opened from the main menu with a plain intent; waits until the profile is shown. */
	private ChangeProfileActivity open() {
		login();
		ChangeProfileActivity page = start(ChangeProfileActivity.class, new Intent(app, ChangeProfileActivity.class));
		// Read right after start, so it is the loading dialog and not one the test raises later.
		loading = ShadowDialog.getLatestDialog();
		waitUntil(() -> !loading.isShowing());
		return page;
	}

	private static EditText field(ChangeProfileActivity page, int id) {
		return (EditText) page.findViewById(id);
	}

	@Test
	public void changedWorkUnitIsSavedAndLoadedAgain() throws Exception {
		ChangeProfileActivity page = open();
		// The work unit shows as text, while duties shows only as a hint. Submit stays disabled
		// until a field differs from the loaded values.
		assertEquals("渭滨区扶贫办", text(page.getWindow().getDecorView(), R.id.department));
		assertEquals("科员", field(page, R.id.business).getHint().toString());
		assertFalse(page.findViewById(R.id.profile_submit).isEnabled());

		field(page, R.id.department).setText("金台区扶贫办");
		assertTrue(page.findViewById(R.id.profile_submit).isEnabled());
		page.findViewById(R.id.profile_submit).performClick();
		// The activity finishes only after the save request returns, so the toast and the stored
		// record are checked after that. Duties stays unchanged because its field was never
		// edited.
		waitUntil(page::isFinishing);
		assertEquals("修改成功", lastToast());
		JSONObject me = BackendStub.helper(PHONE);
		assertEquals("金台区扶贫办", me.getString("WorkUnit"));
		assertEquals("科员", me.getString("Duties"));

		// Reopening loads from the backend again, which proves the saved unit round-trips.
		page = open();
		assertEquals("金台区扶贫办", text(page.getWindow().getDecorView(), R.id.department));
		assertEquals("科员", field(page, R.id.business).getHint().toString());
	}

	@Test
	public void aSaveThatCannotReachTheServerSaysItFailed() {
		ChangeProfileActivity page = open();
		field(page, R.id.business).setText("副科长");
		// With the backend stopped, the save fails: the failure toast ends in a newline and the
		// activity stays open. The finally restarts the backend so later tests find it running.
		BackendStub.stop();
		try {
			page.findViewById(R.id.profile_submit).performClick();
			waitUntil(() -> "修改失败\n".equals(lastToast()));
			assertFalse(page.isFinishing());
		} finally {
			BackendStub.start();
		}
	}

	@Test
	public void withoutChangeSaveStaysOffAndBackLeaves() {
		ChangeProfileActivity page = open();
		// Tapping duties moves the old value from one field to the other; neither is a change.
		field(page, R.id.business).requestFocus();
		assertEquals("", text(page.getWindow().getDecorView(), R.id.department));
		assertEquals("科员", text(page.getWindow().getDecorView(), R.id.business));
		// A field emptied by the focus move does not count as a change, so submit stays off in
		// both focus states.
		assertFalse(page.findViewById(R.id.profile_submit).isEnabled());
		field(page, R.id.department).requestFocus();
		assertEquals("渭滨区扶贫办", text(page.getWindow().getDecorView(), R.id.department));
		assertEquals("", text(page.getWindow().getDecorView(), R.id.business));
		assertFalse(page.findViewById(R.id.profile_submit).isEnabled());
		// With no change, Back finishes at once. The latest dialog is still the loading one, which
		// shows no confirm prompt was created.
		page.onBackPressed();
		assertTrue(page.isFinishing());
		assertEquals(loading, ShadowDialog.getLatestDialog());
	}

	@Test
	public void backWithChangeAsksFirst() throws Exception {
		ChangeProfileActivity page = open();
		field(page, R.id.business).setText("副科长");
		// With an edit pending, Back asks whether to discard it. The negative button closes the
		// prompt and keeps the page. The positive button leaves without saving, as the unchanged
		// Duties in the backend confirms.
		page.onBackPressed();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("信息已修改，是否放弃修改？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Copied into an effectively final local so the lambda can read it while ask is reassigned
		// below.
		AlertDialog save = ask;
		waitUntil(() -> !save.isShowing());
		assertFalse(page.isFinishing());

		page.onBackPressed();
		ask = (AlertDialog) ShadowDialog.getLatestDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(page::isFinishing);
		assertEquals("科员", BackendStub.helper(PHONE).getString("Duties"));
	}
}
