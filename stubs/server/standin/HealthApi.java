/* Stand-in for the backend's endpoints of health centre: archives, reports and uploads (see MedicalServer). */
package standin;

class HealthApi {
	static void register(final MedicalServer server) {
	}
}
