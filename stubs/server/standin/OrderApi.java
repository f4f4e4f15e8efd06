/* Stand-in for the backend's endpoints of orders: appointment management, order details, follow-up and order reports (see MedicalServer). */
package standin;

class OrderApi {
	static void register(final MedicalServer server) {
	}
}
