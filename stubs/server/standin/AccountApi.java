/*
 * Stand-in for the backend's account endpoints (see MedicalServer): login, the picture code, the
 * SMS code and its check, registration and the password reset.
 * The picture code it drew last is kept as the one record of kind "verifyCode" ({code}); SMS codes
 * as records of kind "captchas" ({phoneNumber, captcha, bizVerifyCodeType, checked}), one a phone,
 * printed to the console as the stand-in's SMS.
 */
package standin;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

class AccountApi {
	/** bizVerifyCodeType of an SMS code: for registering, for resetting the password. */
	static final String FOR_REGISTER = "1", FOR_RESET = "2";

	static final Random RANDOM = new Random();

	static String digits(int count) {
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < count; i++) {
			code.append(RANDOM.nextInt(10));
		}
		return code.toString();
	}

	/** A PNG of code drawn with a few stray lines. */
	static byte[] picture(String code) throws Exception {
		System.setProperty("java.awt.headless", "true");
		BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0xEEEEEE));
		g.fillRect(0, 0, 100, 40);
		for (int i = 0; i < 5; i++) {
			g.setColor(new Color(RANDOM.nextInt(0xFFFFFF)));
			g.drawLine(RANDOM.nextInt(100), RANDOM.nextInt(40), RANDOM.nextInt(100), RANDOM.nextInt(40));
		}
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
		for (int i = 0; i < code.length(); i++) {
			g.setColor(new Color(RANDOM.nextInt(0x80), RANDOM.nextInt(0x80), RANDOM.nextInt(0x80)));
			g.drawString(code.substring(i, i + 1), 10 + i * 22, 28 + RANDOM.nextInt(8) - 4);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** The SMS code of the phone, once checked, if it was sent for type; null otherwise. */
	static Map<String, Object> checkedCaptcha(MedicalServer server, String phone, String type) {
		Map<String, Object> captcha = server.find("captchas", "phoneNumber", phone);
		return captcha != null && Boolean.TRUE.equals(captcha.get("checked"))
				&& type.equals(captcha.get("bizVerifyCodeType")) ? captcha : null;
	}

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
				Map<String, Object> single = MedicalServer.pick(user, "name", "phoneNumber", "platformId", "pictureUrl", "isEnclosed");
				single.put("token", server.newToken(user));
				return MedicalServer.ok("登录成功", single);
			}
		});
		server.on("verifyCode", new MedicalServer.Endpoint() {
			@Override
			public Map<String, Object> handle(MedicalServer.Request request) throws Exception {
				String code = digits(4);
				Map<String, Object> drawn = new LinkedHashMap<String, Object>();
				drawn.put("code", code);
				server.records("verifyCode").clear();
				server.records("verifyCode").add(drawn);
				return MedicalServer.raw("image/png", picture(code));
			}
		});
		server.on("queryCaptcha", new MedicalServer.Endpoint() {
			@Override
			public Map<String, Object> handle(MedicalServer.Request request) {
				String phone = request.get("phoneNumber");
				String type = request.get("bizVerifyCodeType");
				Map<String, Object> drawn = server.records("verifyCode").isEmpty() ? null : server.records("verifyCode").get(0);
				if (drawn == null || !request.get("code").equals(drawn.get("code"))) {
					return MedicalServer.reply("1", "图片验证码错误");
				}
				boolean registered = server.find("users", "phoneNumber", phone) != null;
				if (FOR_REGISTER.equals(type) && registered) {
					return MedicalServer.reply("1", "该手机号已注册");
				}
				if (!FOR_REGISTER.equals(type) && !registered) {
					return MedicalServer.reply("1", "该手机号尚未注册");
				}
				Map<String, Object> captcha = server.find("captchas", "phoneNumber", phone);
				if (captcha == null) {
					captcha = new LinkedHashMap<String, Object>();
					captcha.put("phoneNumber", phone);
					server.records("captchas").add(captcha);
				}
				captcha.put("captcha", digits(6));
				captcha.put("bizVerifyCodeType", type);
				captcha.put("checked", Boolean.FALSE);
				System.out.println("SMS to " + phone + ": 验证码 " + captcha.get("captcha"));
				return MedicalServer.reply("0", "验证码已发送");
			}
		});
		server.on("captchaChe", new MedicalServer.Endpoint() {
			@Override
			public Map<String, Object> handle(MedicalServer.Request request) {
				Map<String, Object> captcha = server.find("captchas", "phoneNumber", request.get("phoneNumber"));
				if (captcha == null || !request.get("captcha").equals(captcha.get("captcha"))) {
					return MedicalServer.reply("1", "短信验证码错误");
				}
				captcha.put("checked", Boolean.TRUE);
				return MedicalServer.reply("0", "验证成功");
			}
		});
		server.on("register", new MedicalServer.Endpoint() {
			@Override
			public Map<String, Object> handle(MedicalServer.Request request) {
				String phone = request.get("phoneNumber");
				if (server.find("users", "phoneNumber", phone) != null) {
					return MedicalServer.reply("1", "该手机号已注册");
				}
				if (!request.get("password1").equals(request.get("password2"))) {
					return MedicalServer.reply("1", "两次密码不一致");
				}
				Map<String, Object> captcha = checkedCaptcha(server, phone, FOR_REGISTER);
				if (captcha == null) {
					return MedicalServer.reply("1", "请先验证手机号");
				}
				server.records("captchas").remove(captcha);
				Map<String, Object> user = new LinkedHashMap<String, Object>();
				user.put("phoneNumber", phone);
				user.put("password", request.get("password1"));
				user.put("name", "");
				user.put("platformId", request.get("platformNo"));
				user.put("pictureUrl", "");
				user.put("isEnclosed", "0");
				server.records("users").add(user);
				Map<String, Object> single = new LinkedHashMap<String, Object>(user);
				single.remove("password");
				int cards = 0;
				for (Map<String, Object> card : server.records("cards")) {
					cards += phone.equals(card.get("ownerPhone")) ? 1 : 0;
				}
				single.put("cardCount", String.valueOf(cards));
				single.put("token", server.newToken(user));
				return MedicalServer.ok("注册成功", single);
			}
		});
		server.on("resetpassword", new MedicalServer.Endpoint() {
			@Override
			public Map<String, Object> handle(MedicalServer.Request request) {
				String phone = request.get("phoneNumber");
				Map<String, Object> user = server.find("users", "phoneNumber", phone);
				if (user == null) {
					return MedicalServer.reply("1", "该手机号尚未注册");
				}
				if (!request.get("password1").equals(request.get("password2"))) {
					return MedicalServer.reply("1", "两次密码不一致");
				}
				Map<String, Object> captcha = checkedCaptcha(server, phone, FOR_RESET);
				if (captcha == null) {
					return MedicalServer.reply("1", "请先验证手机号");
				}
				server.records("captchas").remove(captcha);
				user.put("password", request.get("password1"));
				return MedicalServer.reply("0", "密码重置成功");
			}
		});
	}
}
