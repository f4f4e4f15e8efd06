/* Stand-in for the backend's endpoints of health checks: check-up packages, hospitals and their dates (see MedicalServer). */
package standin;

class CheckupApi {
	static void register(final MedicalServer server) {
	}
}
