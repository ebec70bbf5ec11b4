/*
 * Exercises sign-in for household 101 of 渭滨区. A tap on the sign button waits for a location fix
 * set through LocationClient.setFix. A fix whose address is outside the county is refused.
 * Otherwise PoiActivity offers the fix's place names, and the chosen one goes to the stub's
 * Location call, which keeps it in "signs". PoiActivity's result is handed back by hand through
 * receiveResult, so each step needs the previous one done. The fix is cleared after every test so
 * none carries over.
 */
package cn.fp917.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import cn.fp917.adapter.StringListAdapter;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.Poi;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.BackendStub;

public class SignInTest extends AppTestBase {
	@After
	public void noFix() {
		// Clears the fix so the next test's LocationClient does not answer with this one.
		LocationClient.setFix(null);
	}

	/** Opens the screen with the extras PhBaseInfoFragment's sign button puts, for household 101 of 渭滨区. */
	private SignDetailsActivity open() {
		login();
		SignDetailsActivity sign = start(SignDetailsActivity.class,
				new Intent(app, SignDetailsActivity.class).putExtra("home", "渭滨区").putExtra("phid", "101"));
		// Waits until the sign list has its adapter, so counts in the tests are of fetched
		// records.
		waitUntil(() -> list(sign).getAdapter() != null);
		return sign;
	}

	private static ListView list(SignDetailsActivity sign) {
		return (ListView) sign.findViewById(R.id.lv);
	}

	/** Taps the sign button with the device at the given fix; the loading dialog shows until the fix comes. */
	private static Dialog tapSign(SignDetailsActivity sign, int type, String address, String... places) {
		BDLocation fix = new BDLocation();
		fix.setLocType(type);
		fix.setAddrStr(address);
		ArrayList<Poi> pois = new ArrayList<>();
		// Each place becomes a Poi with only its name set.
		for (String name : places) pois.add(new Poi("", name, 0));
		fix.setPoiList(pois);
		LocationClient.setFix(fix);
		tapThrottled(sign.findViewById(R.id.sign_in));
		// The loading dialog is checked while it shows; callers look at it again after the wait,
		// expecting it closed once the fix has been handled.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		waitUntil(() -> true);
		return loading;
	}

	/** The place list as the sign screen starts it for a fix in the county. */
	private PoiActivity places(SignDetailsActivity sign, String... names) {
		// A network fix in 渭滨区 closes the loading dialog and starts PoiActivity, with the names in
		// the poi extra in the order given.
		assertFalse(tapSign(sign, BDLocation.TypeNetWorkLocation, "陕西省宝鸡市渭滨区经二路8号", names).isShowing());
		Intent intent = nextStarted(sign);
		assertEquals(PoiActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(Arrays.asList(names), intent.getStringArrayListExtra("poi"));
		PoiActivity poi = start(PoiActivity.class, intent);
		shadowOf(Looper.getMainLooper()).idle();
		return poi;
	}

	private static void tapTitle(PoiActivity poi, String label) {
		ArrayList<View> found = new ArrayList<>();
		// Title bar buttons are found by their text, so 确定 and 返回 are tapped by label.
		poi.findViewById(R.id.title_bar).findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void signsInAtAChosenPlaceAndListsIt() throws Exception {
		SignDetailsActivity sign = open();
		assertEquals(0, list(sign).getAdapter().getCount());
		assertEquals(View.VISIBLE, sign.findViewById(R.id.empty_view).getVisibility());

		PoiActivity poi = places(sign, "经二路小学", "渭滨区政府");
		ListView poiList = (ListView) poi.findViewById(R.id.poi_list);
		assertEquals(2, poiList.getAdapter().getCount());
		// Item 1 is 渭滨区政府; the list records it as checked even though no view is passed.
		poiList.performItemClick(null, 1, 1);
		assertEquals(1, poiList.getCheckedItemPosition());
		tapTitle(poi, "确定");
		assertTrue(poi.isFinishing());
		// PoiActivity finishes with 0x123 on confirm and on 返回 alike; only the confirm carries the
		// chosen name, in the selected extra.
		assertEquals(0x123, shadowOf(poi).getResultCode());
		Intent result = shadowOf(poi).getResultIntent();
		assertEquals("渭滨区政府", result.getStringExtra("selected"));

		// poi.getIntent() is the request the sign screen started, so the result is matched to it.
		shadowOf(sign).receiveResult(poi.getIntent(), 0x123, result);
		waitUntil(() -> list(sign).getAdapter().getCount() == 1);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		JSONArray signs = BackendStub.list("signs");
		assertEquals(1, signs.length());
		JSONObject stored = signs.getJSONObject(0);
		// The Location call stored phid as PhId, the sent time as RDate and the chosen name as
		// Address, under the logged-in helper's phone.
		assertEquals("101", stored.getString("PhId"));
		assertEquals("渭滨区政府", stored.getString("Address"));
		assertEquals(PHONE, stored.getString("Helper"));
		assertTrue(stored.getString("RDate").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("已签到", lastToast());
		View row = list(sign).getAdapter().getView(0, null, list(sign));
		assertEquals(stored.getString("RDate"), text(row, R.id.sign_time));
		assertEquals("渭滨区政府", text(row, R.id.sign_location));
		// With one record listed, the empty view is hidden.
		assertEquals(View.GONE, sign.findViewById(R.id.empty_view).getVisibility());
	}

	@Test
	public void aSignInThatCannotReachTheServerSaysSoAndStoresNothing() {
		SignDetailsActivity sign = open();
		PoiActivity poi = places(sign, "渭滨区政府");
		((ListView) poi.findViewById(R.id.poi_list)).performItemClick(null, 0, 0);
		tapTitle(poi, "确定");
		// The server stops only after the place is chosen, so the failure comes at the Location
		// post. The finally block starts it again for later tests.
		BackendStub.stop();
		try {
			shadowOf(sign).receiveResult(poi.getIntent(), 0x123, shadowOf(poi).getResultIntent());
			waitUntil(() -> "签到失败，请确认网络无异常后再次尝试".equals(lastToast()));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertEquals(0, BackendStub.list("signs").length());
		} finally {
			BackendStub.start();
		}
	}

	@Test
	public void aFixOutsideTheCountyIsRefused() {
		SignDetailsActivity sign = open();
		// An address in 金台区 is outside 渭滨区, so the screen shows a toast and starts no place list.
		tapSign(sign, BDLocation.TypeNetWorkLocation, "陕西省宝鸡市金台区中山路1号", "金台区政府");
		assertEquals("请确认您的位置后再签到", lastToast());
		assertNull(nextStarted(sign));
	}

	@Test
	public void aNetworkFaultShowsItsMessage() {
		SignDetailsActivity sign = open();
		// A network-error fix and a server-error fix each close the dialog, show their own message
		// and start nothing.
		assertFalse(tapSign(sign, BDLocation.TypeNetWorkException, null).isShowing());
		assertEquals("网络异常，没有成功向服务器发起请求，请确认当前测试手机网络是否通畅，尝试重新请求定位。", lastToast());
		assertNull(nextStarted(sign));
		assertFalse(tapSign(sign, BDLocation.TypeServerError, null).isShowing());
		assertEquals("服务端定位失败，请您检查是否禁用获取位置信息权限，尝试重新请求定位。", lastToast());
	}

	@Test
	public void placeListStartsEmptyAndKeepsAListSetAgain() {
		// A new adapter has no items, and setting the same list twice still leaves one item, not
		// two.
		StringListAdapter adapter = new StringListAdapter(app);
		assertEquals(0, adapter.getCount());
		ArrayList<String> names = new ArrayList<>(Arrays.asList("经二路小学"));
		adapter.setItems(names);
		adapter.setItems(names);
		assertEquals(1, adapter.getCount());
	}

	@Test
	public void confirmNeedsAChoiceAndBackSignsNothing() {
		SignDetailsActivity sign = open();
		PoiActivity poi = places(sign, "经二路小学");
		// Confirming with no place checked keeps PoiActivity open.
		tapTitle(poi, "确定");
		assertEquals("请选择一个地点", lastToast());
		assertFalse(poi.isFinishing());

		// 返回 finishes with the same code but no data, and handing that back posts nothing.
		tapTitle(poi, "返回");
		assertTrue(poi.isFinishing());
		assertEquals(0x123, shadowOf(poi).getResultCode());
		assertNull(shadowOf(poi).getResultIntent());
		shadowOf(sign).receiveResult(poi.getIntent(), 0x123, null);
		waitUntil(() -> true);
		assertEquals(0, BackendStub.list("signs").length());
	}
}
