/*
 * Stand-in for the backend's endpoints of personal centre, people one books for, cards and rights (see MedicalServer).
 *
 * Records this area keeps (all values strings):
 * - "users" (AccountApi): this area reads phoneNumber and token, and sets name when the account
 *   holder saves their own details.
 * - "contacts", the people an account books for: accountRelationId (the person's id), ownerPhone
 *   (the account's phoneNumber), relationId ("1" 本人, "2" 家人, "3" 亲戚, "4" 朋友, "5" 员工),
 *   userName, cardType ("1" 身份证, "2" 护照), cardNo, medicarecardNo, phone. The account holder
 *   is the one contact with relationId "1"; saving details with relationId "1" or "" updates it.
 * - "cards": cardNo, password, cardTypeNo, cardName, endDate ("yyyy-MM-dd"), points (the points
 *   the card carries), ownerPhone ("" until bound), and what bookings have spent: usedPoints
 *   (absent = "0") and usedTimes (serviceProdId -> uses taken, absent = none).
 * - "cardProducts", the packages each card type carries: cardTypeNo, serviceProdId,
 *   serviceProdName, serviceType ("1" doctor visit, "2" health check, "3" expert consultation),
 *   times (uses the card gives; "0" = not counted by uses), point (points one use costs).
 *   In the rights list a product with times > 0 is counted by uses (rightMod "1"), else one
 *   with point > 0 by points (rightMod "2"), else it has no limit (rightMod "3").
 */
package standin;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class PersonalApi {
	/** Rows a page of the paged lists. */
	static final int ROWS = 10;

	static void register(final MedicalServer server) {
		server.on("queryInfo", new MedicalServer.Endpoint() {
			@Override
			public Map<String, Object> handle(MedicalServer.Request request) {
				Map<String, Object> user = server.user(request);
				if (user == null) {
					return MedicalServer.loginInvalid();
				}
				return MedicalServer.ok("查询成功", profile(server, user));
			}
		});
		server.on("completeUserInfo", new MedicalServer.Endpoint() {
			@Override
			public Map<String, Object> handle(MedicalServer.Request request) {
				Map<String, Object> user = server.user(request);
				if (user == null) {
					return MedicalServer.loginInvalid();
				}
				if (request.get("userName").trim().isEmpty() || request.get("cardNo").trim().isEmpty()
						|| request.get("phone").trim().isEmpty()) {
					return MedicalServer.reply("1", "请填写完整信息");
				}
				if (!request.get("cardType").matches("[12]")) {
					return MedicalServer.reply("1", "请选择证件类型");
				}
				// the add form, prefilled with one's own details, sends them without a relation
				String relationId = request.get("relationId").isEmpty() ? "1" : request.get("relationId");
				if (!relationId.matches("[1-5]")) {
					return MedicalServer.reply("1", "请选择关系");
				}
				Map<String, Object> person = "1".equals(relationId) ? self(server, user) : null;
				if (person == null) {
					person = new LinkedHashMap<String, Object>();
					person.put("accountRelationId", String.valueOf(server.records("contacts").size() + 1));
					person.put("ownerPhone", user.get("phoneNumber"));
					server.records("contacts").add(person);
				}
				person.put("relationId", relationId);
				for (String key : new String[] { "userName", "cardType", "cardNo", "medicarecardNo", "phone" }) {
					person.put(key, request.get(key).trim());
				}
				if ("1".equals(relationId)) {
					user.put("name", person.get("userName"));
				}
				return MedicalServer.reply("0", "保存成功");
			}
		});
		MedicalServer.Endpoint people = new MedicalServer.Endpoint() {
			@Override
			public Map<String, Object> handle(MedicalServer.Request request) {
				Map<String, Object> user = server.user(request);
				if (user == null) {
					return MedicalServer.loginInvalid();
				}
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> person : contacts(server, user)) {
					Map<String, Object> row = new LinkedHashMap<String, Object>(person);
					row.remove("ownerPhone");
					row.put("relationNo", person.get("accountRelationId"));
					rows.add(row);
				}
				return MedicalServer.page("查询成功", rows, page(request), ROWS);
			}
		};
		server.on("queryAllUserInfo", people);
		server.on("queryAllrUserInfo", people);
		server.on("queryUserInfo", new MedicalServer.Endpoint() {
			@Override
			public Map<String, Object> handle(MedicalServer.Request request) {
				Map<String, Object> user = server.user(request);
				if (user == null) {
					return MedicalServer.loginInvalid();
				}
				// Empty while the account has nobody to book for; else the account holder's details.
				Map<String, Object> single = new LinkedHashMap<String, Object>();
				if (!contacts(server, user).isEmpty()) {
					single.put("phoneNumber", user.get("phoneNumber"));
					single.putAll(profile(server, user));
				}
				return MedicalServer.ok("查询成功", single);
			}
		});
		server.on("activeCard", new MedicalServer.Endpoint() {
			@Override
			public Map<String, Object> handle(MedicalServer.Request request) {
				Map<String, Object> user = server.user(request);
				if (user == null) {
					return MedicalServer.loginInvalid();
				}
				Map<String, Object> card = server.find("cards", "cardNo", request.get("cardNo").trim());
				if (card == null) {
					return MedicalServer.reply("1", "卡号不存在");
				}
				if (!request.get("password").equals(card.get("password"))) {
					return MedicalServer.reply("1", "卡密码错误");
				}
				if (!"".equals(card.get("ownerPhone"))) {
					return MedicalServer.reply("1", "该卡已被绑定");
				}
				card.put("ownerPhone", user.get("phoneNumber"));
				Map<String, Object> single = new LinkedHashMap<String, Object>();
				single.put("cardName", card.get("cardName"));
				single.put("cardCount", String.valueOf(cards(server, user).size()));
				return MedicalServer.ok("绑卡成功", single);
			}
		});
		server.on("personalInterests", new MedicalServer.Endpoint() {
			@Override
			public Map<String, Object> handle(MedicalServer.Request request) {
				Map<String, Object> user = server.user(request);
				if (user == null) {
					return MedicalServer.loginInvalid();
				}
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> card : cards(server, user)) {
					rows.add(rights(server, card));
				}
				return MedicalServer.page("查询成功", rows, page(request), ROWS);
			}
		});
	}

	/** A bound card as the rights list shows it: dates, points and each product's uses. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> rights(MedicalServer server, Map<String, Object> card) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("cardNo", card.get("cardNo"));
		row.put("cardName", card.get("cardName"));
		row.put("serviceEndDate", card.get("endDate"));
		row.put("remainDate", String.valueOf(ChronoUnit.DAYS.between(LocalDate.now(),
				LocalDate.parse(String.valueOf(card.get("endDate"))))));
		row.put("totalPoints", card.get("points"));
		row.put("totalUsedPoints", card.containsKey("usedPoints") ? card.get("usedPoints") : "0");
		Map<String, Object> used = (Map<String, Object>) card.get("usedTimes");
		List<Map<String, Object>> prods = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> prod : server.records("cardProducts")) {
			if (!prod.get("cardTypeNo").equals(card.get("cardTypeNo"))) {
				continue;
			}
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("prodNameInSet", prod.get("serviceProdName"));
			int times = Integer.parseInt(String.valueOf(prod.get("times")));
			item.put("rightMod", times > 0 ? "1" : Integer.parseInt(String.valueOf(prod.get("point"))) > 0 ? "2" : "3");
			item.put("totalRights", String.valueOf(times));
			Object usedTimes = used == null ? null : used.get(prod.get("serviceProdId"));
			item.put("usedRights", usedTimes == null ? "0" : String.valueOf(usedTimes));
			item.put("pointsPerUsed", prod.get("point"));
			prods.add(item);
		}
		row.put("cardProdList", prods);
		return row;
	}

	/** The people the account books for, in the order they were added. */
	static List<Map<String, Object>> contacts(MedicalServer server, Map<String, Object> user) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> person : server.records("contacts")) {
			if (person.get("ownerPhone").equals(user.get("phoneNumber"))) {
				out.add(person);
			}
		}
		return out;
	}

	/**
	 * The account holder's details: userName, cardType, cardNo, medicarecardNo. Before they saved
	 * any, the account's name and an identity card (cardType "1") without numbers.
	 */
	static Map<String, Object> profile(MedicalServer server, Map<String, Object> user) {
		Map<String, Object> self = self(server, user);
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("userName", self == null ? user.get("name") : self.get("userName"));
		out.put("cardType", self == null ? "1" : self.get("cardType"));
		out.put("cardNo", self == null ? "" : self.get("cardNo"));
		out.put("medicarecardNo", self == null ? "" : self.get("medicarecardNo"));
		return out;
	}

	/** The account holder's own contact (relationId "1"); null until they saved their details. */
	static Map<String, Object> self(MedicalServer server, Map<String, Object> user) {
		for (Map<String, Object> person : contacts(server, user)) {
			if ("1".equals(person.get("relationId"))) {
				return person;
			}
		}
		return null;
	}

	/** The cards bound to the account. */
	static List<Map<String, Object>> cards(MedicalServer server, Map<String, Object> user) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> card : server.records("cards")) {
			if (card.get("ownerPhone").equals(user.get("phoneNumber"))) {
				out.add(card);
			}
		}
		return out;
	}

	static int page(MedicalServer.Request request) {
		return request.get("page").isEmpty() ? 1 : Integer.parseInt(request.get("page"));
	}
}
