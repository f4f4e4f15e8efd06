/*
 * Stand-in for the backend's endpoints of doctor visits: packages, cities, hospitals, offices,
 * doctors and their schedules, and the booking (see MedicalServer).
 * "cities" (stubs/seed/places.json): countryName, cityId, cityName.
 * Records of stubs/seed/visits.json (all values strings):
 * - "serviceUnits", the items of a package: serviceProdId, serviceUnitName, unitDesc, clinicalMeaning.
 * - "visitHospitals": hospitalId, hospitalName, hospitalShortName, countryName, cityId, cityName,
 *   serviceProdIds (the packages booked there), offices (hospitalOfficeId, hospitalOfficeName,
 *   hospitalOfficeTypeName).
 * - "doctors": doctorId, doctorName, title, hospitalId, hospitalOfficeId, special, doctordesc,
 *   picture (a file of stubs/files/doctors/, its thumbnail in doctors/mini/; "" for none).
 * - "doctorSchemes", a doctor's clinic slots: doctorSchemeId, doctorId, daysAhead (the slot is that
 *   many days after today), workAp ("1" 上午, "2" 下午, "3" 全天), clinicName, clinicPrice,
 *   capacity and booked (a slot is full when booked reaches capacity).
 * A package a bound card carries is named by cardProdId "<cardNo>-<serviceProdId>".
 */
package standin;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class VisitApi {
	static final String[] HALF_DAYS = { "", "上午", "下午", "全天" };

	static void register(final MedicalServer server) {
		// the city dictionary: singleData maps each country to its cities
		server.on("loadDistrict", new MedicalServer.Endpoint() {
			@Override
			public Map<String, Object> handle(MedicalServer.Request request) {
				if (server.user(request) == null) {
					return MedicalServer.loginInvalid();
				}
				Map<String, Object> countries = new LinkedHashMap<String, Object>();
				for (Map<String, Object> city : server.records("cities")) {
					@SuppressWarnings("unchecked")
					List<Map<String, Object>> cities = (List<Map<String, Object>>) countries.get(city.get("countryName"));
					if (cities == null) {
						cities = new ArrayList<Map<String, Object>>();
						countries.put(String.valueOf(city.get("countryName")), cities);
					}
					Map<String, Object> entry = new LinkedHashMap<String, Object>();
					entry.put("cityId", city.get("cityId"));
					entry.put("cityName", city.get("cityName"));
					cities.add(entry);
				}
				return MedicalServer.ok("", countries);
			}
		});
		// the packages of the request's serviceType (all when it is "") the account's bound cards carry
		server.on("queryServiceSetProd", new MedicalServer.Endpoint() {
			@Override
			public Map<String, Object> handle(MedicalServer.Request request) {
				Map<String, Object> user = server.user(request);
				if (user == null) {
					return MedicalServer.loginInvalid();
				}
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> card : PersonalApi.cards(server, user)) {
					for (Map<String, Object> prod : server.records("cardProducts")) {
						if (!prod.get("cardTypeNo").equals(card.get("cardTypeNo")) || !request.get("serviceType").isEmpty()
								&& !request.get("serviceType").equals(prod.get("serviceType"))) {
							continue;
						}
						Map<String, Object> row = new LinkedHashMap<String, Object>();
						row.put("cardProdId", card.get("cardNo") + "-" + prod.get("serviceProdId"));
						row.put("cardName", card.get("cardName"));
						row.put("serviceProdId", prod.get("serviceProdId"));
						row.put("serviceProdName", prod.get("serviceProdName"));
						row.put("totalPoints", card.get("points"));
						row.put("totalUsedPoints", String.valueOf(MedicalServer.number(card.get("usedPoints"))));
						row.put("rightMod", PersonalApi.rightMod(prod));
						row.put("totalRights", prod.get("times"));
						row.put("usedRights", String.valueOf(PersonalApi.usedTimes(card, prod)));
						row.put("pointsPerUsed", prod.get("point"));
						row.put("priceToC", prod.containsKey("priceToC") ? prod.get("priceToC") : "0");
						row.put("priceToB", prod.containsKey("priceToB") ? prod.get("priceToB") : "0");
						row.put("partnerId", user.get("platformId"));
						List<Map<String, Object>> units = new ArrayList<Map<String, Object>>();
						for (Map<String, Object> unit : server.records("serviceUnits")) {
							if (unit.get("serviceProdId").equals(prod.get("serviceProdId"))) {
								Map<String, Object> item = new LinkedHashMap<String, Object>(unit);
								item.remove("serviceProdId");
								units.add(item);
							}
						}
						row.put("serviceUnitNames", units);
						rows.add(row);
					}
				}
				return MedicalServer.list("查询成功", rows);
			}
		});
		// the hospitals of a city where the package is booked
		server.on("loadHospital", new MedicalServer.Endpoint() {
			@Override
			public Map<String, Object> handle(MedicalServer.Request request) {
				if (server.user(request) == null) {
					return MedicalServer.loginInvalid();
				}
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> hospital : server.records("visitHospitals")) {
					if (hospital.get("cityId").equals(request.get("cityId")) && serves(hospital, request.get("serviceProdId"))) {
						rows.add(MedicalServer.pick(hospital, "hospitalId", "hospitalShortName"));
					}
				}
				return MedicalServer.list("", rows);
			}
		});
		// the offices of a hospital
		server.on("findDepartment", new MedicalServer.Endpoint() {
			@Override
			public Map<String, Object> handle(MedicalServer.Request request) {
				if (server.user(request) == null) {
					return MedicalServer.loginInvalid();
				}
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				Map<String, Object> hospital = server.find("visitHospitals", "hospitalId", request.get("hospitalId"));
				if (hospital != null) {
					for (Map<String, Object> office : offices(hospital)) {
						rows.add(MedicalServer.pick(office, "hospitalOfficeId", "hospitalOfficeName"));
					}
				}
				return MedicalServer.list("", rows);
			}
		});
		// the doctors of the package, narrowed by the city, hospital and office given
		server.on("doctorInfoList", new MedicalServer.Endpoint() {
			@Override
			public Map<String, Object> handle(MedicalServer.Request request) {
				if (server.user(request) == null) {
					return MedicalServer.loginInvalid();
				}
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> doctor : server.records("doctors")) {
					Map<String, Object> hospital = server.find("visitHospitals", "hospitalId", doctor.get("hospitalId"));
					if (serves(hospital, request.get("serviceProdId")) && MedicalServer.matches(hospital, request, "cityId")
							&& MedicalServer.matches(doctor, request, "hospitalId") && MedicalServer.matches(doctor, request, "hospitalOfficeId")) {
						Map<String, Object> row = MedicalServer.pick(doctor, "doctorId", "doctorName", "title", "special");
						row.put("pictureUrl", picture(doctor));
						row.putAll(MedicalServer.pick(hospital, "hospitalShortName", "countryName", "cityName"));
						row.put("hospitalOfficeName", office(hospital, doctor).get("hospitalOfficeName"));
						rows.add(row);
					}
				}
				return MedicalServer.page("查询成功", rows, PersonalApi.page(request), PersonalApi.ROWS);
			}
		});
		// a doctor's clinic slots; isActive "0" while a slot has room
		server.on("doctorOutpatientList", new MedicalServer.Endpoint() {
			@Override
			public Map<String, Object> handle(MedicalServer.Request request) {
				if (server.user(request) == null) {
					return MedicalServer.loginInvalid();
				}
				Map<String, Object> doctor = server.find("doctors", "doctorId", request.get("doctorId"));
				if (doctor == null) {
					return MedicalServer.reply("1", "医师不存在");
				}
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> scheme : server.records("doctorSchemes")) {
					if (scheme.get("doctorId").equals(doctor.get("doctorId"))) {
						Map<String, Object> row = MedicalServer.pick(scheme, "doctorSchemeId", "clinicName", "clinicPrice");
						row.put("doctorWorkDate", workDate(scheme) + " " + HALF_DAYS[MedicalServer.number(scheme.get("workAp"))]);
						row.put("isActive", full(scheme) ? "1" : "0");
						rows.add(row);
					}
				}
				if (rows.isEmpty()) {
					return MedicalServer.reply("0", "暂无门诊安排");
				}
				Map<String, Object> hospital = server.find("visitHospitals", "hospitalId", doctor.get("hospitalId"));
				Map<String, Object> single = new LinkedHashMap<String, Object>();
				single.put("hospitalNo", hospital.get("hospitalId"));
				single.put("hospitalOfficeNo", doctor.get("hospitalOfficeId"));
				single.put("hospitalOfficeName", office(hospital, doctor).get("hospitalOfficeName"));
				single.put("special", doctor.get("special"));
				Map<String, Object> reply = MedicalServer.ok("成功", single);
				reply.put("listData", rows);
				return reply;
			}
		});
		server.on("doctorInfoDetail", new MedicalServer.Endpoint() {
			@Override
			public Map<String, Object> handle(MedicalServer.Request request) {
				if (server.user(request) == null) {
					return MedicalServer.loginInvalid();
				}
				Map<String, Object> doctor = server.find("doctors", "doctorId", request.get("doctorId"));
				if (doctor == null) {
					return MedicalServer.reply("1", "医师不存在");
				}
				Map<String, Object> hospital = server.find("visitHospitals", "hospitalId", doctor.get("hospitalId"));
				Map<String, Object> single = MedicalServer.pick(doctor, "doctorName", "title", "special", "doctordesc");
				single.put("doctorNo", doctor.get("doctorId"));
				single.put("hospitalName", hospital.get("hospitalName"));
				single.put("hospitalOfficeName", office(hospital, doctor).get("hospitalOfficeName"));
				return MedicalServer.ok("", single);
			}
		});
		// the booking: takes the slot, spends a use or the points of the card's package, makes the order
		server.on("makeAppointmentCure", new MedicalServer.Endpoint() {
			@Override
			public Map<String, Object> handle(MedicalServer.Request request) {
				Map<String, Object> user = server.user(request);
				if (user == null) {
					return MedicalServer.loginInvalid();
				}
				Map<String, Object>[] cardProd = PersonalApi.cardProduct(server, user, request.get("cardProdId"), "1");
				if (cardProd == null) {
					return MedicalServer.reply("1", "请选择预约项目");
				}
				Map<String, Object> card = cardProd[0], prod = cardProd[1];
				Map<String, Object> person = PersonalApi.contact(server, user, request.get("accountRelationId"));
				if (person == null) {
					return MedicalServer.reply("1", "请选择就诊人");
				}
				Map<String, Object> scheme = server.find("doctorSchemes", "doctorSchemeId", request.get("doctorSchemeId"));
				if (scheme == null || !scheme.get("doctorId").equals(request.get("doctorId"))) {
					return MedicalServer.reply("1", "请选择就诊时间");
				}
				if (full(scheme)) {
					return MedicalServer.reply("1", "该时段已约满，请重新选择");
				}
				String shortOf = PersonalApi.shortOf(card, prod);
				if ("times".equals(shortOf)) {
					return MedicalServer.reply("1", "该项目的可用次数已用完");
				}
				if ("points".equals(shortOf)) {
					return MedicalServer.reply("1", "卡内可用点数不足");
				}
				PersonalApi.spend(card, prod);
				scheme.put("booked", String.valueOf(MedicalServer.number(scheme.get("booked")) + 1));

				Map<String, Object> doctor = server.find("doctors", "doctorId", scheme.get("doctorId"));
				Map<String, Object> hospital = server.find("visitHospitals", "hospitalId", doctor.get("hospitalId"));
				Map<String, Object> office = office(hospital, doctor);
				Map<String, Object> fields = PersonalApi.orderFields(request, person);
				fields.putAll(MedicalServer.pick(hospital, "countryName", "cityName", "hospitalName"));
				fields.putAll(MedicalServer.pick(office, "hospitalOfficeTypeName", "hospitalOfficeName"));
				fields.putAll(MedicalServer.pick(scheme, "clinicName", "workAp"));
				fields.put("workDate", workDate(scheme));
				fields.put("doctorName", doctor.get("doctorName"));
				fields.put("doctorTitle", doctor.get("title"));
				fields.put("cardName", card.get("cardName"));
				fields.put("isFather", "0");
				fields.put("prodNameInSetFather", prod.get("serviceProdName"));
				fields.put("orderDesc", request.get("desc"));
				Map<String, Object> order = OrderApi.createOrder(server, (String) user.get("phoneNumber"), "1", fields);
				Map<String, Object> single = MedicalServer.pick(order, "serviceOrderNo");
				single.put("createDate", order.get("createTime"));
				return MedicalServer.ok("预约成功", single);
			}
		});
	}

	/** True when the package id is "" or booked at the hospital. */
	static boolean serves(Map<String, Object> hospital, String serviceProdId) {
		return serviceProdId.isEmpty() || ((List<?>) hospital.get("serviceProdIds")).contains(serviceProdId);
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> offices(Map<String, Object> hospital) {
		return (List<Map<String, Object>>) hospital.get("offices");
	}

	/** The doctor's office in the hospital. */
	static Map<String, Object> office(Map<String, Object> hospital, Map<String, Object> doctor) {
		for (Map<String, Object> office : offices(hospital)) {
			if (office.get("hospitalOfficeId").equals(doctor.get("hospitalOfficeId"))) {
				return office;
			}
		}
		return null;
	}

	/** The picture's URL as the stand-in serves it; "" for none. */
	static String picture(Map<String, Object> doctor) {
		String file = String.valueOf(doctor.get("picture"));
		return file.isEmpty() ? "" : "http://127.0.0.1:" + MedicalServer.PORT + "/medical/files/doctors/" + file;
	}

	/** The slot's date, "yyyy-MM-dd". */
	static String workDate(Map<String, Object> scheme) {
		return LocalDate.now().plusDays(MedicalServer.number(scheme.get("daysAhead"))).toString();
	}

	static boolean full(Map<String, Object> scheme) {
		return MedicalServer.number(scheme.get("booked")) >= MedicalServer.number(scheme.get("capacity"));
	}

}
