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

import java.util.LinkedHashMap;
import java.util.Map;

class ConsultApi {
	static void register(final MedicalServer server) {
		server.on("expertConsultation", new MedicalServer.Endpoint() {
			@Override
			public Map<String, Object> handle(MedicalServer.Request request) {
				Map<String, Object> user = server.user(request);
				if (user == null) {
					return MedicalServer.loginInvalid();
				}
				Map<String, Object>[] cardProd = PersonalApi.cardProduct(server, user, request.get("cardProdId"), "3");
				if (cardProd == null) {
					return MedicalServer.reply("1", "请选择咨询套餐");
				}
				Map<String, Object> card = cardProd[0], prod = cardProd[1];
				Map<String, Object> person = PersonalApi.contact(server, user, request.get("accountRelationId"));
				if (person == null) {
					return MedicalServer.reply("1", "请选择咨询人");
				}
				if (request.get("content").trim().isEmpty()) {
					return MedicalServer.reply("1", "请输入咨询内容");
				}
				String shortOf = PersonalApi.shortOf(card, prod);
				if ("times".equals(shortOf)) {
					return MedicalServer.reply("1", "该套餐次数已用完");
				}
				if ("points".equals(shortOf)) {
					return MedicalServer.reply("1", "卡内点数不足");
				}
				PersonalApi.spend(card, prod);
				Map<String, Object> fields = PersonalApi.orderFields(request, person);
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
