/*
 * Drives the photo, measure and industry-report screens of household 101 under Robolectric. Photos
 * come from the camera, where the test plays the camera app and writes a JPEG where the capture
 * intent asks, or from the Gallery provider registered under MediaStore's authority. Each test
 * then checks what reached BackendStub: the posted record in its list, and the uploaded bytes
 * under the fp917 bucket. Screens are chained by hand: the intent a screen started is read with
 * nextStarted, opened with start, and the finished screen's result goes back through reply. Each
 * step therefore needs the previous one done. menu, takePhoto and pickPhoto all work through the
 * camera icon and SelectPicPopupWindow, so screens() can run the same steps on three screens.
 */
package cn.fp917.report;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import cn.fp917.common.ApiClient;
import cn.fp917.common.ApiRequests;
import cn.fp917.task.PhListTask;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendStub;

/** The photo and measure tabs: photos from the camera or the gallery to OSS, measures, industries. */
public class PhotoMeasureIndustryTest extends AppTestBase {
	/**
	 * The warning the photo and measure screens give when saving without a photo; the industry
	 * report has its own text, which the refusal tests tell apart.
	 */
	private static final String NO_PHOTO = "没有选择照片或拍照，不能保存！";

	/**
	 * Each test starts with external storage reported as mounted and a helper logged in, before
	 * any screen is opened.
	 */
	@Before
	public void device() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		login();
	}

	@Test
	public void photoTabUploadsATakenPhotoAndReloadsOnReturnAndOnPull() throws Exception {
		// Tab 1 holds the photo grid. Its adapter arrives only after the household's pictures are
		// fetched, so the test waits for it, and the first count of 0 makes the upload below the
		// grid's only item.
		PhActivity ph = tab(1);
		AdapterView<?> grid = (AdapterView<?>) ph.findViewById(R.id.phimggrid);
		waitUntil(() -> grid.getAdapter() != null);
		assertEquals(0, grid.getAdapter().getCount());
		// dopic starts PhPicSubmitActivity; the test opens it from the recorded intent rather than
		// letting it launch on its own.
		ph.findViewById(R.id.dopic).performClick();
		Intent it = nextStarted(ph);
		PhPicSubmitActivity submit = start(PhPicSubmitActivity.class, it);
		File photo = takePhoto(submit);
		((EditText) submit.findViewById(R.id.PictureDes)).setText("新修的院墙");
		// Action 1 is 保存: it posts to PHPicNew, and the stub's store() keeps the record in
		// "pictures" only if BId names a household of this helper.
		action(submit, 1);
		waitUntil(submit::isFinishing);
		// The submit screen finishes with result code 99 and a result extra of OK, which reply
		// later hands to PhActivity.
		assertEquals(99, shadowOf(submit).getResultCode());
		assertEquals("OK", shadowOf(submit).getResultIntent().getStringExtra("result"));
		JSONObject pic = BackendStub.list("pictures").getJSONObject(0);
		assertEquals("101", pic.getString("BId"));
		// The OSS key is the folder, 14 digits, an underscore, one or more digits and the camera
		// file's .jpg extension.
		assertTrue(pic.getString("Pic").matches("AppPHBasicPic/\\d{14}_\\d+\\.jpg"));
		// the SDK's upload reached the stand-in through the proxy, with the camera's file
		waitUntil(() -> BackendStub.object("fp917", pic.optString("Pic")) != null);
		// The upload went through the stub's oss() PUT, so the object holds exactly the bytes of
		// the file the test wrote.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), BackendStub.object("fp917", pic.getString("Pic")));
		// Handing the result back makes PhActivity reload the grid. The new picture is child 0
		// because GetPHPic's select() walks the list from its end, giving the newest first.
		reply(ph, it, submit);
		waitUntil(() -> shows(grid.getChildAt(0), R.id.image, R.id.title, "新修的院墙"));

		// a photo sent from elsewhere shows after pulling the grid down
		ApiRequests.submitPHPic(new JSONObject().put("Token", ApiClient.getToken()).put("Data",
				new JSONObject().put("BId", 101).put("Des", "新屋顶").put("Pic", "AppPHBasicPic/x.jpg").put("ID", 0)).toString());
		// The record goes straight through ApiRequests rather than a screen, so its image is
		// stored under the same key by hand, which gives the grid a picture to load for it.
		BackendStub.putObject("fp917", "AppPHBasicPic/x.jpg", Files.readAllBytes(photo.toPath()));
		View pull = ph.findViewById(R.id.refresh_view);
		long t = System.currentTimeMillis();
		// The pull gesture is a press at y 10, moves to 150 and 300, and a release at 400, all at
		// x 50 with one timestamp. Each move goes further down than the last, as a downward pull
		// needs.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 150 },
				{ MotionEvent.ACTION_MOVE, 300 }, { MotionEvent.ACTION_UP, 400 } })
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
		// After the pull, the grid holds both pictures, and 新屋顶 comes first as the newer item in
		// the stub's list.
		waitUntil(() -> grid.getAdapter().getCount() == 2 && shows(grid.getChildAt(0), R.id.image, R.id.title, "新屋顶"));
	}

	@Test
	public void measuresTabListsACodesReportsAndAddsOneWithAPickedPhoto() throws Exception {
		// Tab 2 shows the 8 measure icons. Item 1 starts MeasuresActivity with code A2 and name
		// 转移就业.
		PhActivity ph = tab(2);
		AdapterView<?> icons = (AdapterView<?>) ph.findViewById(R.id.gridview);
		assertEquals(8, icons.getAdapter().getCount());
		icons.performItemClick(icons.getChildAt(1), 1, 0);
		Intent it = nextStarted(ph);
		assertEquals("A2", it.getStringExtra("Cate"));
		assertEquals("转移就业", it.getStringExtra("CateName"));
		MeasuresActivity measures = start(MeasuresActivity.class, it);
		ListView list = (ListView) measures.findViewById(R.id.MeasuresList);
		waitUntil(() -> list.getAdapter() != null);
		// The household has no measures yet, so the one added below becomes row 0.
		assertEquals(0, list.getAdapter().getCount());
		// Action 0 on the measures screen is the add icon, which starts MeasureSubmitActivity with
		// the same extras.
		action(measures, 0);
		Intent addIt = nextStarted(measures);
		MeasureSubmitActivity submit = start(MeasureSubmitActivity.class, addIt);
		File photo = new File(app.getCacheDir(), "IMG_0001.png");
		// A 6×4 PNG in the cache folder is the file the Gallery provider will hand out for the
		// picked URI.
		ImageIO.write(new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB), "png", photo);
		// pickPhoto answers the gallery request with a media URI whose provider row gives this
		// file's path.
		pickPhoto(submit, photo, Activity.RESULT_OK);
		((EditText) submit.findViewById(R.id.PictureDes)).setText("外出务工两人");
		action(submit, 1);
		waitUntil(submit::isFinishing);
		JSONObject m = BackendStub.list("measures").getJSONObject(0);
		assertEquals("101", m.getString("PHId"));
		assertEquals("A2", m.getString("Cate"));
		// The key keeps the picked file's .png extension, where the camera paths in this class end
		// in .jpg.
		assertTrue(m.getString("Pic").matches("AppMeasure/\\d{14}_\\d+\\.png"));
		waitUntil(() -> BackendStub.object("fp917", m.optString("Pic")) != null);
		assertArrayEquals(Files.readAllBytes(photo.toPath()), BackendStub.object("fp917", m.getString("Pic")));
		reply(measures, addIt, submit);
		waitUntil(() -> shows(list.getChildAt(0), R.id.Image, R.id.Des, "外出务工两人"));
		// The row shows the Date that store() kept for the record, unchanged.
		assertEquals(m.getString("Date"), text(list.getChildAt(0), R.id.Date));

		// Tapping the row opens ImageViewActivity with the row's picture and description.
		list.performItemClick(list.getChildAt(0), 0, 0);
		ImageViewActivity view = start(ImageViewActivity.class, nextStarted(measures));
		waitUntil(() -> shows(view.getWindow().getDecorView(), R.id.Image, R.id.Des, "外出务工两人"));
	}

	@Test
	public void industryReportIsSentWithTheTakenPhoto() throws Exception {
		PhActivity ph = tab(2);
		AdapterView<?> icons = (AdapterView<?>) ph.findViewById(R.id.gridview);
		// Icon 2 opens CYListActivity; industryReport then taps the report button of its only row.
		icons.performItemClick(icons.getChildAt(2), 2, 0);
		PhCyReportActivity report = industryReport(nextStarted(ph));
		File photo = takePhoto(report);
		// The screen shows the taken photo in img once it is loaded; the fields are filled only
		// after that.
		waitUntil(() -> ((ImageView) report.findViewById(R.id.img)).getDrawable() != null);
		((EditText) report.findViewById(R.id.PhCyNew)).setText("新栽核桃苗200株");
		((EditText) report.findViewById(R.id.PhCyGm)).setText("6亩");
		action(report, 1);
		waitUntil(report::isFinishing);
		JSONObject r = BackendStub.list("industryReports").getJSONObject(0);
		// One joined string checks six stored fields at once. InId, Item and Cate come from the
		// industry row, Scale and Des from the two fields typed above.
		assertEquals("101 11 核桃种植 种植业 6亩 新栽核桃苗200株", r.getString("PHId") + " " + r.getString("InId") + " "
				+ r.getString("Item") + " " + r.getString("Cate") + " " + r.getString("Scale") + " " + r.getString("Des"));
		LocalDate today = LocalDate.now();
		// The screen posts Date without zero padding, so month 3 and day 5 give a date ending in
		// -3-5, not -03-05. store() keeps a posted Date as it is.
		assertEquals(today.getYear() + "-" + today.getMonthValue() + "-" + today.getDayOfMonth(), r.getString("Date"));
		assertTrue(r.getString("Pic").matches("APPCYReport/\\d{14}_\\d+\\.jpg"));
		waitUntil(() -> BackendStub.object("fp917", r.optString("Pic")) != null);
		assertArrayEquals(Files.readAllBytes(photo.toPath()), BackendStub.object("fp917", r.getString("Pic")));
	}

	@Test
	public void savingWithoutAPhotoIsRefusedButForMeasuresOtherThanA1() throws Exception {
		// Opened directly with the household's extras, so the refusals can be checked without
		// going through PhActivity.
		PhPicSubmitActivity pic = start(PhPicSubmitActivity.class,
				new Intent(app, PhPicSubmitActivity.class).putExtra("PhId", 101).putExtra("PhName", "李德福"));
		action(pic, 0);
		Intent menuIt = nextStarted(pic);
		SelectPicPopupWindow menu = start(SelectPicPopupWindow.class, menuIt);
		// Cancelling the menu returns no choice, so neither a camera nor a gallery request
		// follows.
		menu.findViewById(R.id.btn_cancel).performClick();
		reply(pic, menuIt, menu);
		assertNull(nextStarted(pic));
		action(pic, 1);
		assertWarning(NO_PHOTO);

		MeasureSubmitActivity a1 = start(MeasureSubmitActivity.class, measure("A1", "易地移民搬迁"));
		// A cancelled gallery pick leaves the A1 measure with no photo, which A1 still needs.
		pickPhoto(a1, null, Activity.RESULT_CANCELED);
		action(a1, 1);
		assertWarning(NO_PHOTO);

		PhCyReportActivity report = industryReport(new Intent(app, CYListActivity.class).putExtra("PhName", "李德福")
				.putExtra("PhId", 101).putExtra("Cate", "A3").putExtra("CateName", "产业脱贫"));
		action(report, 1);
		assertWarning("没有进展照片，不能保存！");
		// None of the three refused saves reached the stub, so all three lists stay empty.
		assertEquals(0, BackendStub.list("pictures").length() + BackendStub.list("measures").length()
				+ BackendStub.list("industryReports").length());

		// A6 saves with no photo: the record's Pic is empty and no OSS object is written.
		MeasureSubmitActivity a6 = start(MeasureSubmitActivity.class, measure("A6", "教育脱贫"));
		action(a6, 1);
		waitUntil(a6::isFinishing);
		assertEquals("A6", BackendStub.list("measures").getJSONObject(0).getString("Cate"));
		assertEquals("", BackendStub.list("measures").getJSONObject(0).getString("Pic"));
		assertTrue(BackendStub.objects().isEmpty());
	}

	@Test
	public void aPickedPhotoWithoutAFilePathIsRefused() throws Exception {
		for (Activity screen : screens()) {
			Intent pick = menu(screen, R.id.btn_pick_photo);
			// A fresh Gallery whose photo is left null answers the query with a null path, as the
			// comment in query notes.
			Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
			shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
			// The screen shows a toast and keeps no photo, so the save that follows meets that
			// screen's own no-photo warning.
			waitUntil(() -> "无法读取所选照片，请重新选择".equals(lastToast()));
			action(screen, 1);
			assertWarning(screen instanceof PhCyReportActivity ? "没有进展照片，不能保存！" : NO_PHOTO);
		}
	}

	@Test
	public void aPhotoThatCannotBeUploadedSaysSo() throws Exception {
		// Every screen gets a photo first. Only the industry report also needs progress and scale
		// before its save gets as far as uploading.
		Activity[] screens = screens();
		for (Activity screen : screens) takePhoto(screen);
		waitUntil(() -> ((ImageView) screens[2].findViewById(R.id.img)).getDrawable() != null);
		((EditText) screens[2].findViewById(R.id.PhCyNew)).setText("已挂果");
		((EditText) screens[2].findViewById(R.id.PhCyGm)).setText("6亩");
		// With the server stopped, the uploads cannot connect. The finally block starts it again;
		// start() does so only because stop() left server null.
		BackendStub.stop();
		try {
			for (Activity screen : screens) {
				// Clearing toasts for each screen makes the wait see that screen's own message,
				// not one left by the screen before it.
				ShadowToast.reset();
				action(screen, 1);
				waitUntil(() -> ShadowToast.showedToast("照片上传失败，请确认网络无异常后重新上报"));
			}
		} finally {
			BackendStub.start();
		}
	}

	/** The photo upload, the A1 measure and the industry report screens of household 101. */
	private Activity[] screens() {
		// The order matters: index 2 is the industry report, which
		// aPhotoThatCannotBeUploadedSaysSo fills in by index.
		return new Activity[] { start(PhPicSubmitActivity.class, new Intent(app, PhPicSubmitActivity.class).putExtra("PhId", 101)
				.putExtra("PhName", "李德福")), start(MeasureSubmitActivity.class, measure("A1", "易地移民搬迁")),
				industryReport(new Intent(app, CYListActivity.class).putExtra("PhName", "李德福").putExtra("PhId", 101)
						.putExtra("Cate", "A3").putExtra("CateName", "产业脱贫")) };
	}

	@Test
	public void industryReportNeedsProgressAndScale() throws Exception {
		PhCyReportActivity report = industryReport(new Intent(app, CYListActivity.class).putExtra("PhName", "李德福")
				.putExtra("PhId", 101).putExtra("Cate", "A3").putExtra("CateName", "产业脱贫"));
		takePhoto(report);
		waitUntil(() -> ((ImageView) report.findViewById(R.id.img)).getDrawable() != null);
		// With a photo but empty fields, the save stops at the progress check. After progress is
		// set, it stops at the scale check. Neither stop posts a record or uploads.
		action(report, 1);
		assertEquals("最新进展为必填项！", lastToast());
		((EditText) report.findViewById(R.id.PhCyNew)).setText("已挂果");
		action(report, 1);
		assertEquals("最新规模为必填项！", lastToast());
		assertFalse(report.isFinishing());
		assertEquals(0, BackendStub.list("industryReports").length());
		assertTrue(BackendStub.objects().isEmpty());
	}

	/** PhActivity for household 101, opened as the household list opens it, on the given tab. */
	private PhActivity tab(int index) {
		// Inflates the household list page off-screen and runs PhListTask on it, so the Data extra
		// is the HashMap held by the list's first row.
		View page = LayoutInflater.from(app).inflate(R.layout.fragment_main_phlist, null);
		new PhListTask(page).execute();
		ListView households = (ListView) page.findViewById(R.id.lv1);
		waitUntil(() -> households.getAdapter() != null);
		HashMap<?, ?> data = (HashMap<?, ?>) households.getAdapter().getItem(0);
		PhActivity ph = start(PhActivity.class, new Intent(app, PhActivity.class).putExtra("Data", data));
		((ViewPager) ph.findViewById(R.id.container)).setCurrentItem(index);
		shadowOf(Looper.getMainLooper()).idle();
		return ph;
	}

	/** MeasureSubmitActivity's intent as MeasuresActivity puts it. */
	private Intent measure(String cate, String name) {
		return new Intent(app, MeasureSubmitActivity.class).putExtra("PhId", 101).putExtra("PhName", "李德福")
				.putExtra("Cate", cate).putExtra("CateName", name);
	}

	/** CYListActivity, its industry row, and the row's report button. */
	private static PhCyReportActivity industryReport(Intent cyIntent) {
		CYListActivity cy = start(CYListActivity.class, cyIntent);
		ListView list = (ListView) cy.findViewById(R.id.lv1);
		// The list fills in the background; the household has one industry row, 核桃种植, and the
		// report screen shows its current scale of 5亩.
		waitUntil(() -> list.getChildCount() == 1);
		assertEquals("核桃种植", text(list.getChildAt(0), R.id.It_1_1));
		list.getChildAt(0).findViewById(R.id.btnPhCyReport).performClick();
		PhCyReportActivity report = start(PhCyReportActivity.class, nextStarted(cy));
		assertEquals("5亩", text(report.getWindow().getDecorView(), R.id.Sc_1_3));
		return report;
	}

	/** Whether the row (or screen) shows its picture and the text. */
	private static boolean shows(View row, int image, int label, String text) {
		// A null row means the adapter has not built the view yet. Returning false keeps waitUntil
		// polling instead of throwing.
		return row != null && ((ImageView) row.findViewById(image)).getDrawable() != null && text.equals(text(row, label));
	}

	/** Clicks the title bar's action number i (the camera or add icon is 0, 保存 is 1). */
	private static void action(Activity screen, int i) {
		// The third child of title_bar holds the action views, and i counts within that group.
		ViewGroup bar = (ViewGroup) screen.findViewById(R.id.title_bar);
		((ViewGroup) bar.getChildAt(2)).getChildAt(i).performClick();
	}

	private static void assertWarning(String message) {
		// Takes the latest dialog as an AlertDialog, checks it shows the message, then dismisses
		// it so a later check cannot pass on this one.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.dismiss();
	}

	/** Hands the finished screen's result back to the one that started it, as Android does. */
	private static void reply(Activity caller, Intent request, Activity callee) {
		// Fails at once if the callee has not finished, since only then are its result code and
		// intent final.
		assertTrue(callee.isFinishing());
		shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	private static Intent menu(Activity screen, int button) {
		// Taps the camera icon, presses button in SelectPicPopupWindow and hands the menu's result
		// back. It returns the request the screen started next.
		action(screen, 0);
		Intent menuIt = nextStarted(screen);
		SelectPicPopupWindow menu = start(SelectPicPopupWindow.class, menuIt);
		menu.findViewById(button).performClick();
		reply(screen, menuIt, menu);
		return nextStarted(screen);
	}

	/** The camera icon, "拍照" in the menu, UseCameraActivity and the camera app, which writes a JPEG where asked. */
	private static File takePhoto(Activity screen) throws Exception {
		Intent camIt = menu(screen, R.id.btn_take_photo);
		UseCameraActivity cam = start(UseCameraActivity.class, camIt);
		Intent capture = nextStarted(cam);
		// The capture request must carry EXTRA_OUTPUT. The test writes an 8×8 JPEG at that path
		// itself, then answers RESULT_OK with no data, as a camera that saved to the given file
		// does.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		shadowOf(cam).receiveResult(capture, Activity.RESULT_OK, null);
		// UseCameraActivity's own result then goes back to the screen, which now has the photo.
		reply(screen, camIt, cam);
		return photo;
	}

	/** The camera icon, "从相册选择" in the menu and the gallery, which answers with the photo's media URI or cancels. */
	private static void pickPhoto(Activity screen, File photo, int result) {
		Intent pick = menu(screen, R.id.btn_pick_photo);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Registering Gallery under MediaStore's authority routes the screen's query on the
		// returned URI to it. A null photo makes its path column null.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY).photo = photo;
		// When photo is null, no data intent is sent, as with a cancelled pick.
		shadowOf(screen).receiveResult(pick, result,
				photo == null ? null : new Intent().setData(Uri.parse("content://media/external/images/media/7")));
	}

	/** The device's media store: every image URI names the one photo. */
	public static class Gallery extends ContentProvider {
		/**
		 * One file for every URI; pickPhoto sets it right after registering the provider.
		 */
		File photo;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			// The row has one value, so the query must ask for exactly one column, the file path;
			// MatrixCursor rejects a row of another length.
			MatrixCursor c = new MatrixCursor(columns);
			c.addRow(new Object[] { photo == null ? null : photo.getPath() }); // none: a cloud item without a file
			return c;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Lets the screen read the bytes through the content URI as well as by path.
			return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}
}
