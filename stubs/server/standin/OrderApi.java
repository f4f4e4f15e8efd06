/*
 * Stand-in for the backend's endpoints of orders: appointment management, order details, follow-up
 * and examination reports (see MedicalServer); plus the back-office calls tests use to make,
 * advance and cancel orders and to attach reports.
 *
 * Order status codes (orderStatus; the screens read them as serviceOrderStatus or
 * serviceOrderStatusId): 1 申请提交, 2 确认中, 3 已确认, 4 已服务, 5 已完成 in that order; a
 * cancellation goes 11 取消申请, then 12 取消确认.
 *
 * "orders" records, as the booking areas create them (createOrder, or the same keys):
 *   serviceOrderNo, serviceType ("1" visit, "2" check-up, "3" consultation), orderStatus,
 *   ownerPhone, createTime "yyyy-MM-dd HH:mm:ss", followUp (the log, oldest first);
 *   the person: accountRelationId, userName, phone, relationName (the relation's label: 本人, 家人…),
 *   identityTypeNo ("1" 身份证, "2" 护照), identityCode, medicalInsuranceNo;
 *   the place: countryName, cityName, hospitalName, hospitalOfficeTypeName, hospitalOfficeName,
 *   clinicName, doctorName, doctorTitle, workDate "yyyy-MM-dd", workAp ("1" 上午, "2" 下午, "3" 全天);
 *   the package: cardName, isFather ("0" when the package has no sub-packages, "-1" when it has), prodNameInSetFather,
 *   prodNameInSetSon; orderDesc (the message left with the booking); plus any booking field as sent.
 * Follow-up log records: orderLogText (the status label), orderDelText (what was done),
 *   orderDelTime "yyyy-MM-dd HH:mm:ss".
 * "reports" records (a person's, and an order's when serviceOrderNo is not ""): reportId,
 *   ownerPhone, accountRelationId, serviceOrderNo, examinationReportType ("1" 体检报告, "2" 就诊化验报告,
 *   "3" 就诊影像报告, "4" 就诊其他报告), examinationDate, reportName, fileType ("1" PDF, "2" pictures),
 *   reportUrl (a list of file URLs; a single URL string is taken as a list of one).
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OrderApi {
	public static final String SUBMITTED = "1";
	public static final String CONFIRMING = "2";
	public static final String CONFIRMED = "3";
	public static final String SERVED = "4";
	public static final String COMPLETED = "5";
	public static final String CANCEL_REQUESTED = "11";
	public static final String CANCEL_CONFIRMED = "12";

	private static final String[][] LABELS = { { SUBMITTED, "申请提交" }, { CONFIRMING, "确认中" },
			{ CONFIRMED, "已确认" }, { SERVED, "已服务" }, { COMPLETED, "已完成" },
			{ CANCEL_REQUESTED, "取消申请" }, { CANCEL_CONFIRMED, "取消确认" } };
	private static final int ROWS = 10;
	private static int orderCount, reportCount;

	static void register(final MedicalServer server) {
		server.on("bespeakManage", new MedicalServer.Endpoint() {
			@Override
			public Map<String, Object> handle(MedicalServer.Request request) {
				Map<String, Object> user = server.user(request);
				if (user == null) {
					return MedicalServer.loginInvalid();
				}
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> order : PersonalApi.owned(server, "orders", user)) {
					Map<String, Object> row = MedicalServer.pick(order, "accountRelationId", "serviceType", "serviceOrderNo",
							"cityName", "hospitalName", "clinicName", "hospitalOfficeName", "doctorName",
							"doctorTitle", "relationName", "phone", "userName");
					row.put("serviceOrderStatus", order.get("orderStatus"));
					row.put("doctorWorkDate", order.get("workDate"));
					row.put("doctorWorkAp", order.get("workAp"));
					row.put("relationType", order.get("relationName"));
					row.put("createDate", order.get("createTime"));
					rows.add(0, row);
				}
				return MedicalServer.page("", rows, PersonalApi.page(request), ROWS);
			}
		});
		server.on("queryOrderDetail", new MedicalServer.Endpoint() {
			@Override
			public Map<String, Object> handle(MedicalServer.Request request) {
				Map<String, Object> user = server.user(request);
				if (user == null) {
					return MedicalServer.loginInvalid();
				}
				Map<String, Object> order = order(server, user, request);
				if (order == null) {
					return MedicalServer.reply("1", "订单不存在");
				}
				Map<String, Object> single = MedicalServer.pick(order, "serviceOrderNo", "cardName", "prodNameInSetSon",
						"prodNameInSetFather", "isFather", "countryName", "cityName", "hospitalName",
						"hospitalOfficeName", "hospitalOfficeTypeName", "doctorName", "doctorTitle", "identityTypeNo",
						"identityCode", "medicalInsuranceNo", "workDate", "workAp", "phone", "orderDesc");
				single.put("service_type", order.get("serviceType"));
				single.put("serviceOrderStatusId", order.get("orderStatus"));
				single.put("orderDelTime", order.get("createTime"));
				single.put("relationName", order.get("userName"));
				single.put("relationType", order.get("relationName"));
				single.put("workAp", VisitApi.HALF_DAYS[MedicalServer.number(order.get("workAp"))]);
				return MedicalServer.ok("", single);
			}
		});
		server.on("queryOrderFollowDetail", new MedicalServer.Endpoint() {
			@Override
			@SuppressWarnings("unchecked")
			public Map<String, Object> handle(MedicalServer.Request request) {
				Map<String, Object> user = server.user(request);
				if (user == null) {
					return MedicalServer.loginInvalid();
				}
				Map<String, Object> order = order(server, user, request);
				if (order == null) {
					return MedicalServer.reply("1", "订单不存在");
				}
				List<Map<String, Object>> log = new ArrayList<Map<String, Object>>(
						(List<Map<String, Object>>) order.get("followUp"));
				Collections.reverse(log);
				Map<String, Object> reply = MedicalServer.page("", log, PersonalApi.page(request), ROWS);
				Map<String, Object> single = MedicalServer.pick(order, "serviceOrderNo");
				single.put("serviceOrderStatus", order.get("orderStatus"));
				single.put("service_type", order.get("serviceType"));
				reply.put("singleData", single);
				return reply;
			}
		});
		server.on("queryExaminationReport", new MedicalServer.Endpoint() {
			@Override
			public Map<String, Object> handle(MedicalServer.Request request) {
				Map<String, Object> user = server.user(request);
				if (user == null) {
					return MedicalServer.loginInvalid();
				}
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> report : PersonalApi.owned(server, "reports", user)) {
					if (MedicalServer.matches(report, request, "accountRelationId")
							&& MedicalServer.matches(report, request, "serviceOrderNo")) {
						Map<String, Object> row = MedicalServer.pick(report, "reportId", "examinationDate", "examinationReportType",
								"reportName", "fileType");
						Object url = report.get("reportUrl");
						row.put("reportUrl", url instanceof List ? url : Collections.singletonList(url));
						rows.add(0, row);
					}
				}
				return MedicalServer.list("", rows);
			}
		});
		server.on("dateExaminationReport", new MedicalServer.Endpoint() {
			@Override
			public Map<String, Object> handle(MedicalServer.Request request) {
				Map<String, Object> user = server.user(request);
				if (user == null) {
					return MedicalServer.loginInvalid();
				}
				Map<String, Object> report = server.find("reports", "reportId", request.get("reportId"));
				if (report == null || !user.get("phoneNumber").equals(report.get("ownerPhone"))
						|| !request.get("accountRelationId").equals(String.valueOf(report.get("accountRelationId")))) {
					return MedicalServer.reply("1", "报告不存在");
				}
				server.records("reports").remove(report);
				return MedicalServer.reply("0", "删除成功");
			}
		});
	}

	/**
	 * Back office: a new order of kind serviceType ("1", "2", "3") for the account ownerPhone, with
	 * the given fields (keys above), in status 1 with its first follow-up entry.
	 */
	public static Map<String, Object> createOrder(MedicalServer server, String ownerPhone, String serviceType,
			Map<String, Object> fields) {
		synchronized (server) {
			Map<String, Object> order = new LinkedHashMap<String, Object>(fields);
			order.put("serviceOrderNo", new SimpleDateFormat("yyyyMMdd").format(new Date())
					+ String.format("%04d", ++orderCount));
			order.put("serviceType", serviceType);
			order.put("ownerPhone", ownerPhone);
			order.put("createTime", now());
			order.put("followUp", new ArrayList<Map<String, Object>>());
			server.records("orders").add(order);
			return moveTo(order, SUBMITTED, "您的预约申请已提交，等待确认");
		}
	}

	/**
	 * Back office: moves the order one follow-up step on (1 to 5, 11 to 12) with what was done;
	 * an order at its last step stays there.
	 */
	public static Map<String, Object> advanceOrder(MedicalServer server, String serviceOrderNo, String note) {
		synchronized (server) {
			Map<String, Object> order = server.find("orders", "serviceOrderNo", serviceOrderNo);
			String status = (String) order.get("orderStatus");
			if (status.equals(COMPLETED) || status.equals(CANCEL_CONFIRMED)) {
				return order;
			}
			return moveTo(order, String.valueOf(Integer.parseInt(status) + 1), note);
		}
	}

	/** Back office: the order's cancellation is asked for (status 11); advanceOrder confirms it. */
	public static Map<String, Object> cancelOrder(MedicalServer server, String serviceOrderNo, String note) {
		synchronized (server) {
			return moveTo(server.find("orders", "serviceOrderNo", serviceOrderNo), CANCEL_REQUESTED, note);
		}
	}

	/**
	 * Back office: a report of the order's person, dated today, made of files served from
	 * stubs/files/ (one PDF for fileType "1", pictures for "2").
	 */
	public static Map<String, Object> attachReport(MedicalServer server, String serviceOrderNo,
			String examinationReportType, String reportName, String fileType, String... files) {
		synchronized (server) {
			Map<String, Object> order = server.find("orders", "serviceOrderNo", serviceOrderNo);
			Map<String, Object> report = MedicalServer.pick(order, "ownerPhone", "accountRelationId", "serviceOrderNo");
			report.put("reportId", "R" + (++reportCount));
			report.put("examinationReportType", examinationReportType);
			report.put("examinationDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
			report.put("reportName", reportName);
			report.put("fileType", fileType);
			List<String> urls = new ArrayList<String>();
			for (String file : files) {
				urls.add("http://127.0.0.1:" + MedicalServer.PORT + "/medical/files/" + file);
			}
			report.put("reportUrl", urls);
			server.records("reports").add(report);
			return report;
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> moveTo(Map<String, Object> order, String status, String note) {
		order.put("orderStatus", status);
		Map<String, Object> entry = new LinkedHashMap<String, Object>();
		for (String[] label : LABELS) {
			if (label[0].equals(status)) {
				entry.put("orderLogText", label[1]);
			}
		}
		entry.put("orderDelText", note);
		entry.put("orderDelTime", now());
		((List<Map<String, Object>>) order.get("followUp")).add(entry);
		return order;
	}

	/** The request's order when it belongs to the user; null otherwise. */
	private static Map<String, Object> order(MedicalServer server, Map<String, Object> user,
			MedicalServer.Request request) {
		Map<String, Object> order = server.find("orders", "serviceOrderNo", request.get("serviceOrderNo"));
		return order != null && user.get("phoneNumber").equals(order.get("ownerPhone")) ? order : null;
	}




	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
