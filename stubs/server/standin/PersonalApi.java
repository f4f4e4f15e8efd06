/* Stand-in for the backend's endpoints of personal centre, people one books for, cards and rights (see MedicalServer). */
package standin;

class PersonalApi {
	static void register(final MedicalServer server) {
	}
}
