/*
 * Stand-in for the backend's endpoints of health checks: check-up packages, hospitals and their
 * dates, and the booking (see MedicalServer).
 *
 * Records (stubs/seed/checkups.json; all values strings):
 * - "checkupPackages", what a check-up product of "cardProducts" holds: serviceProdId, priceToC,
 *   priceToB, partnerId, and either children (its sub-packages, one of which is booked:
 *   acturalServiceProdId, serviceProdName, items) or its own items. Items: serviceUnitName,
 *   unitDesc (what is checked), clinicalMeaning.
 * - "checkupHospitals": ID (its check-up schedule, which the dates are asked by), hospitalId,
 *   hospitalName, hospitalLevelName, address, specialty, spec, traffic, telephone, mainpictureUrl
 *   and mapUrl (files under files/, or ""), countryName, cityId, cityName, prodIds (the
 *   sub-packages, or packages without any, it offers), dates: hospitalSchemeId, workDate
 *   "yyyy-MM-dd", quota, booked (the date is full once booked reaches quota).
 * An account's check-up package is named cardProdId = the bound card's cardNo + "-" + serviceProdId.
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class CheckupApi {
	private static final String FILES = "http://127.0.0.1:" + MedicalServer.PORT + "/medical/files/";

	static void register(final MedicalServer server) {
		server.on("queryHealthCheckup", new MedicalServer.Endpoint() {
			@Override
			public Map<String, Object> handle(MedicalServer.Request request) {
				Map<String, Object> user = server.user(request);
				if (user == null) {
					return MedicalServer.loginInvalid();
				}
				List<Map<String, Object>> rows = packages(server, user);
				// an account without check-up cards gets no list at all
				return rows.isEmpty() ? MedicalServer.reply("0", "查询成功") : MedicalServer.list("查询成功", rows);
			}
		});
		server.on("queryHealthCheckupByServiceProdNo", new MedicalServer.Endpoint() {
			@Override
			public Map<String, Object> handle(MedicalServer.Request request) {
				Map<String, Object> user = server.user(request);
				if (user == null) {
					return MedicalServer.loginInvalid();
				}
				Map<String, Object> row = MedicalServer.first(packages(server, user), "cardProdId", request.get("cardProdId"));
				if (row == null) {
					return MedicalServer.reply("1", "套餐不存在");
				}
				return MedicalServer.list("查询成功", choices(server, row));
			}
		});
		server.on("hospitalInfoList", new MedicalServer.Endpoint() {
			@Override
			@SuppressWarnings("unchecked")
			public Map<String, Object> handle(MedicalServer.Request request) {
				if (server.user(request) == null) {
					return MedicalServer.loginInvalid();
				}
				String city = request.get("cityId");
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> hospital : server.records("checkupHospitals")) {
					if (((List<String>) hospital.get("prodIds")).contains(request.get("acturalServiceProdId"))
							&& (city.isEmpty() || city.equals(hospital.get("cityId")))) {
						rows.add(describe(hospital, "ID", "hospitalId", "hospitalName", "hospitalLevelName", "address",
								"specialty", "countryName", "cityName", "mainpictureUrl"));
					}
				}
				return MedicalServer.page("查询成功", rows, PersonalApi.page(request), PersonalApi.ROWS);
			}
		});
		server.on("queryHospitalTimeInfo", new MedicalServer.Endpoint() {
			@Override
			public Map<String, Object> handle(MedicalServer.Request request) {
				if (server.user(request) == null) {
					return MedicalServer.loginInvalid();
				}
				Map<String, Object> hospital = server.find("checkupHospitals", "ID", request.get("hospitalId"));
				if (hospital == null) {
					return MedicalServer.reply("1", "体检机构不存在");
				}
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> date : dates(hospital)) {
					Map<String, Object> row = new LinkedHashMap<String, Object>();
					row.put("hospitalSchemeId", date.get("hospitalSchemeId"));
					row.put("workDate", date.get("workDate"));
					row.put("isActive", full(date) ? "1" : "0");
					row.put("activeDesc", full(date) ? "已约满" : "可预约");
					rows.add(row);
				}
				return rows.isEmpty() ? MedicalServer.reply("0", "暂无门诊安排") : MedicalServer.list("成功", rows);
			}
		});
		server.on("queryHospitalDeailInfo", new MedicalServer.Endpoint() {
			@Override
			public Map<String, Object> handle(MedicalServer.Request request) {
				if (server.user(request) == null) {
					return MedicalServer.loginInvalid();
				}
				Map<String, Object> hospital = server.find("checkupHospitals", "hospitalId", request.get("hospitalId"));
				if (hospital == null) {
					return MedicalServer.reply("1", "体检机构不存在");
				}
				return MedicalServer.ok("查询成功", describe(hospital, "hospitalName", "hospitalLevelName", "address",
						"specialty", "telephone", "spec", "traffic", "mainpictureUrl", "mapUrl"));
			}
		});
		server.on("makeAppointmentCheckup", new MedicalServer.Endpoint() {
			@Override
			@SuppressWarnings("unchecked")
			public Map<String, Object> handle(MedicalServer.Request request) {
				Map<String, Object> user = server.user(request);
				if (user == null) {
					return MedicalServer.loginInvalid();
				}
				Map<String, Object> row = MedicalServer.first(packages(server, user), "cardProdId", request.get("cardProdId"));
				if (row == null) {
					return MedicalServer.reply("1", "请选择体检套餐");
				}
				String[] ids = request.get("cardProdId").split("-");
				// a package without sub-packages is booked as itself (the app sends no sub-package)
				String prodId = request.get("acturalServiceProdId").isEmpty() ? ids[1] : request.get("acturalServiceProdId");
				Map<String, Object> choice = MedicalServer.first(choices(server, row), "acturalServiceProdId", prodId);
				Map<String, Object> hospital = server.find("checkupHospitals", "hospitalId", request.get("hospitalId"));
				Map<String, Object> date = hospital == null ? null
						: MedicalServer.first(dates(hospital), "hospitalSchemeId", request.get("hospitalSchemeId"));
				Map<String, Object> person = PersonalApi.contact(server, user, request.get("accountRelationId"));
				Map<String, Object>[] cardProd = PersonalApi.cardProduct(server, user, request.get("cardProdId"), "2");
				if (choice == null || cardProd == null) {
					return MedicalServer.reply("1", "请选择体检套餐");
				}
				String shortOf = PersonalApi.shortOf(cardProd[0], cardProd[1]);
				if ("times".equals(shortOf)) {
					return MedicalServer.reply("1", "该套餐的次数已用完");
				}
				if ("points".equals(shortOf)) {
					return MedicalServer.reply("1", "卡内点数不足");
				}
				if (date == null || !((List<String>) hospital.get("prodIds")).contains(prodId)) {
					return MedicalServer.reply("1", "请选择体检机构和时间");
				}
				if (full(date)) {
					return MedicalServer.reply("1", "该日期已约满，请选择其他日期");
				}
				if (person == null) {
					return MedicalServer.reply("1", "请选择体检人");
				}
				// spend one use or the points of one use of the card, and a place on the date
				PersonalApi.spend(cardProd[0], cardProd[1]);
				date.put("booked", String.valueOf(MedicalServer.number(date.get("booked")) + 1));

				Map<String, Object> fields = PersonalApi.orderFields(request, person);
				fields.put("countryName", hospital.get("countryName"));
				fields.put("cityName", hospital.get("cityName"));
				fields.put("hospitalName", hospital.get("hospitalName"));
				fields.put("workDate", date.get("workDate"));
				fields.put("cardName", row.get("cardName"));
				fields.put("isFather", row.get("isFather"));
				fields.put("prodNameInSetFather", row.get("serviceProdName"));
				fields.put("prodNameInSetSon", choice.get("serviceProdName"));
				fields.put("orderDesc", request.get("desc"));
				Map<String, Object> order = OrderApi.createOrder(server, (String) user.get("phoneNumber"), "2", fields);
				Map<String, Object> single = new LinkedHashMap<String, Object>();
				single.put("serviceOrderNo", order.get("serviceOrderNo"));
				single.put("createDate", order.get("createTime"));
				return MedicalServer.ok("预约成功", single);
			}
		});
	}

	/**
	 * The check-up packages of the account's bound cards, each with its card's points and the
	 * uses it has left (as the rights list counts them).
	 */
	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> packages(MedicalServer server, Map<String, Object> user) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> card : PersonalApi.cards(server, user)) {
			Map<String, Object> rights = PersonalApi.rights(server, card);
			for (Map<String, Object> prod : server.records("cardProducts")) {
				Map<String, Object> pack = server.find("checkupPackages", "serviceProdId", prod.get("serviceProdId"));
				if (pack == null || !prod.get("cardTypeNo").equals(card.get("cardTypeNo"))) {
					continue;
				}
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("cardProdId", card.get("cardNo") + "-" + prod.get("serviceProdId"));
				row.put("isFather", pack.containsKey("children") ? "-1" : "0");
				row.put("cardName", card.get("cardName"));
				row.put("serviceProdName", prod.get("serviceProdName"));
				row.put("priceToC", pack.get("priceToC"));
				row.put("priceToB", pack.get("priceToB"));
				row.put("partnerId", pack.get("partnerId"));
				row.put("totalPoints", rights.get("totalPoints"));
				row.put("totalUsedPoints", rights.get("totalUsedPoints"));
				Map<String, Object> uses = new LinkedHashMap<String, Object>(MedicalServer.first(
						(List<Map<String, Object>>) rights.get("cardProdList"), "prodNameInSet", prod.get("serviceProdName")));
				uses.remove("prodNameInSet");
				row.putAll(uses);
				rows.add(row);
			}
		}
		return rows;
	}

	/**
	 * What the account's package lets one book: its sub-packages, or the package itself; each with
	 * its items, after a heading row.
	 */
	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> choices(MedicalServer server, Map<String, Object> row) {
		String prodId = String.valueOf(row.get("cardProdId")).split("-")[1];
		Map<String, Object> pack = server.find("checkupPackages", "serviceProdId", prodId);
		List<Map<String, Object>> children = (List<Map<String, Object>>) pack.get("children");
		if (children == null) {
			Map<String, Object> self = new LinkedHashMap<String, Object>();
			self.put("acturalServiceProdId", prodId);
			self.put("serviceProdName", row.get("serviceProdName"));
			self.put("items", pack.get("items"));
			children = Collections.singletonList(self);
		}
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> child : children) {
			List<Map<String, Object>> items = (List<Map<String, Object>>) child.get("items");
			List<Map<String, Object>> units = new ArrayList<Map<String, Object>>();
			Map<String, Object> heading = new LinkedHashMap<String, Object>();
			heading.put("serviceUnitName", "共" + items.size() + "项检查");
			heading.put("unitDesc", "");
			heading.put("clinicalMeaning", "");
			units.add(heading);
			units.addAll(items);
			Map<String, Object> choice = new LinkedHashMap<String, Object>();
			choice.put("acturalServiceProdId", child.get("acturalServiceProdId"));
			choice.put("serviceProdName", child.get("serviceProdName"));
			choice.put("serviceUnitNames", units);
			out.add(choice);
		}
		return out;
	}

	/** The hospital's keys, its pictures as the URLs they are served at. */
	private static Map<String, Object> describe(Map<String, Object> hospital, String... keys) {
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		for (String key : keys) {
			Object value = hospital.get(key);
			out.put(key, key.endsWith("Url") && !"".equals(value) ? FILES + value : value);
		}
		return out;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> dates(Map<String, Object> hospital) {
		return (List<Map<String, Object>>) hospital.get("dates");
	}

	private static boolean full(Map<String, Object> date) {
		return MedicalServer.number(date.get("booked")) >= MedicalServer.number(date.get("quota"));
	}


}
