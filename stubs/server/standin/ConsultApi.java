/* Stand-in for the backend's endpoints of expert consultations (see MedicalServer). */
package standin;

class ConsultApi {
	static void register(final MedicalServer server) {
	}
}
