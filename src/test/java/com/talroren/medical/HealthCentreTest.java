/*
 * Tests the health centre for the seeded account holder, and every test logs in first. It covers
 * the archive, which is saved, read back and checked for missing fields, and report uploads from a
 * chosen PDF or from album pictures merged into one PDF. It also lists and opens reports and
 * deletes one by swipe. The static helpers open screens in the order the app does (centre list,
 * then info, then archive or upload) and pass results between separately built activities by hand.
 * The Pictures provider, registered under the media store authority, gives the album rows that
 * point at files copied into a temporary folder.
 */
package com.talroren.medical;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.OrderApi;

@RunWith(AppRunner.class)
public class HealthCentreTest extends AppTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void login() throws Exception {
		// All tests use the seeded account; its own entry has relation id "1".
		loginAs(OrderTest.PHONE, "123456");
	}

	/** The seeded account holder's health information, opened from the health centre's list. */
	static HealtheInfo info() throws Exception {
		HealtheCenter center = Robolectric.buildActivity(HealtheCenter.class).setup().get();
		// Waits until the list holds relation "1", then clicks one position past its list index,
		// since the ListView's positions run one ahead of the data list.
		waitFor(() -> OrderTest.index(center.list, "accountRelationId", "1") >= 0);
		((ListView) center.findViewById(R.id.consultant_list)).performItemClick(null,
				OrderTest.index(center.list, "accountRelationId", "1") + 1, 0);
		return next(center);
	}

	/** The extras the health centre gives the seeded account holder's screens. */
	static Intent self() {
		// Each putExtra returns the same Intent, so a caller can chain one more put to replace a
		// key, as the failing-archive test does with relation "0".
		return new Intent().putExtra("accountRelationId", "1").putExtra("relationStr", "本人")
				.putExtra("nameStr", "张三").putExtra("IdNumberStr", "110101198001010011");
	}

	/** Waits for the reply to the request a screen sent with its loading dialog. */
	static void loaded() throws Exception {
		// Assumes the latest dialog is the loading dialog; if no dialog was shown, getLatestDialog
		// returns null and the wait throws.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Hands the finished screen's result back to the screen that started it. */
	static void back(Activity caller, Activity called) {
		// The result code and data both come from the called screen's shadow, so whatever it set
		// before finishing reaches the caller's onActivityResult.
		shadowOf(caller).receiveResult(called.getIntent(), shadowOf(called).getResultCode(),
				shadowOf(called).getResultIntent());
	}

	/** Taps the entry of the upload's source dialog (llout1 a file, llout2 the album). */
	static void source(UploadReport upload, int entry) {
		click(upload, R.id.layoutUploadreport);
		// The entry lives in the dialog, not the activity, so it is looked up through the latest
		// dialog.
		ShadowDialog.getLatestDialog().findViewById(entry).performClick();
	}

	/** Fills type, date and name (if given), uploads, and waits for the screen to close. */
	static void send(UploadReport upload, String name) throws Exception {
		click(upload, R.id.layoutReportType);
		// pick(0) takes the first report type in the open picker.
		pick(0);
		type(upload, R.id.checkdate, "2025-03-01");
		if (name != null) {
			type(upload, R.id.reportName, name);
		}
		click(upload, R.id.upload);
		waitFor(() -> upload.isFinishing());
		// A successful send finishes the upload screen with result code 6, which back() later
		// forwards to the info screen.
		assertEquals(6, shadowOf(upload).getResultCode());
	}

	/** The row of the report list showing the report of that name, once the list has it. */
	static int row(ListView list, String name) throws Exception {
		// Also waits for child views, since callers then read list children by row.
		waitFor(() -> index(list, name) >= 0 && list.getChildCount() > 0);
		return index(list, name);
	}

	static int index(ListView list, String name) {
		// Scans adapter items, not child views, so rows that are off screen count too; returns -1
		// when no name matches.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("reportName"))) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void anArchiveIsSavedAndReadBack() throws Exception {
		HealtheInfo info = info();
		assertTrue(texts(info.getWindow().getDecorView()).containsAll(Arrays.asList("本人", "张三",
				"110101198001010011")));
		click(info, R.id.healthe_archives);
		// The archive is built from the started intent so that the second build can reuse the same
		// extras.
		Intent intent = shadowOf(info).getNextStartedActivity();
		HealtheArchives archive = Robolectric.buildActivity(HealtheArchives.class, intent).setup().get();
		loaded();
		click(archive, R.id.sexrlout);
		// Picker indexes 1, 1 and 3 read back below as 女, 已婚 and AB型; et1 is left untouched and
		// reads back empty.
		pick(1);
		click(archive, R.id.marriagerlout);
		pick(1);
		click(archive, R.id.bloodrlout);
		pick(3);
		type(archive, R.id.birthday, "1980-01-01");
		type(archive, R.id.allergy, "青霉素");
		type(archive, R.id.et2, "高血压");
		click(archive, R.id.save);
		// Save closes the screen only after the server accepts, so the wait covers the round trip.
		waitFor(() -> archive.isFinishing());
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		// A fresh instance with the same intent loads from the server, so the values must have
		// been stored, not just kept in views.
		HealtheArchives again = Robolectric.buildActivity(HealtheArchives.class, intent).setup().get();
		loaded();
		List<String> shown = new ArrayList<String>();
		for (int id : new int[] { R.id.sex, R.id.birthday, R.id.marriage, R.id.bloodType, R.id.allergy, R.id.et1,
				R.id.et2 }) {
			shown.add(text(again, id));
		}
		assertEquals(Arrays.asList("女", "1980-01-01", "已婚", "AB型", "青霉素", "", "高血压"), shown);
	}

	@Test
	public void anArchiveThatDoesNotLoadStillShowsWhose() throws Exception {
		// Relation "0" has no archive, so the load fails, but the heading fields still come from
		// the extras.
		HealtheArchives archive = Robolectric.buildActivity(HealtheArchives.class,
				self().putExtra("accountRelationId", "0")).setup().get();
		loaded();
		assertEquals(Arrays.asList("本人", "张三", "110101198001010011"), Arrays.asList(text(archive, R.id.relation),
				text(archive, R.id.name), text(archive, R.id.IdNumber)));
	}

	@Test
	public void aPdfChosenInTheFilesIsUploadedThenListedAndOpened() throws Exception {
		// nanoTime makes the name unique, so row() finds this run's report and not an older one
		// with the same name.
		String name = "血常规" + System.nanoTime();
		File pdf = new File(folder.newFolder("reports"), name + ".pdf");
		Files.copy(new File("stubs/files/report.pdf").toPath(), pdf.toPath());
		HealtheInfo info = info();
		click(info, R.id.upload_report);
		UploadReport upload = next(info);
		source(upload, R.id.llout1);
		ChooseDocument chooser = next(upload);
		List<File> steps = new ArrayList<File>();
		// Builds the path from the top down; the root itself is left out because the loop stops at
		// the first file without a parent.
		for (File step = pdf; step.getParentFile() != null; step = step.getParentFile()) {
			steps.add(0, step);
		}
		ListView files = (ListView) chooser.findViewById(R.id.listview);
		// Clicks each step in the current listing: a directory relists and the file finishes the
		// chooser; a step that is not found is skipped, and the isFinishing check then fails.
		for (File step : steps) {
			for (int i = 0; i < files.getAdapter().getCount(); i++) {
				if (step.equals(files.getAdapter().getItem(i))) {
					files.performItemClick(null, i, 0);
					break;
				}
			}
		}
		assertTrue(chooser.isFinishing());
		back(upload, chooser);
		// The chooser's result fills in the name as the file name without .pdf, along with the
		// full path.
		assertEquals(name, text(upload, R.id.reportName));
		assertEquals(pdf.getPath(), text(upload, R.id.reportfile));
		// null keeps the name taken from the file.
		send(upload, null);

		back(info, upload);
		ListView list = (ListView) info.findViewById(R.id.listview);
		int row = row(list, name);
		// The new row shows the type from pick(0) and the date typed in send.
		assertTrue(texts(list.getAdapter().getView(row, null, list)).containsAll(Arrays.asList("体检报告",
				"2025-03-01")));
		list.performItemClick(null, row, 0);
		ReportInfo report = next(info);
		try {
			// The report screen shows this toast when its load finishes, so waiting for it proves
			// the PDF was fetched and opened.
			waitFor(() -> ShadowToast.showedToast("加载完成2"));
			assertEquals(name, text(report, R.id.tv1));
		} finally {
			// The report screen caches the file under /sdcard/lormelin by report name; deleting it
			// keeps later runs downloading again.
			new File("/sdcard/lormelin/" + name + ".pdf").delete();
		}
	}

	/** Stands in for the device's media store: the pictures' rows (_ID, DATA). */
	public static class Pictures extends ContentProvider {
		/**
		 * Static so the test can fill it before the provider is created; query returns this same
		 * cursor for every URI and ignores projection, selection and order.
		 */
		static MatrixCursor rows;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return rows;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void picturesPickedInTheAlbumAreUploadedAsOnePdf() throws Exception {
		Pictures.rows = new MatrixCursor(new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA });
		// Three rows, the third a second copy of page 1; the row-count prefix keeps the two copies
		// apart on disk, and ids run 1 to 3.
		for (String picture : new String[] { "report_page1.png", "report_page2.png", "report_page1.png" }) {
			File file = folder.newFile(Pictures.rows.getCount() + picture);
			Files.copy(new File("stubs/files/" + picture).toPath(), file.toPath(),
					java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			Pictures.rows.addRow(new Object[] { Pictures.rows.getCount() + 1L, file.getPath() });
		}
		// Registering under MediaStore's authority sends the album's image queries to Pictures.
		Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
		HealtheInfo info = info();
		click(info, R.id.upload_report);
		UploadReport upload = next(info);
		source(upload, R.id.llout2);
		PhotoAlbumActivity album = next(upload);
		GridView grid = (GridView) album.findViewById(R.id.album_gridview);
		assertEquals(3, grid.getAdapter().getCount());
		// Ticks items 0 and 2, both copies of page 1; the merged PDF gets one page per ticked
		// picture, so two pages.
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 2, 2);
		click(album, R.id.btn_sure);
		back(upload, album);
		// After the album returns, the upload screen has written the merged PDF and shows its
		// path.
		String pdf = text(upload, R.id.reportfile);
		String name = "影像" + System.nanoTime();
		send(upload, name);

		byte[] made = Files.readAllBytes(new File(pdf).toPath());
		// Reading the bytes as ISO-8859-1 maps each byte to one char; the trailing " /" in the
		// pattern keeps "/Type /Pages" from matching, so only page objects count.
		Matcher pages = Pattern.compile("/Type /Page /").matcher(new String(made, "ISO-8859-1"));
		int count = 0;
		while (pages.find()) {
			count++;
		}
		assertEquals(2, count);
		Map<String, Object> report = server.find("reports", "reportName", name);
		// fileType "1" is the value the order tests also give their PDF reports.
		assertEquals("1", report.get("fileType"));
		URL sent = new URL(((List<?>) report.get("reportUrl")).get(0).toString());
		// The URL the server stored serves back exactly the bytes written locally.
		assertArrayEquals(made, sent.openStream().readAllBytes());
		new File(pdf).delete();
	}

	@Test
	public void aReportIsDeletedBySwipe() throws Exception {
		Map<String, Object> fields = new HashMap<String, Object>();
		fields.put("accountRelationId", "1");
		// Makes an order for relation "1" and attaches a type "4" PDF report, named with the order
		// number so the name is unique.
		String no = (String) OrderApi.createOrder(server, OrderTest.PHONE, "1", fields).get("serviceOrderNo");
		String name = "复诊" + no;
		String id = (String) OrderApi.attachReport(server, no, "4", name, "1", "report.pdf").get("reportId");
		// Creates the cached copy by hand, so the delete can be seen to remove it as well.
		File cached = new File("/sdcard/lormelin/" + name + ".pdf");
		cached.getParentFile().mkdirs();
		assertTrue(cached.createNewFile());
		HealtheInfo info = Robolectric.buildActivity(HealtheInfo.class, self()).setup().get();
		ListView list = (ListView) info.findViewById(R.id.listview);
		int row = row(list, name);
		assertTrue(texts(list.getAdapter().getView(row, null, list)).contains("就诊其他报告"));
		// getChildAt counts only visible children, hence the offset by the first visible position.
		ViewGroup view = (ViewGroup) list.getChildAt(row - list.getFirstVisiblePosition());
		// Drags from x 300 to 100 through the row's vertical middle, which reveals the delete
		// button in the row's second child.
		OrderTest.swipe(list, view.getTop() + view.getHeight() / 2, 300, 100);
		((ViewGroup) view.getChildAt(1)).getChildAt(0).performClick();
		// The row leaves the adapter at once; the server record and the cached file go later,
		// hence the wait.
		assertEquals(-1, index(list, name));
		waitFor(() -> server.find("reports", "reportId", id) == null && !cached.exists());
	}

	@Test
	public void anArchiveNeedsSexBirthdayAndMarriage() throws Exception {
		// Clearing every archive makes the screen start empty and lets the final check prove
		// nothing was saved.
		server.records("healthArchives").clear();
		HealtheArchives archive = Robolectric.buildActivity(HealtheArchives.class, self()).setup().get();
		loaded();
		click(archive, R.id.save);
		// Save checks sex, then birthday, then marriage, one toast per missing field, and shakes
		// the first one that is missing.
		assertEquals("性别不能为空", ShadowToast.getTextOfLatestToast());
		assertNotNull(archive.findViewById(R.id.sex).getAnimation());
		click(archive, R.id.sexrlout);
		pick(0);
		click(archive, R.id.save);
		assertEquals("出生日期不能为空", ShadowToast.getTextOfLatestToast());
		type(archive, R.id.birthday, "1990-05-05");
		click(archive, R.id.save);
		assertEquals("婚姻状况不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(archive.isFinishing());
		assertTrue(server.records("healthArchives").isEmpty());
	}

	@Test
	public void anUploadNeedsAFileOfAtMost6MBATypeADateAndAName() throws Exception {
		UploadReport upload = Robolectric.buildActivity(UploadReport.class, self()).setup().get();
		click(upload, R.id.upload);
		assertEquals("请选择要上传的文件", ShadowToast.getTextOfLatestToast());
		// Confirming the album with nothing ticked still leaves no file.
		source(upload, R.id.llout2);
		PhotoAlbumActivity album = next(upload);
		click(album, R.id.btn_sure);
		back(upload, album);
		click(upload, R.id.upload);
		assertEquals("请选择要上传的文件", ShadowToast.getTextOfLatestToast());
		File big = folder.newFile("big.pdf");
		RandomAccessFile grow = new RandomAccessFile(big, "rw");
		// Sets the length to 6291457 bytes, one byte over 6 MiB.
		grow.setLength(6 * 1024 * 1024 + 1);
		grow.close();
		// The large file is rejected with the too-big toast; the sample PDF then passes the file
		// check and fails on the missing type.
		for (File file : new File[] { big, new File("stubs/files/report.pdf") }) {
			source(upload, R.id.llout1);
			Intent chooser = shadowOf(upload).getNextStartedActivity();
			// The path goes back directly under result code 10 with a "path" extra, without
			// building the chooser.
			shadowOf(upload).receiveResult(chooser, 10, new Intent().putExtra("path", file.getPath()));
			click(upload, R.id.upload);
		}
		assertTrue(ShadowToast.showedToast("您选择的文件太大，请重新选择！"));
		assertEquals("报告类型不能为空", ShadowToast.getTextOfLatestToast());
		click(upload, R.id.layoutReportType);
		pick(2);
		click(upload, R.id.upload);
		assertEquals("检查日期不能为空", ShadowToast.getTextOfLatestToast());
		type(upload, R.id.checkdate, "2025-03-01");
		// A single space counts as empty, so the name is trimmed before the check.
		type(upload, R.id.reportName, " ");
		click(upload, R.id.upload);
		assertEquals("报告名称不能为空", ShadowToast.getTextOfLatestToast());
		// Nothing was started and the screen is still open, so no upload was sent.
		assertNull(shadowOf(upload).getNextStartedActivity());
		assertFalse(upload.isFinishing());
	}
}
