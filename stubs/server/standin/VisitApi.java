/* Stand-in for the backend's endpoints of doctor visits: packages, cities, hospitals, offices, doctors and their schedules (see MedicalServer). */
package standin;

class VisitApi {
	static void register(final MedicalServer server) {
	}
}
