/*
 * Stand-in for the backend's endpoints of expert consultations (see MedicalServer).
 *
 * A consultation is an order of kind "3" (OrderApi.createOrder) that also keeps the question
 * (content). The package it spends is a product of one of the account's bound cards, named in
 * the app by cardProdId = "<cardNo>-<serviceProdId>" (as VisitApi's queryServiceSetProd lists them); a use
 * is spent as PersonalApi's header describes (usedTimes, usedPoints).
 * "serviceUnits" of its packages (stubs/seed/consult.json): as VisitApi describes them.
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ConsultApi {
	private static final String[] RELATIONS = { "", "本人", "家人", "亲戚", "朋友", "员工" };

	static void register(final MedicalServer server) {
		server.on("expertConsultation", new MedicalServer.Endpoint() {
			@Override
			@SuppressWarnings("unchecked")
			public Map<String, Object> handle(MedicalServer.Request request) {
				Map<String, Object> user = server.user(request);
				if (user == null) {
					return MedicalServer.loginInvalid();
				}
				Map<String, Object> card = null;
				Map<String, Object> prod = null;
				for (Map<String, Object> mine : PersonalApi.cards(server, user)) {
					for (Map<String, Object> p : server.records("cardProducts")) {
						if (p.get("cardTypeNo").equals(mine.get("cardTypeNo")) && "3".equals(p.get("serviceType"))
								&& request.get("cardProdId").equals(mine.get("cardNo") + "-" + p.get("serviceProdId"))) {
							card = mine;
							prod = p;
						}
					}
				}
				if (prod == null) {
					return MedicalServer.reply("1", "请选择咨询套餐");
				}
				Map<String, Object> person = null;
				for (Map<String, Object> p : PersonalApi.contacts(server, user)) {
					if (request.get("accountRelationId").equals(p.get("accountRelationId"))) {
						person = p;
					}
				}
				if (person == null) {
					return MedicalServer.reply("1", "请选择咨询人");
				}
				if (request.get("content").trim().isEmpty()) {
					return MedicalServer.reply("1", "请输入咨询内容");
				}
				// spend one use: counted by uses, else by points, else free
				int times = Integer.parseInt(String.valueOf(prod.get("times")));
				int point = Integer.parseInt(String.valueOf(prod.get("point")));
				Map<String, Object> used = (Map<String, Object>) card.get("usedTimes");
				if (used == null) {
					used = new HashMap<String, Object>();
					card.put("usedTimes", used);
				}
				int usedTimes = used.containsKey(prod.get("serviceProdId"))
						? Integer.parseInt(String.valueOf(used.get(prod.get("serviceProdId")))) : 0;
				int usedPoints = card.containsKey("usedPoints") ? Integer.parseInt(String.valueOf(card.get("usedPoints"))) : 0;
				if (times > 0) {
					if (usedTimes >= times) {
						return MedicalServer.reply("1", "该套餐次数已用完");
					}
					used.put(String.valueOf(prod.get("serviceProdId")), String.valueOf(usedTimes + 1));
				} else if (point > 0) {
					if (Integer.parseInt(String.valueOf(card.get("points"))) - usedPoints < point) {
						return MedicalServer.reply("1", "卡内点数不足");
					}
					card.put("usedPoints", String.valueOf(usedPoints + point));
				}
				Map<String, Object> fields = new LinkedHashMap<String, Object>(request.data);
				fields.remove("token");
				fields.put("accountRelationId", person.get("accountRelationId"));
				fields.put("userName", person.get("userName"));
				fields.put("phone", person.get("phone"));
				int relation = Integer.parseInt(String.valueOf(person.get("relationId")));
				fields.put("relationName", RELATIONS[relation]);
				fields.put("identityTypeNo", person.get("cardType"));
				fields.put("identityCode", person.get("cardNo"));
				fields.put("medicalInsuranceNo", person.get("medicarecardNo"));
				fields.put("cardName", card.get("cardName"));
				fields.put("isFather", "0");
				fields.put("prodNameInSetSon", prod.get("serviceProdName"));
				fields.put("orderDesc", request.get("content"));
				OrderApi.createOrder(server, String.valueOf(user.get("phoneNumber")), "3", fields);
				return MedicalServer.reply("0", "提交成功");
			}
		});
		// the latest consultation of the person the request names (relationNo: the person's accountRelationId)
		server.on("queryExpertConsultation", new MedicalServer.Endpoint() {
			@Override
			public Map<String, Object> handle(MedicalServer.Request request) {
				Map<String, Object> user = server.user(request);
				if (user == null) {
					return MedicalServer.loginInvalid();
				}
				Map<String, Object> found = null;
				for (Map<String, Object> order : server.records("orders")) {
					if (user.get("phoneNumber").equals(order.get("ownerPhone")) && "3".equals(order.get("serviceType"))
							&& given(request, "relationNo", order.get("accountRelationId"))
							&& given(request, "name", order.get("userName")) && given(request, "phone", order.get("phone"))) {
						found = order;
					}
				}
				if (found == null) {
					return MedicalServer.reply("1", "没有该咨询人的咨询");
				}
				Map<String, Object> single = new LinkedHashMap<String, Object>();
				single.put("name", found.get("userName"));
				single.put("phone", found.get("phone"));
				single.put("content", found.get("content"));
				single.put("createdTime", found.get("createTime"));
				single.put("serviceOrderNo", found.get("serviceOrderNo"));
				return MedicalServer.ok("查询成功", single);
			}
		});
	}

	/** True when the request leaves key out or names value. */
	private static boolean given(MedicalServer.Request request, String key, Object value) {
		return request.get(key).isEmpty() || request.get(key).equals(String.valueOf(value));
	}
}
