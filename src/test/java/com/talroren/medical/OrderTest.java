/*
 * Tests the appointment list, order details, status steps and reports against orders the tests
 * create on the server through OrderApi. order() makes an order of a given kind with every field a
 * booking fills in, and completedOrder() pushes one through four more status steps. reports() and
 * open() walk from the list row to a report screen. Opened report files are cached under
 * /sdcard/lormelin by name, so tests that open one delete the file afterwards. swipe() sends a
 * down, three moves and an up at one height to slide a row open.
 */
package com.talroren.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.application.ZApplication;
import com.framework.baseactivity.DragImageView;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.OrderApi;

@RunWith(AppRunner.class)
public class OrderTest extends AppTest {
	/**
	 * The seeded account's phone, which HealthCentreTest also logs in with.
	 */
	static final String PHONE = "13800000000";

	@Before
	public void login() throws Exception {
		loginAs(PHONE, "123456");
	}

	/** A new order of the seeded account, as a booking of that kind makes it; its number. */
	static String order(String serviceType) {
		Map<String, Object> fields = new HashMap<String, Object>();
		// The strings asserted on the screens trace back to these fields; for example, city and
		// hospital are joined as "北京  协和医院".
		fields.put("accountRelationId", "p1");
		fields.put("userName", "张三");
		fields.put("phone", PHONE);
		fields.put("relationName", "本人");
		fields.put("identityTypeNo", "1");
		fields.put("identityCode", "110101199001011234");
		fields.put("medicalInsuranceNo", "YB001");
		fields.put("countryName", "中国");
		fields.put("cityName", "北京");
		fields.put("hospitalName", "协和医院");
		fields.put("hospitalOfficeTypeName", "内科");
		fields.put("hospitalOfficeName", "心内科");
		fields.put("clinicName", "内科");
		fields.put("doctorName", "王医生");
		fields.put("doctorTitle", "主任医师");
		fields.put("workDate", "2026-01-05");
		// workAp "1" shows as 上午, as in "2026-01-05 上午".
		fields.put("workAp", "1");
		fields.put("cardName", "贵宾卡");
		fields.put("isFather", "-1");
		fields.put("prodNameInSetSon", "门诊预约");
		// The info screen shows this description trimmed, as "上午到".
		fields.put("orderDesc", " 上午到 ");
		// Returns the number the server gave the new order.
		return (String) OrderApi.createOrder(server, PHONE, serviceType, fields).get("serviceOrderNo");
	}

	static String completedOrder() {
		String no = order("2");
		// Four advances after the submit give five steps, named 第2步 to 第5步.
		for (int i = 0; i < 4; i++) {
			OrderApi.advanceOrder(server, no, "第" + (i + 2) + "步");
		}
		return no;
	}

	/** The appointment list's row of the order, once the list has it. */
	static View row(AppointmentManageActivity manage, String no) throws Exception {
		// Waits until the list holds the order, then has the adapter build that row standalone,
		// with no parent.
		waitFor(() -> index(manage.list, "serviceOrderNo", no) >= 0);
		return manage.adapter.getView(index(manage.list, "serviceOrderNo", no), null, null);
	}

	/**
	 * The searched value goes on the left of equals, so rows without the key don't throw; returns
	 * -1 when nothing matches.
	 */
	static int index(List<?> rows, String key, String value) {
		for (int i = 0; i < rows.size(); i++) {
			if (value.equals(((Map<?, ?>) rows.get(i)).get(key))) {
				return i;
			}
		}
		return -1;
	}

	/** The order's reports, opened from its row's button in the appointment list. */
	static OrderReport reports(String no, int count) throws Exception {
		AppointmentManageActivity manage = Robolectric.buildActivity(AppointmentManageActivity.class).setup().get();
		View row = row(manage, no);
		// The check button shows only for completed orders; a new order's row hides it.
		assertEquals(View.VISIBLE, row.findViewById(R.id.appoint_btn_check).getVisibility());
		row.findViewById(R.id.appoint_btn_check).performClick();
		OrderReport report = next(manage);
		ListView list = (ListView) report.findViewById(R.id.listview);
		// Waits for the exact count and for child views, since open() clicks children.
		waitFor(() -> list.getAdapter().getCount() == count && list.getChildCount() > 0);
		return report;
	}

	/** Taps the report row of that reportName; the screen it opens. */
	static <T extends Activity> T open(OrderReport report, String reportName) throws Exception {
		ListView list = (ListView) report.findViewById(R.id.listview);
		// There is no break, so every matching row is clicked; next() then takes the screen that
		// was started.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (reportName.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("reportName"))) {
				list.performItemClick(list.getChildAt(i), i, 0);
			}
		}
		return next(report);
	}

	@Test
	public void theListShowsAMadeOrderAndOpensItsDetails() throws Exception {
		String no = order("1");
		AppointmentManageActivity manage = Robolectric.buildActivity(AppointmentManageActivity.class).setup().get();
		View row = row(manage, no);
		// Paired fields are joined with two spaces.
		assertTrue(texts(row).containsAll(Arrays.asList("就诊", "申请提交", no, "北京  协和医院", "内科  心内科",
				"主任医师  王医生", "2026-01-05 上午", "本人  张三  13800000000")));
		assertEquals(View.GONE, row.findViewById(R.id.appoint_btn_check).getVisibility());

		row.performClick();
		OrderInfoActivity info = next(manage);
		// Details load asynchronously; the order number showing marks that the reply arrived.
		waitFor(() -> no.equals(text(info, R.id.orderInfo_orderno)));
		assertTrue(texts(info.getWindow().getDecorView()).containsAll(Arrays.asList("贵宾卡", "门诊预约", "申请提交",
				"中国  北京", "协和医院", "内科  心内科", "王医生(主任医师)", "2026-01-05 上午", "张三(本人)", "身份证",
				"110101199001011234", "YB001", "上午到", "张三")));
	}

	@Test
	public void theFollowUpShowsTheStatusSteps() throws Exception {
		String no = order("2");
		// Two advances after the submit give three steps, newest first: row 0 is the latest with
		// its description, row 2 the submit.
		OrderApi.advanceOrder(server, no, "客服已受理");
		OrderApi.advanceOrder(server, no, "医院已确认");
		OrderInfoActivity info = Robolectric.buildActivity(OrderInfoActivity.class,
				new Intent().putExtra("serviceOrderNo", no)).setup().get();
		waitFor(() -> "已确认".equals(text(info, R.id.orderInfo_status)));
		click(info, R.id.detailbtn);
		OrderDetailActivity detail = next(info);
		waitFor(() -> detail.list.size() == 3);

		int main = info.getResources().getColor(R.color.default_word_color_main);
		int assist = info.getResources().getColor(R.color.default_word_color_assist);
		assertEquals(no, text(detail, R.id.orderdetail_no));
		// The reached status is in the main colour and the later one in the assist colour.
		assertEquals(main, ((TextView) detail.findViewById(R.id.orderStatus_determined)).getCurrentTextColor());
		assertEquals(assist, ((TextView) detail.findViewById(R.id.orderStatus_test)).getCurrentTextColor());
		assertEquals("体检", text(detail, R.id.orderStatus_test));
		assertEquals(Arrays.asList("已确认", "描述:医院已确认"),
				texts(detail.adapter.getView(0, null, null)).subList(0, 2));
		assertEquals("申请提交", texts(detail.adapter.getView(2, null, null)).get(0));
	}

	@Test
	public void aCompletedOrdersReportsAreListedAndOneIsDeletedBySwipe() throws Exception {
		String no = completedOrder();
		// The later-attached picture report is listed first, above the PDF.
		OrderApi.attachReport(server, no, "1", "体检报告" + no, "1", "report.pdf");
		String pictures = (String) OrderApi.attachReport(server, no, "3", "影像" + no, "2", "report_page1.png",
				"report_page2.png").get("reportId");
		OrderReport report = reports(no, 2);
		assertTrue(texts(report.findViewById(R.id.rlout)).containsAll(Arrays.asList("体检", "已完成", no,
				"北京 协和医院", "本人  张三  13800000000")));
		ListView list = (ListView) report.findViewById(R.id.listview);
		assertTrue(texts(list.getAdapter().getView(0, null, list)).containsAll(Arrays.asList("就诊影像报告", "影像" + no)));
		assertTrue(texts(list.getAdapter().getView(1, null, list)).containsAll(Arrays.asList("体检报告", "体检报告" + no)));
		ViewGroup row = (ViewGroup) list.getChildAt(0);
		swipe(list, row.getTop() + row.getHeight() / 2, 300, 100);
		// The row scrolls by 100 px even though the drag covered 200 px.
		assertEquals(100, row.getScrollX());
		((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
		// The delete removes the row locally at once; the server record goes later, hence the wait
		// below.
		assertEquals("体检报告" + no, ((Map<?, ?>) list.getAdapter().getItem(0)).get("reportName"));
		assertEquals(1, list.getAdapter().getCount());
		waitFor(() -> server.find("reports", "reportId", pictures) == null);
	}

	static void swipe(View view, float y, float fromX, float toX) {
		// All events share one timestamp; the middle move is halfway, for example 300, 200, 100.
		long t = SystemClock.uptimeMillis();
		float[] xs = { fromX, (fromX + toX) / 2, toX };
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (float x : xs) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, y, 0));
	}

	@Test
	public void aPdfReportIsDownloadedOnceAndOpened() throws Exception {
		String no = completedOrder();
		// The cached name is the report name trimmed: " 报告n " is saved as 报告n.pdf.
		File file = new File("/sdcard/lormelin/报告" + no + ".pdf");
		OrderApi.attachReport(server, no, "1", " 报告" + no + " ", "1", "report.pdf");
		try {
			ReportInfo pdf = open(reports(no, 1), " 报告" + no + " ");
			waitFor(() -> ShadowToast.showedToast("加载完成2"));
			assertTrue(file.isFile());
			// The sample PDF opens on page 1 of 2.
			assertEquals("page= 1 pageCount= 2", ShadowToast.getTextOfLatestToast());
			assertEquals(" 报告" + no + " ", text(pdf, R.id.tv1));
			assertEquals(1, downloads());
			// Reset so the second wait needs a fresh load toast, which the second open must show
			// by reading the cache with no new download.
			ShadowToast.reset();
			open(reports(no, 1), " 报告" + no + " ");
			waitFor(() -> ShadowToast.showedToast("加载完成2"));
			assertEquals(1, downloads());
		} finally {
			file.delete();
		}
	}

	/** How many times a report screen has shown that it downloads its file. */
	static int downloads() {
		int count = 0;
		// Counts every shown dialog whose tip is the first-view download message, whatever screen
		// raised it.
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
			TextView tip = (TextView) dialog.findViewById(R.id.dialog_txt);
			if (tip != null && "第一次查看，请等待下载".equals(tip.getText().toString())) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void aReportLeftWhileItDownloadsTakesItsDialogAndOpensNothing() throws Exception {
		String no = completedOrder();
		File file = new File("/sdcard/lormelin/离开" + no + ".pdf");
		OrderApi.attachReport(server, no, "1", "离开" + no, "1", "report.pdf");
		OrderReport report = reports(no, 1);
		((ListView) report.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		// Built step by step instead of with setup(), so the loading dialog can be grabbed while
		// the download runs.
		ActivityController<ReportInfo> pdf = Robolectric.buildActivity(ReportInfo.class,
				shadowOf(report).getNextStartedActivity()).create().start().resume();
		Dialog loading = ShadowDialog.getLatestDialog();
		pdf.get().finish();
		pdf.pause().stop().destroy();
		// Finishing and destroying the screen mid-download must dismiss its loading dialog.
		assertFalse(loading.isShowing());
		try {
			ThreadPoolExecutor pool = (ThreadPoolExecutor) ZApplication.getExecutorServiceInstance();
			// Waits for the file to land and the app's shared pool to go idle, then idles the main
			// looper so any posted completion runs; no load toast may show.
			waitFor(() -> file.isFile() && pool.getActiveCount() == 0);
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(ShadowToast.showedToast("加载完成2"));
		} finally {
			file.delete();
		}
	}

	@Test
	public void aPictureReportShowsItsPicturesOneAtATime() throws Exception {
		String no = completedOrder();
		OrderApi.attachReport(server, no, "2", "化验" + no, "2", "report_page1.png", "report_page2.png");
		ReportPhoto photo = open(reports(no, 1), "化验" + no);
		DragImageView picture = (DragImageView) photo.findViewById(R.id.img);
		// The first picture is portrait and the second landscape; left on the first and right on
		// the last keep the same picture, so the views do not wrap.
		waitFor(() -> portrait(picture) == Boolean.TRUE);
		click(photo, R.id.left);
		click(photo, R.id.right);
		waitFor(() -> portrait(picture) == Boolean.FALSE);
		click(photo, R.id.right);
		click(photo, R.id.left);
		waitFor(() -> portrait(picture) == Boolean.TRUE);
	}

	/** Whether the picture shown is taller than wide; null while there is none. */
	static Boolean portrait(ImageView view) {
		// null while no drawable is set; callers compare with Boolean.TRUE and FALSE by identity,
		// which works because autoboxing returns those cached instances.
		if (view.getDrawable() == null) {
			return null;
		}
		return view.getDrawable().getIntrinsicHeight() > view.getDrawable().getIntrinsicWidth();
	}

	@Test
	public void kindsAndStatusesHaveTheirLabelsAndLayouts() throws Exception {
		// One advance shows the visit as 确认中; three advances show the consultation as 已服务.
		String visit = order("1");
		OrderApi.advanceOrder(server, visit, "客服已受理");
		String checkup = completedOrder();
		String consult = order("3");
		OrderApi.advanceOrder(server, consult, "专家已受理");
		OrderApi.advanceOrder(server, consult, "专家已确认");
		OrderApi.advanceOrder(server, consult, "专家已回复");
		AppointmentManageActivity manage = Robolectric.buildActivity(AppointmentManageActivity.class).setup().get();
		assertTrue(texts(row(manage, visit)).containsAll(Arrays.asList("就诊", "确认中", "主任医师  王医生")));
		View checkRow = row(manage, checkup);
		assertTrue(texts(checkRow).containsAll(Arrays.asList("体检", "已完成", "北京 协和医院", "2026-01-05  上午")));
		// Checkup rows hide department and doctor; consultation rows hide the hospital and open
		// nothing when tapped.
		assertEquals(View.GONE, checkRow.findViewById(R.id.keshi).getVisibility());
		assertEquals(View.GONE, checkRow.findViewById(R.id.doctor_name).getVisibility());
		View consultRow = row(manage, consult);
		assertTrue(texts(consultRow).containsAll(Arrays.asList("专家咨询", "已服务", "张三 13800000000")));
		assertEquals(View.GONE, consultRow.findViewById(R.id.hospital_name).getVisibility());
		consultRow.performClick();
		assertNull(shadowOf(manage).getNextStartedActivity());

		checkRow.performClick();
		OrderInfoActivity info = next(manage);
		waitFor(() -> "已完成".equals(text(info, R.id.orderInfo_status)));
		assertEquals("体检套餐：", text(info, R.id.orderInfo_combo_text));
		assertEquals("体检机构：", text(info, R.id.orderInfo_organization_text));
		assertEquals(View.GONE, info.findViewById(R.id.llot1).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.llot2).getVisibility());

		click(info, R.id.orderInfo_detail);
		OrderDetailActivity detail = next(info);
		// The completed checkup has the submit plus four steps.
		waitFor(() -> detail.list.size() == 5);
		assertEquals("体检", text(detail, R.id.orderStatus_test));
		OrderInfoActivity visitInfo = Robolectric.buildActivity(OrderInfoActivity.class,
				new Intent().putExtra("serviceOrderNo", visit)).setup().get();
		waitFor(() -> "确认中".equals(text(visitInfo, R.id.orderInfo_status)));
		assertEquals(View.VISIBLE, visitInfo.findViewById(R.id.llot1).getVisibility());
		click(visitInfo, R.id.detailbtn);
		OrderDetailActivity visitDetail = next(visitInfo);
		// The visit has the submit plus one advance.
		waitFor(() -> visitDetail.list.size() == 2);
		assertEquals("就诊", text(visitDetail, R.id.orderStatus_test));
	}

	@Test
	public void anOrderThatDoesNotLoadOpensNoSteps() throws Exception {
		// Order "0" does not exist, so the load fails and neither the details tap nor the steps
		// button starts a screen.
		OrderInfoActivity info = Robolectric.buildActivity(OrderInfoActivity.class,
				new Intent().putExtra("serviceOrderNo", "0")).setup().get();
		waitFor(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
		click(info, R.id.orderInfo_detail);
		click(info, R.id.detailbtn);
		assertNull(shadowOf(info).getNextStartedActivity());
	}

	@Test
	public void aCancelledOrderOpensTheCancellationSteps() throws Exception {
		String no = order("1");
		OrderApi.cancelOrder(server, no, "用户申请取消");
		OrderInfoActivity info = Robolectric.buildActivity(OrderInfoActivity.class,
				new Intent().putExtra("serviceOrderNo", no)).setup().get();
		waitFor(() -> "取消申请".equals(text(info, R.id.orderInfo_status)));
		click(info, R.id.orderInfo_detail);
		OrderDetailActivity_cancel cancel = next(info);
		waitFor(() -> cancel.list.size() == 2);

		int main = info.getResources().getColor(R.color.default_word_color_main);
		int assist = info.getResources().getColor(R.color.default_word_color_assist);
		assertEquals(main, ((TextView) cancel.findViewById(R.id.orderStatus_determined)).getCurrentTextColor());
		assertEquals(assist, ((TextView) cancel.findViewById(R.id.orderStatus_completed)).getCurrentTextColor());
		// The cancellation step comes first; the submit step is last, with its message in red.
		assertEquals(Arrays.asList("用户申请取消"), texts(cancel.adapter.getView(0, null, null)).subList(0, 1));
		TextView last = (TextView) cancel.adapter.getView(1, null, null).findViewById(R.id.orderMessage);
		assertEquals("您的预约申请已提交，等待确认", last.getText().toString());
		assertEquals(info.getResources().getColor(R.color.red), last.getCurrentTextColor());
	}

	@Test
	public void aFailedReportDownloadShowsItsTip() throws Exception {
		String no = completedOrder();
		// The server has no missing.pdf, so the download fails with a toast and leaves no cached
		// file.
		OrderApi.attachReport(server, no, "1", "缺失" + no, "1", "missing.pdf");
		open(reports(no, 1), "缺失" + no);
		waitFor(() -> "文件下载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(new File("/sdcard/lormelin/缺失" + no + ".pdf").exists());
	}
}
