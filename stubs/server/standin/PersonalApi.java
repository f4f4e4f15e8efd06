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
	/** The relations' labels by relationId. */
	static final String[] RELATIONS = { "", "本人", "家人", "亲戚", "朋友", "员工" };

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
	static Map<String, Object> rights(MedicalServer server, Map<String, Object> card) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("cardNo", card.get("cardNo"));
		row.put("cardName", card.get("cardName"));
		row.put("serviceEndDate", card.get("endDate"));
		row.put("remainDate", String.valueOf(ChronoUnit.DAYS.between(LocalDate.now(),
				LocalDate.parse(String.valueOf(card.get("endDate"))))));
		row.put("totalPoints", card.get("points"));
		row.put("totalUsedPoints", card.containsKey("usedPoints") ? card.get("usedPoints") : "0");
		List<Map<String, Object>> prods = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> prod : server.records("cardProducts")) {
			if (!prod.get("cardTypeNo").equals(card.get("cardTypeNo"))) {
				continue;
			}
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("prodNameInSet", prod.get("serviceProdName"));
			item.put("rightMod", rightMod(prod));
			item.put("totalRights", String.valueOf(MedicalServer.number(prod.get("times"))));
			item.put("usedRights", String.valueOf(usedTimes(card, prod)));
			item.put("pointsPerUsed", prod.get("point"));
			prods.add(item);
		}
		row.put("cardProdList", prods);
		return row;
	}

	/** How a product is counted: "1" by uses, else "2" by points, else "3" no limit. */
	static String rightMod(Map<String, Object> prod) {
		return MedicalServer.number(prod.get("times")) > 0 ? "1" : MedicalServer.number(prod.get("point")) > 0 ? "2" : "3";
	}

	/** The uses of the product the card has spent. */
	@SuppressWarnings("unchecked")
	static int usedTimes(Map<String, Object> card, Map<String, Object> prod) {
		Map<String, Object> used = (Map<String, Object>) card.get("usedTimes");
		return used == null ? 0 : MedicalServer.number(used.get(prod.get("serviceProdId")));
	}

	/** What keeps the card from one more use of the product: "times" used up, "points" too few; null when nothing. */
	static String shortOf(Map<String, Object> card, Map<String, Object> prod) {
		String mod = rightMod(prod);
		if (mod.equals("1") && usedTimes(card, prod) >= MedicalServer.number(prod.get("times"))) {
			return "times";
		}
		if (mod.equals("2") && MedicalServer.number(card.get("points")) - MedicalServer.number(card.get("usedPoints"))
				< MedicalServer.number(prod.get("point"))) {
			return "points";
		}
		return null;
	}

	/** Spends one use of the product on the card: a use when counted by uses, the points of one when by points. */
	@SuppressWarnings("unchecked")
	static void spend(Map<String, Object> card, Map<String, Object> prod) {
		String mod = rightMod(prod);
		if (mod.equals("1")) {
			if (card.get("usedTimes") == null) {
				card.put("usedTimes", new LinkedHashMap<String, Object>());
			}
			((Map<String, Object>) card.get("usedTimes")).put(String.valueOf(prod.get("serviceProdId")),
					String.valueOf(usedTimes(card, prod) + 1));
		} else if (mod.equals("2")) {
			card.put("usedPoints", String.valueOf(MedicalServer.number(card.get("usedPoints"))
					+ MedicalServer.number(prod.get("point"))));
		}
	}

	/** The account's bound card and its product of serviceType that cardProdId ("cardNo-serviceProdId") names; null if none. */
	static Map<String, Object>[] cardProduct(MedicalServer server, Map<String, Object> user, String cardProdId,
			String serviceType) {
		for (Map<String, Object> card : cards(server, user)) {
			for (Map<String, Object> prod : server.records("cardProducts")) {
				if (prod.get("cardTypeNo").equals(card.get("cardTypeNo")) && serviceType.equals(prod.get("serviceType"))
						&& cardProdId.equals(card.get("cardNo") + "-" + prod.get("serviceProdId"))) {
					@SuppressWarnings("unchecked")
					Map<String, Object>[] found = new Map[] { card, prod };
					return found;
				}
			}
		}
		return null;
	}

	/** The account's person with that accountRelationId; null if none. */
	static Map<String, Object> contact(MedicalServer server, Map<String, Object> user, String accountRelationId) {
		return MedicalServer.first(contacts(server, user), "accountRelationId", accountRelationId);
	}

	/** A booking's order fields: the request's data less the token, and the person as orders name them. */
	static Map<String, Object> orderFields(MedicalServer.Request request, Map<String, Object> person) {
		Map<String, Object> fields = new LinkedHashMap<String, Object>(request.data);
		fields.remove("token");
		fields.putAll(MedicalServer.pick(person, "accountRelationId", "userName", "phone"));
		fields.put("relationName", RELATIONS[MedicalServer.number(person.get("relationId"))]);
		fields.put("identityTypeNo", person.get("cardType"));
		fields.put("identityCode", person.get("cardNo"));
		fields.put("medicalInsuranceNo", person.get("medicarecardNo"));
		return fields;
	}

	/** The records of kind the account owns (ownerPhone), in the order they were made. */
	static List<Map<String, Object>> owned(MedicalServer server, String kind, Map<String, Object> user) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> record : server.records(kind)) {
			if (user.get("phoneNumber").equals(record.get("ownerPhone"))) {
				out.add(record);
			}
		}
		return out;
	}

	/** The people the account books for, in the order they were added. */
	static List<Map<String, Object>> contacts(MedicalServer server, Map<String, Object> user) {
		return owned(server, "contacts", user);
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
		return MedicalServer.first(contacts(server, user), "relationId", "1");
	}

	/** The cards bound to the account. */
	static List<Map<String, Object>> cards(MedicalServer server, Map<String, Object> user) {
		return owned(server, "cards", user);
	}

	static int page(MedicalServer.Request request) {
		return request.get("page").isEmpty() ? 1 : Integer.parseInt(request.get("page"));
	}
}
