/* Stand-in for the backend's account endpoints (see MedicalServer). */
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

class AccountApi {
	static void register(final MedicalServer server) {
		server.on("login", new MedicalServer.Endpoint() {
			@Override
			public Map<String, Object> handle(MedicalServer.Request request) {
				Map<String, Object> user = server.find("users", "phoneNumber", request.get("phoneNumber"));
				if (user == null) {
					return MedicalServer.reply("1", "该手机号尚未注册");
				}
				if (!request.get("password").equals(user.get("password"))) {
					return MedicalServer.reply("1", "密码错误");
				}
				Map<String, Object> single = new LinkedHashMap<String, Object>();
				for (String key : new String[] { "name", "phoneNumber", "platformId", "pictureUrl", "isEnclosed" }) {
					single.put(key, user.get(key));
				}
				single.put("token", server.newToken(user));
				return MedicalServer.ok("登录成功", single);
			}
		});
	}
}
