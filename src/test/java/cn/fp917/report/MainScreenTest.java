/*
 * Exercises the main screen's three tabs, its options menu, Back handling, and the lists each tab
 * fills from BackendStub. openMain waits for the push device id before logging in. list selects a
 * tab, waits until that tab's fragment has a list with an adapter, then drains AsyncTask's serial
 * executor and the main looper so the rows are bound. Several tests change backend state through
 * the screens (likes, approval counts) and read it back through BackendStub lists. The policy
 * tests follow a category tap into PolicyListActivity and on to its original-text link.
 */
package cn.fp917.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import cn.fp917.adapter.ReportItem;
import cn.fp917.common.ApiClient;
import cn.fp917.fragment.main_PhListFragment;
import cn.fp917.fragment.main_PolicyCateFragment;
import cn.fp917.fragment.main_diarylistFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Test;

import stub.backend.BackendStub;

public class MainScreenTest extends AppTestBase {
	/** Logs in and opens the main screen as LoginActivity.goToMain does, once the push id is there. */
	private MainActivity openMain() {
		// The push id must exist before login.
		// mainScreenKeepsTabsAndPagerInStepPostsDeviceIdAndWarnsOnBack later expects the main
		// screen to post this same id as the helper's DeviceId.
		waitUntil(() -> app.getPushDeviceId() != null);
		login();
		return start(MainActivity.class, new Intent(app, MainActivity.class));
	}

	/** The page's list once its task has filled it, laid out so its rows exist. */
	private static ListView list(MainActivity main, int tab, Class<? extends Fragment> page, int listId) {
		// Selecting the action bar tab moves the pager to that fragment. pageList returns null
		// until the fragment's view exists and its list has an adapter, so the wait covers both.
		main.getSupportActionBar().setSelectedNavigationItem(tab);
		waitUntil(() -> pageList(main, page, listId) != null);
		// let the tasks started so far (the diary page starts two) finish and show their rows
		AtomicBoolean done = new AtomicBoolean();
		// A no-op queued on the serial executor runs only after every task queued before it. When
		// done flips, the earlier loads have finished their background work, and idling the looper
		// then runs their result callbacks on the main thread.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		waitUntil(done::get);
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = pageList(main, page, listId);
		// populateItems lays out the rows so that getChildAt returns real views.
		shadowOf(lv).populateItems();
		return lv;
	}

	private static ListView pageList(MainActivity main, Class<? extends Fragment> page, int listId) {
		// Matches the exact class, not subclasses, and skips fragments without a view. A matching
		// fragment whose list has no adapter yet also gives null, so callers keep waiting.
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f.getClass() == page && f.getView() != null) {
				ListView lv = (ListView) f.getView().findViewById(listId);
				if (lv.getAdapter() != null) return lv;
			}
		return null;
	}

	@Test
	public void mainScreenKeepsTabsAndPagerInStepPostsDeviceIdAndWarnsOnBack() {
		MainActivity main = openMain();
		ActionBar bar = main.getSupportActionBar();
		ViewPager pager = (ViewPager) main.findViewById(R.id.container);
		// Tabs and pager are linked both ways: choosing tab 2 moves the pager to page 2, and
		// moving the pager to page 1 selects tab 1.
		assertEquals(3, bar.getTabCount());
		assertEquals("帮扶对象", bar.getTabAt(0).getText());
		assertEquals("帮扶日志", bar.getTabAt(1).getText());
		assertEquals("政策发布", bar.getTabAt(2).getText());
		bar.selectTab(bar.getTabAt(2));
		assertEquals(2, pager.getCurrentItem());
		pager.setCurrentItem(1);
		assertEquals(1, bar.getSelectedNavigationIndex());

		// The device id is posted asynchronously after login, so the test waits until the helper's
		// stored DeviceId matches the app's push id.
		waitUntil(() -> app.getPushDeviceId().equals(BackendStub.helper(PHONE).optString("DeviceId")));

		// A single Back press (down, then up) only shows the press-again toast and leaves the
		// activity running.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", lastToast());
		assertFalse(main.isFinishing());
	}

	@Test
	public void optionsMenuOpensItsScreens() {
		MainActivity main = openMain();
		shadowOf(main).clickMenuItem(R.id.action_help);
		Intent help = nextStarted(main);
		assertEquals(BrowserActivity.class.getName(), help.getComponent().getClassName());
		// Help passes the helpUrl resource unchanged. Feedback appends the current token as a
		// query parameter, so its URL depends on the login.
		assertEquals(main.getString(R.string.helpUrl), help.getStringExtra("Url"));
		shadowOf(main).clickMenuItem(R.id.action_feedback);
		assertEquals(main.getString(R.string.feedBackUrl) + "?token=" + ApiClient.getToken(),
				nextStarted(main).getStringExtra("Url"));
		shadowOf(main).clickMenuItem(R.id.action_about);
		assertEquals(BrowserActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		// Parallel arrays: each menu item at index i must start the activity class at the same
		// index.
		int[] items = { R.id.action_ChangePassword, R.id.action_ChangeProfile, R.id.action_informationLog };
		Class<?>[] screens = { ChangePasswordActivity.class, ChangeProfileActivity.class, InformationLogActivity.class };
		for (int i = 0; i < items.length; i++) {
			shadowOf(main).clickMenuItem(items[i]);
			assertEquals(screens[i].getName(), nextStarted(main).getComponent().getClassName());
		}
	}

	@Test
	public void householdTabListsTheHelpersHouseholdsAndOpensOne() {
		MainActivity main = openMain();
		ListView lv = list(main, 0, main_PhListFragment.class, R.id.lv1);
		// PHONE has two households in the backend data, so the info text stays hidden. Clicking
		// position 1 passes that row's map as the serializable Data extra, with PhId as a string.
		assertEquals(2, lv.getAdapter().getCount());
		View row = lv.getChildAt(0);
		assertEquals("李德福", text(row, R.id.phItemTitle));
		assertEquals("13900000011", text(row, R.id.phItemText));
		assertEquals("一般贫困户", text(row, R.id.At_1_4));
		assertEquals("龙山村", text(row, R.id.Village));
		assertEquals(View.GONE, ((View) lv.getParent()).findViewById(R.id.info).getVisibility());
		shadowOf(lv).performItemClick(1);
		Intent ph = nextStarted(main);
		assertEquals(PhActivity.class.getName(), ph.getComponent().getClassName());
		HashMap<?, ?> data = (HashMap<?, ?>) ph.getSerializableExtra("Data");
		assertEquals("102", data.get("PhId"));
		assertEquals("赵长顺", data.get("PhName"));
	}

	@Test
	public void householdTabShowsTheInfoTextWhenThereAreNone() throws Exception {
		// A helper without households, registered through the app's client.
		String phone = "13800000009";
		// Registration needs the check code the backend last issued for this phone, so
		// getCheckNumber has to run first.
		ApiClient.getCheckNumber(phone);
		assertTrue(ApiClient.registerHelper("610302", "610302001", "孙明", "单位", "科员", phone, "654321",
				BackendStub.lastCode(phone), "x").getBoolean("State"));
		waitUntil(() -> app.getPushDeviceId() != null);
		assertTrue(ApiClient.login(phone, "654321"));
		// Started directly rather than through openMain, because the login here is for the new
		// phone, not PHONE.
		MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
		ListView lv = list(main, 0, main_PhListFragment.class, R.id.lv1);
		// An empty list shows the info view in place of rows.
		assertEquals(0, lv.getAdapter().getCount());
		assertEquals(View.VISIBLE, ((View) lv.getParent()).findViewById(R.id.info).getVisibility());
	}

	@Test
	public void diaryTabListsAllDiariesAndFiltersByDistrict() {
		MainActivity main = openMain();
		ListView lv = list(main, 1, main_diarylistFragment.class, R.id.lvDiaryList);
		// All three diaries are listed. Spinner position 2 filters to one district, and position 0
		// removes the filter. Each selection reloads asynchronously, so the counts are waited for,
		// and populateItems rebinds the rows after the reload.
		assertEquals(3, lv.getAdapter().getCount());
		View root = (View) lv.getParent();
		Spinner spinner = (Spinner) root.findViewById(R.id.spinner_dairy);
		spinner.setSelection(2); // 金台
		waitUntil(() -> ((ListView) root.findViewById(R.id.lvDiaryList)).getAdapter().getCount() == 1);
		shadowOf(lv).populateItems();
		assertEquals("刘志强", text(lv.getChildAt(0), R.id.Author));
		spinner.setSelection(0); // 不限
		waitUntil(() -> ((ListView) root.findViewById(R.id.lvDiaryList)).getAdapter().getCount() == 3);
	}

	@Test
	public void likeBoxShowsAndSendsCountPlusOneAndUntickingTheOriginal() {
		MainActivity main = openMain();
		ListView lv = list(main, 1, main_diarylistFragment.class, R.id.lvDiaryList);
		// The third row is diary 1, with an approval count of two. Ticking shows 3 at once and
		// sends 3 to the backend; unticking shows and sends 2 again. Afterwards the likes list
		// holds two entries.
		View row = lv.getChildAt(2); // diary 1, liked twice
		assertEquals("王建国", text(row, R.id.Author));
		assertEquals("2", text(row, R.id.zan_total));
		((CheckBox) row.findViewById(R.id.zan_img)).performClick();
		assertEquals("3", text(row, R.id.zan_total));
		waitUntil(() -> approval(1) == 3);
		((CheckBox) row.findViewById(R.id.zan_img)).performClick();
		assertEquals("2", text(row, R.id.zan_total));
		waitUntil(() -> approval(1) == 2);
		assertEquals(2, BackendStub.list("likes").length());

		// a liked row recycled for another diary shows and sends that diary's own state
		((CheckBox) row.findViewById(R.id.zan_img)).performClick();
		// The row is ticked again, then reused for position 0. The adapter must rebind both the
		// box and the count from item 0 rather than keep the tick. Tapping it sends that item's
		// count plus one. Rebinding position 2 with a fresh view still shows diary 1 ticked at 3.
		ReportItem first = (ReportItem) lv.getAdapter().getItem(0);
		View other = lv.getAdapter().getView(0, row, lv);
		assertFalse(((CheckBox) other.findViewById(R.id.zan_img)).isChecked());
		assertEquals("" + first.getApproval(), text(other, R.id.zan_total));
		((CheckBox) other.findViewById(R.id.zan_img)).performClick();
		waitUntil(() -> approval(first.getId()) == first.getApproval() + 1);
		row = lv.getAdapter().getView(2, null, lv);
		assertTrue(((CheckBox) row.findViewById(R.id.zan_img)).isChecked());
		assertEquals("3", text(row, R.id.zan_total));
	}

	/**
	 * Reads a diary's Approval from the backend list by ID, or returns -1 when no diary has that
	 * ID. The list is fetched again on each iteration.
	 */
	private static int approval(int diaryId) {
		for (int i = 0; i < BackendStub.list("diaries").length(); i++) {
			JSONObject d = BackendStub.list("diaries").optJSONObject(i);
			if (d.optInt("ID") == diaryId) return d.optInt("Approval");
		}
		return -1;
	}

	@Test
	public void policyTabNumbersCategoriesAndOpensQuestionsAndPage() {
		MainActivity main = openMain();
		ListView lv = list(main, 2, main_PolicyCateFragment.class, R.id.lv1);
		// The 14 categories are numbered from 1 in their No field. Tapping position 2 opens
		// PolicyListActivity for category 3, whose original-text link is policyUrl plus 3.html.
		assertEquals(14, lv.getAdapter().getCount());
		for (int i = 0; i < 14; i++)
			assertEquals(String.valueOf(i + 1), text(lv.getAdapter().getView(i, null, lv), R.id.No));
		assertEquals("易地搬迁", text(lv.getChildAt(2), R.id.Name));
		shadowOf(lv).performItemClick(2);
		PolicyListActivity policies = openPolicies(main);
		assertEquals("搬迁建房补助多少？", text(((ListView) policies.findViewById(R.id.lv1)).getChildAt(0), R.id.Question));
		assertEquals("按人口给予建房补助。", text(((ListView) policies.findViewById(R.id.lv1)).getChildAt(0), R.id.Answer));
		assertEquals(main.getString(R.string.policyUrl) + "3.html", clickOriginal(policies).getDataString());
	}

	@Test
	public void policyTwelveOpensTheNoPage() {
		MainActivity main = openMain();
		ListView lv = list(main, 2, main_PolicyCateFragment.class, R.id.lv1);
		// Position 11 is category 12, whose original-text link is policyUrl plus no.html instead
		// of 12.html.
		shadowOf(lv).performItemClick(11);
		PolicyListActivity policies = openPolicies(main);
		assertEquals(main.getString(R.string.policyUrl) + "no.html", clickOriginal(policies).getDataString());
	}

	private static PolicyListActivity openPolicies(MainActivity main) {
		// Starts the intent the category tap produced, waits for the adapter, then lays out the
		// rows so getChildAt works.
		PolicyListActivity policies = start(PolicyListActivity.class, nextStarted(main));
		ListView lv = (ListView) policies.findViewById(R.id.lv1);
		waitUntil(() -> lv.getAdapter() != null);
		shadowOf(lv).populateItems();
		return policies;
	}

	private static Intent clickOriginal(PolicyListActivity policies) {
		ArrayList<View> found = new ArrayList<>();
		// Finds the link by its visible text and uses the first match. The intent it starts must
		// be ACTION_VIEW.
		policies.getWindow().getDecorView().findViewsWithText(found, "政策原文", View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		Intent view = nextStarted(policies);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		return view;
	}
}
