/*
 * Starts PhPeopleInfoActivity with a household row map as the Data extra and checks the name and
 * industry list it shows. AppIndex.AppIndexApi keeps lists of started and ended page views. The
 * test compares against sizes taken before setup: showing the page adds one start named for the
 * page, pausing and stopping adds one end with the schema.org view action type, and starting again
 * adds another start.
 */
package cn.fp917.report;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.appindexing.AppIndex;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A household's name and industries, with the page view reported to App Indexing. */
public class PhPeopleInfoTest extends AppTestBase {
	@Test
	public void showsIndustriesAndReportsEachView() {
		login();
		// A household row as the household list keeps it.
		HashMap<String, String> row = new HashMap<>();
		row.put("PhId", "101");
		row.put("PhName", "李德福");
		row.put("County", "渭滨区");
		// Sizes are read first because these lists are shared statically and may already hold
		// entries from earlier tests.
		int started = AppIndex.AppIndexApi.started.size(), ended = AppIndex.AppIndexApi.ended.size();
		ActivityController<PhPeopleInfoActivity> controller = Robolectric.buildActivity(PhPeopleInfoActivity.class,
				new Intent(app, PhPeopleInfoActivity.class).putExtra("Data", row)).setup();
		PhPeopleInfoActivity page = controller.get();
		assertEquals("李德福", text(page.getWindow().getDecorView(), R.id.phName));
		ListView list = (ListView) page.findViewById(R.id.PhCyList);
		waitUntil(() -> list.getAdapter() != null);
		// The household has one industry. Its name, category and scale are read from a view the
		// adapter builds directly.
		assertEquals(1, list.getCount());
		View item = list.getAdapter().getView(0, null, list);
		assertEquals("核桃种植", text(item, R.id.It_1_1));
		assertEquals("种植业", text(item, R.id.Ca_1_2));
		assertEquals("5亩", text(item, R.id.Sc_1_3));

		assertEquals(started + 1, AppIndex.AppIndexApi.started.size());
		assertEquals("PhInfo Page", AppIndex.AppIndexApi.started.get(started).name);
		controller.pause().stop();
		assertEquals(ended + 1, AppIndex.AppIndexApi.ended.size());
		assertEquals("http://schema.org/ViewAction", AppIndex.AppIndexApi.ended.get(ended).type);
		controller.start();
		assertEquals(started + 2, AppIndex.AppIndexApi.started.size());
	}
}
