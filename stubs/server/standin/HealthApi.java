/*
 * Stand-in for the backend's endpoints of health centre: archives, reports and uploads (see MedicalServer).
 *
 * Records this area keeps (all values strings):
 * - "healthArchives", one per person (a "contacts" record of PersonalApi): ownerPhone,
 *   accountRelationId, sex ("1" 男, "2" 女), birthday, married ("1" 未婚, "2" 已婚, "3" 丧偶),
 *   bloodType ("1" A型, "2" B型, "3" O型, "4" AB型, "" not given), drugAllergy, previousHistory,
 *   familyHistory, geneticHistory, operationHistory.
 * - "uploads", the files the app uploaded: name (served as uploadedFile?name=<name>), ownerPhone,
 *   bytes.
 * - A person's uploaded report is a "reports" record (keys in OrderApi) with serviceOrderNo "".
 */
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class HealthApi {
	private static final String[] ARCHIVE = { "sex", "birthday", "married", "bloodType", "drugAllergy",
			"previousHistory", "familyHistory", "geneticHistory", "operationHistory" };
	private static int uploadCount, reportCount;

	static void register(final MedicalServer server) {
		server.on("readHealthInfor", new MedicalServer.Endpoint() {
			@Override
			public Map<String, Object> handle(MedicalServer.Request request) {
				Map<String, Object> user = server.user(request);
				if (user == null) {
					return MedicalServer.loginInvalid();
				}
				if (mine(server, "contacts", user, request) == null) {
					return MedicalServer.reply("1", "该用户不存在");
				}
				// a person without an archive yet gets empty fields to fill
				Map<String, Object> archive = mine(server, "healthArchives", user, request);
				Map<String, Object> single = new LinkedHashMap<String, Object>();
				for (String key : ARCHIVE) {
					single.put(key, archive == null ? "" : archive.get(key));
				}
				return MedicalServer.ok("查询成功", single);
			}
		});
		server.on("saveHealthInfo", new MedicalServer.Endpoint() {
			@Override
			public Map<String, Object> handle(MedicalServer.Request request) {
				Map<String, Object> user = server.user(request);
				if (user == null) {
					return MedicalServer.loginInvalid();
				}
				if (mine(server, "contacts", user, request) == null) {
					return MedicalServer.reply("1", "该用户不存在");
				}
				if (!request.get("sex").matches("[12]")) {
					return MedicalServer.reply("1", "性别不能为空");
				}
				if (request.get("birthday").isEmpty()) {
					return MedicalServer.reply("1", "出生日期不能为空");
				}
				if (!request.get("married").matches("[123]")) {
					return MedicalServer.reply("1", "婚姻状况不能为空");
				}
				Map<String, Object> archive = mine(server, "healthArchives", user, request);
				if (archive == null) {
					archive = new LinkedHashMap<String, Object>();
					archive.put("ownerPhone", user.get("phoneNumber"));
					archive.put("accountRelationId", request.get("accountRelationId"));
					server.records("healthArchives").add(archive);
				}
				for (String key : ARCHIVE) {
					archive.put(key, request.get(key));
				}
				return MedicalServer.reply("0", "保存成功");
			}
		});
		server.on("upload", new MedicalServer.Endpoint() {
			@Override
			public Map<String, Object> handle(MedicalServer.Request request) throws Exception {
				String token = request.headers.getFirst("token");
				Map<String, Object> user = token == null || token.isEmpty() ? null : server.find("users", "token", token);
				if (user == null) {
					return MedicalServer.loginInvalid();
				}
				// the multipart body: the part named "file", its bytes between the blank line and
				// the next boundary (ISO-8859-1 keeps one char a byte)
				String type = request.contentType == null ? "" : request.contentType;
				String boundary = "\r\n--" + type.replaceAll(".*boundary=\"?([^\";]*)\"?.*", "$1");
				String body = new String(request.body, "ISO-8859-1");
				int part = body.indexOf("name=\"file\"");
				if (!type.startsWith("multipart/") || part < 0) {
					return MedicalServer.reply("1", "请选择要上传的文件");
				}
				int start = body.indexOf("\r\n\r\n", part) + 4;
				Matcher extension = Pattern.compile("filename=\"[^\"\r\n]*?(\\.\\w+)?\"").matcher(
						body.substring(part, start));
				Map<String, Object> upload = new LinkedHashMap<String, Object>();
				upload.put("name", "U" + (++uploadCount) + (extension.find() && extension.group(1) != null
						? extension.group(1).toLowerCase() : ""));
				upload.put("ownerPhone", user.get("phoneNumber"));
				upload.put("bytes", Arrays.copyOfRange(request.body, start, body.indexOf(boundary, start)));
				server.records("uploads").add(upload);
				Map<String, Object> single = new LinkedHashMap<String, Object>();
				single.put("reportUrl", "http://127.0.0.1:" + MedicalServer.PORT + "/medical/uploadedFile?name="
						+ upload.get("name"));
				return MedicalServer.ok("上传成功", single);
			}
		});
		server.on("uploadedFile", new MedicalServer.Endpoint() {
			@Override
			public Map<String, Object> handle(MedicalServer.Request request) {
				Map<String, Object> upload = server.find("uploads", "name", request.params.get("name"));
				if (upload == null) {
					return MedicalServer.reply("1", "文件不存在");
				}
				return MedicalServer.raw("application/octet-stream", (byte[]) upload.get("bytes"));
			}
		});
		server.on("uploadExaminationReport", new MedicalServer.Endpoint() {
			@Override
			public Map<String, Object> handle(MedicalServer.Request request) {
				Map<String, Object> user = server.user(request);
				if (user == null) {
					return MedicalServer.loginInvalid();
				}
				if (mine(server, "contacts", user, request) == null) {
					return MedicalServer.reply("1", "该用户不存在");
				}
				if (!request.get("examinationReportType").matches("[1-4]")) {
					return MedicalServer.reply("1", "报告类型不能为空");
				}
				if (request.get("examinationDate").isEmpty()) {
					return MedicalServer.reply("1", "检查日期不能为空");
				}
				if (request.get("reportName").isEmpty()) {
					return MedicalServer.reply("1", "报告名称不能为空");
				}
				if (request.get("reportUrl").isEmpty()) {
					return MedicalServer.reply("1", "请选择要上传的文件");
				}
				Map<String, Object> report = new LinkedHashMap<String, Object>();
				report.put("reportId", "H" + (++reportCount));
				report.put("ownerPhone", user.get("phoneNumber"));
				report.put("serviceOrderNo", "");
				for (String key : new String[] { "accountRelationId", "examinationReportType", "examinationDate",
						"reportName", "fileType" }) {
					report.put(key, request.get(key));
				}
				List<String> urls = new ArrayList<String>();
				urls.add(request.get("reportUrl"));
				report.put("reportUrl", urls);
				server.records("reports").add(report);
				return MedicalServer.reply("0", "上传成功");
			}
		});
	}

	/** The user's record of kind for the request's person (accountRelationId); null if none. */
	private static Map<String, Object> mine(MedicalServer server, String kind, Map<String, Object> user,
			MedicalServer.Request request) {
		return MedicalServer.first(PersonalApi.owned(server, kind, user), "accountRelationId",
				request.get("accountRelationId"));
	}
}
