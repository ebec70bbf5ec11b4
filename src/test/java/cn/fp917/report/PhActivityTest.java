/*
 * Covers the household screen reached from the household list tab, its five tabs, and creating a
 * diary through CreateDiaryActivity. openHousehold hosts main_PhListFragment in a plain
 * FragmentActivity, taps the row with the wanted PhId and starts PhActivity with the resulting
 * intent. page selects a tab and returns the matching fragment's view. pullDown builds the touch
 * input for pull-to-refresh, and later advances the main looper's clock so delayed refresh endings
 * and animations run. Writes go to BackendStub's plans and diaries lists, which the tests read
 * back; two tests stop the backend inside try/finally.
 */
package cn.fp917.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import cn.fp917.common.ApiClient;
import cn.fp917.fragment.PhBaseInfoFragment;
import cn.fp917.fragment.PhHelpDiaryFragment;
import cn.fp917.fragment.PhHelpPlanFragment;
import cn.fp917.fragment.PhImgGridFragment;
import cn.fp917.fragment.main_PhListFragment;

import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

import stub.backend.BackendStub;

/** The household screen (base info, help plan, help diary) and the new diary. */
public class PhActivityTest extends AppTestBase {

	/**
	 * Logs in and taps the household in the household list tab (main_PhListFragment), as the user does;
	 * the tab is hosted alone.
	 */
	private PhActivity openHousehold(String phId) {
		login();
		FragmentActivity host = start(FragmentActivity.class, new Intent());
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new main_PhListFragment()).commitNow();
		ListView list = (ListView) host.findViewById(R.id.lv1);
		// Waits until both of PHONE's households are listed; the loop below then finds the
		// position whose PhId matches.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		int pos = 0;
		while (!phId.equals(((Map<?, ?>) list.getAdapter().getItem(pos)).get("PhId"))) pos++;
		// Clicks through the list itself, so the fragment's item listener builds the PhActivity
		// intent.
		list.performItemClick(list.getChildAt(pos), pos, pos);
		Intent intent = nextStarted(host);
		assertEquals(PhActivity.class.getName(), intent.getComponent().getClassName());
		return start(PhActivity.class, intent);
	}

	private static View page(PhActivity ph, int tab, Class<? extends Fragment> type) {
		ph.getSupportActionBar().getTabAt(tab).select();
		// Idling the looper lets the tab change attach the fragment before the search. The first
		// fragment of the requested type is returned.
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : ph.getSupportFragmentManager().getFragments())
			if (type.isInstance(f)) return f.getView();
		throw new AssertionError(type.getSimpleName() + " not shown");
	}

	/** Lets the main looper's clock run on, for the delayed messages and animations. */
	private static void later() {
		// Runs every main-looper task that falls due within the next second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Pulls the list down by 300 px, as a finger does. */
	private static void pullDown(View layout) {
		long t = SystemClock.uptimeMillis();
		// Five events 20 ms apart at x 50: down at y 10, moves to 40, 200 and 310, then up at 310,
		// for a 300 px pull.
		float[] ys = { 10, 40, 200, 310, 310 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], 50, ys[i], 0);
			layout.dispatchTouchEvent(e);
			// Each event is recycled after dispatch, because obtain takes it from a shared pool.
			e.recycle();
		}
	}

	@Test
	public void householdScreenShowsBaseInfoAndCalls() throws Exception {
		PhActivity ph = openHousehold("101");
		ActionBar bar = ph.getSupportActionBar();
		ViewPager pager = (ViewPager) ph.findViewById(R.id.container);
		String[] titles = { "基本信息", "照片信息", "帮扶举措", "帮扶计划", "帮扶日志" };
		// The five tabs are linked to the pager both ways. Tab 0 is reselected and the looper
		// idled before the menu checks.
		assertEquals(5, bar.getTabCount());
		for (int i = 0; i < 5; i++) assertEquals(titles[i], bar.getTabAt(i).getText());
		bar.getTabAt(3).select();
		assertEquals(3, pager.getCurrentItem());
		pager.setCurrentItem(1);
		assertEquals(1, bar.getSelectedNavigationIndex());
		bar.getTabAt(0).select();
		shadowOf(Looper.getMainLooper()).idle();

		// Inflating the menu into a RoboMenu gives six items. Clicking help opens BrowserActivity
		// at helpUrl.
		Menu menu = new RoboMenu(ph);
		assertTrue(ph.onCreateOptionsMenu(menu));
		assertEquals(6, menu.size());
		assertTrue(shadowOf(ph).clickMenuItem(R.id.action_help));
		Intent help = nextStarted(ph);
		assertEquals(BrowserActivity.class.getName(), help.getComponent().getClassName());
		assertEquals(ph.getString(R.string.helpUrl), help.getStringExtra("Url"));

		View base = page(ph, 0, PhBaseInfoFragment.class);
		assertEquals("李德福", text(base, R.id.phName));
		assertEquals("13900000011", text(base, R.id.PhPhone));
		assertEquals("4", text(base, R.id.Si_1_3));
		assertEquals("一般贫困户", text(base, R.id.At_1_4));
		assertEquals("因病", text(base, R.id.Re_1_5));
		assertEquals("2017", text(base, R.id.Yu_1_6));
		// The income figures arrive after the name fields, so the test waits for one of them
		// before reading the rest. Family members come from their own adapter; its second row is
		// the spouse.
		waitUntil(() -> text(base, R.id.A33_1_5).equals("800"));
		assertEquals("9600", text(base, R.id.A17_1_1));
		assertEquals("5200", text(base, R.id.A27_1_2));
		assertEquals("2400", text(base, R.id.A28_1_3));
		assertEquals("1200", text(base, R.id.A34_1_4));
		ListView family = (ListView) base.findViewById(R.id.phfamilylist);
		waitUntil(() -> family.getAdapter() != null);
		assertEquals(2, family.getAdapter().getCount());
		assertEquals("配偶", text(family.getAdapter().getView(1, null, family), R.id.Re_1_2));

		// The call button dials the household; a second tap at once is ignored (ClickThrottle reads the wall clock).
		tapThrottled(base.findViewById(R.id.Call));
		// The throttled tap must give a direct ACTION_CALL to the household's number. An immediate
		// second click starts nothing.
		Intent call = nextStarted(ph);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000011", call.getDataString());
		base.findViewById(R.id.Call).performClick();
		assertNull(nextStarted(ph));
	}

	@Test
	public void signAndIncomeDetailsOnlyForWeibinDistrict() {
		PhActivity ph = openHousehold("101");
		View base = page(ph, 0, PhBaseInfoFragment.class);
		// Household 101 is in the district that gets the sign link and income details. Sign opens
		// SignDetailsActivity with home and phid extras. The income label is indented and opens
		// the browser at szInfoUrl with bid and token appended.
		View sign = base.findViewById(R.id.sign);
		assertEquals(View.VISIBLE, sign.getVisibility());
		sign.performClick();
		Intent intent = nextStarted(ph);
		assertEquals(SignDetailsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("渭滨区", intent.getStringExtra("home"));
		assertEquals("101", intent.getStringExtra("phid"));
		assertEquals("   收支详情", text(base, R.id.szInfo));
		base.findViewById(R.id.szInfo).performClick();
		intent = nextStarted(ph);
		assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(ph.getString(R.string.szInfoUrl) + "&bid=101&token=" + ApiClient.getToken(),
				intent.getExtras().get("Url").toString());

		// Household 102 is in another district: sign is gone, the label has no indent, and tapping
		// it starts nothing.
		PhActivity other = openHousehold("102");
		View base2 = page(other, 0, PhBaseInfoFragment.class);
		assertEquals(View.GONE, base2.findViewById(R.id.sign).getVisibility());
		assertEquals("收支详情", text(base2, R.id.szInfo));
		base2.findViewById(R.id.szInfo).performClick();
		assertNull(nextStarted(other));
	}

	@Test
	public void helpPlanLoadsEditsCancelsAndSaves() throws Exception {
		View plan = page(openHousehold("101"), 3, PhHelpPlanFragment.class);
		EditText content = (EditText) plan.findViewById(R.id.PhHelpPlanContent);
		View edit = plan.findViewById(R.id.PhHelpPlanEdit), save = plan.findViewById(R.id.PhHelpPlanSave),
				cancel = plan.findViewById(R.id.Cancel);
		// No plan stored yet: the load fails and the screen shows 无... with plan id 0.
		waitUntil(() -> text(plan, R.id.PhHelpPlanID).equals("0"));
		assertEquals("无...", content.getText().toString());
		assertFalse(content.isEnabled());

		// Edit enables the content field and swaps the edit button for save and cancel; cancel
		// reverses every one of these changes.
		edit.performClick();
		assertTrue(content.isEnabled());
		assertEquals(View.VISIBLE, save.getVisibility());
		assertEquals(View.VISIBLE, cancel.getVisibility());
		assertEquals(View.GONE, edit.getVisibility());
		cancel.performClick();
		assertFalse(content.isEnabled());
		assertEquals(View.GONE, save.getVisibility());
		assertEquals(View.GONE, cancel.getVisibility());
		assertEquals(View.VISIBLE, edit.getVisibility());

		// Saving shows the toast and leaves edit mode. The plan is stored as the first plans
		// entry, with the household id as a string.
		edit.performClick();
		content.setText("帮助联系医疗救助");
		save.performClick();
		waitUntil(() -> "保存成功！".equals(lastToast()));
		assertFalse(content.isEnabled());
		assertEquals(View.VISIBLE, edit.getVisibility());
		assertEquals(View.GONE, save.getVisibility());
		JSONObject stored = BackendStub.list("plans").getJSONObject(0);
		assertEquals("101", stored.getString("PhId"));
		assertEquals("帮助联系医疗救助", stored.getString("Content"));

		// A fresh screen must load the saved plan, showing its backend ID in place of 0.
		View again = page(openHousehold("101"), 3, PhHelpPlanFragment.class);
		waitUntil(() -> text(again, R.id.PhHelpPlanID).equals(stored.optString("ID")));
		assertEquals("帮助联系医疗救助", text(again, R.id.PhHelpPlanContent));
	}

	/**
	 * Collects each adapter item's RContent in list order.
	 */
	private static ArrayList<String> contents(ListView list) {
		ArrayList<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add((String) ((Map<?, ?>) list.getAdapter().getItem(i)).get("RContent"));
		return out;
	}

	private static View saveAction(CreateDiaryActivity create) {
		ArrayList<View> found = new ArrayList<>();
		// Searches only the title bar, so a save label elsewhere is not picked up; the first match
		// is used.
		create.findViewById(R.id.title_bar).findViewsWithText(found, "保存", View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	@Test
	public void helpDiaryListRefreshesAndNewDiaryIsSaved() throws Exception {
		PhActivity ph = openHousehold("101");
		View diary = page(ph, 4, PhHelpDiaryFragment.class);
		ListView list = (ListView) diary.findViewById(R.id.lvDiaryList);
		waitUntil(() -> list.getAdapter() != null);
		// A view built straight from the adapter avoids waiting for layout. The first diary's date
		// shows without zero padding.
		View item = list.getAdapter().getView(0, null, list);
		assertEquals("入户了解李德福家病情和用药。", text(item, R.id.rContent));
		assertEquals("2016-3-20", text(item, R.id.rDate));
		assertEquals("1", text(item, R.id.diaryId));
		later(); // the first load ends its (unstarted) refresh

		diary.findViewById(R.id.butNew).performClick();
		Intent intent = nextStarted(ph);
		assertEquals(CreateDiaryActivity.class.getName(), intent.getComponent().getClassName());
		CreateDiaryActivity create = start(CreateDiaryActivity.class, intent);
		((EditText) create.findViewById(R.id.PhDiaryContent)).setText("送去冬季取暖用煤。");
		View save = saveAction(create);
		save.performClick();
		// Save disables itself while the request runs. On success the activity finishes, and the
		// saved entry is the last in the diaries list, dated today in the default medium date
		// format.
		assertFalse(save.isEnabled());
		waitUntil(create::isFinishing);
		assertEquals("保存成功！", lastToast());
		JSONArray diaries = BackendStub.list("diaries");
		JSONObject saved = diaries.getJSONObject(diaries.length() - 1);
		assertEquals("101", saved.getString("PhId"));
		assertEquals("送去冬季取暖用煤。", saved.getString("RContent"));
		assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date()), saved.getString("sRDate"));

		// A pull on the list reloads it with the new diary on top and ends the refresh.
		View refresh = diary.findViewById(R.id.refresh_view);
		pullDown(refresh);
		// A positive translation shows the pull is holding the list down. It must return exactly
		// to 0 once the refresh ends.
		assertTrue(list.getTranslationY() > 0);
		waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("送去冬季取暖用煤。", contents(list).get(0));
		later();
		assertEquals(0f, list.getTranslationY(), 0f);
	}

	@Test
	public void pullsThatCannotReachTheServerEndTheirRefresh() {
		PhActivity ph = openHousehold("101");
		// The diary list and the photo grid share the refresh layout, whose first child is the
		// adapter view. With the backend stopped, each pull must still let that view slide back to
		// 0.
		for (int index : new int[] { 4, 1 }) { // the diary list, the photo grid
			View tab = page(ph, index, index == 4 ? PhHelpDiaryFragment.class : PhImgGridFragment.class);
			ViewGroup refresh = (ViewGroup) tab.findViewById(R.id.refresh_view);
			waitUntil(() -> ((AdapterView<?>) refresh.getChildAt(0)).getAdapter() != null);
			// Lets the first load's refresh end before pulling, so the translation seen afterwards
			// comes from this pull.
			later();
			BackendStub.stop();
			try {
				pullDown(refresh);
				assertTrue(refresh.getChildAt(0).getTranslationY() > 0);
				// The clock is advanced on every poll, because the return to 0 waits on delayed
				// looper messages.
				waitUntil(() -> {
					later();
					return refresh.getChildAt(0).getTranslationY() == 0f;
				});
			} finally {
				BackendStub.start();
			}
		}
	}

	@Test
	public void anOpenedDiaryShowsItsContentToEdit() {
		login();
		// Extras for an existing diary: the editor must show its content.
		Intent intent = new Intent(app, CreateDiaryActivity.class).putExtra("Id", 1).putExtra("PhId", 101)
				.putExtra("rDate", new Date()).putExtra("rContent", "入户了解李德福家病情和用药。");
		CreateDiaryActivity create = start(CreateDiaryActivity.class, intent);
		assertEquals("入户了解李德福家病情和用药。", text(create.getWindow().getDecorView(), R.id.PhDiaryContent));
	}

	@Test
	public void refusedDiaryEnablesSaveAgain() {
		login();
		// The extras PhHelpDiaryFragment puts, for a household that is not the helper's.
		Intent intent = new Intent(app, CreateDiaryActivity.class).putExtra("Id", 0).putExtra("PhId", 201)
				.putExtra("rDate", new Date()).putExtra("rContent", "");
		CreateDiaryActivity create = start(CreateDiaryActivity.class, intent);
		((EditText) create.findViewById(R.id.PhDiaryContent)).setText("入户走访。");
		View save = saveAction(create);
		save.performClick();
		// PhId 201 is not one of the helper's households, so the server refuses it. Save is
		// enabled again, the error toast shows, the activity stays open, and the backend still
		// holds three diaries.
		assertFalse(save.isEnabled());
		waitUntil(save::isEnabled);
		assertEquals("错误：无此贫困户", lastToast());
		assertFalse(create.isFinishing());
		assertEquals(3, BackendStub.list("diaries").length());
	}
}
