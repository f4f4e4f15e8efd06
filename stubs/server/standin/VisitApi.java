/*
 * Stand-in for the backend's endpoints of doctor visits: packages, cities, hospitals, offices,
 * doctors and their schedules (see MedicalServer).
 * "cities" (stubs/seed/places.json): countryName, cityId, cityName.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class VisitApi {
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
	}
}
