/*
 * 后台替身 (stand-in backend): a small working replacement of the coach app's server, on the JDK's
 * HttpServer, Gson and ZXing (QR codes). State lives in memory, seeded from server/seed.json; every answer is computed
 * from it. Paths are the values of the app's URL strings (res/values/urls.xml: /coach/<name>).
 * Run alone: java -cp target/classes:<class path> server.CoachServer 8080
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

@SuppressWarnings("unchecked")
public class CoachServer {

	/** 短信替身: 手机号 -> 最近一次下发的验证码 (get_code 也会打印出来) */
	public static final Map<String, String> SMS = new ConcurrentHashMap<String, String>();

	interface Route {
		Object run(Req r);
	}

	static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String info) {
			super(info);
			this.code = code;
		}
	}

	private final Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
			.disableHtmlEscaping().create();
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Random random = new Random();
	private HttpServer http;
	private String base;
	private Map<String, Object> db;
	private long seq = 1000;

	public static CoachServer start(int port) throws IOException {
		CoachServer s = new CoachServer();
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.base = "http://127.0.0.1:" + s.http.getAddress().getPort();
		s.load();
		s.routes();
		s.http.createContext("/", s::serve);
		s.http.start();
		return s;
	}

	public static void main(String[] args) throws Exception {
		CoachServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("CoachServer: -Dcoach.server=" + s.base);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** 测试用: 模拟外部支付 (支付宝/银行) 到账; 只有测试自己调用 */
	public synchronized boolean markPaid(String orderNo) {
		Map<String, Object> o = find(list("payorders"), "ordernum", orderNo);
		if (o == null || Boolean.TRUE.equals(o.get("paid")))
			return false;
		o.put("paid", true);
		Map<String, Object> u = find(list("users"), "id", o.get("coachId"));
		double amount = dbl(o.get("amount"));
		boolean topUp = "1".equals(o.get("producttype"));
		add(u, topUp ? "availableMoney" : "freezeMoney", amount);
		bill(u, str(o.get("productname")), topUp ? amount : -amount);
		return true;
	}

	/** 测试用: 直接登录 (发新 accessToken), 返回与 url_login 的 data 相同的用户 JSON */
	public synchronized String signIn(String phone) {
		return gson.toJson(login(find(list("users"), "username", phone)));
	}

	/** 测试用: 读某张表 (users, students, payorders, bills ...) 的当前内容 */
	public synchronized List<Map<String, Object>> table(String name) {
		return list(name);
	}

	private void load() throws IOException {
		InputStream in = CoachServer.class.getResourceAsStream("seed.json");
		String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("${base}", base);
		db = gson.fromJson(text, Map.class);
		List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> u : list("users"))
			users.add(newUser(u));
		db.put("users", users);
		for (Map<String, Object> a : list("applies"))
			a.put("timeoutDate", System.currentTimeMillis() + (long) (dbl(a.remove("timeoutHours")) * 3600000));
	}

	private Map<String, Object> newUser(Map<String, Object> own) {
		Map<String, Object> u = copy(map("userTemplate"));
		for (Map.Entry<String, Object> e : own.entrySet()) {
			if (e.getValue() instanceof Map)
				((Map<String, Object>) u.get(e.getKey())).putAll((Map<String, Object>) e.getValue());
			else
				u.put(e.getKey(), e.getValue());
		}
		return u;
	}

	// ---------------------------------------------------------------- 路由表
	private void on(String name, Route r) {
		routes.put("/coach/" + name, r);
	}

	private void routes() {
		Map<String, Object> set = map("settings");
		on("global_config", r -> db.get("config"));
		on("get_service_phone", r -> m("servicePhone", set.get("servicePhone")));
		on("check_version", r -> {
			Map<String, Object> v = copy(map("version"));
			v.put("state", newer(str(v.remove("latest")), r.s("version")) ? 1 : 0);
			return v;
		});
		on("get_index_picture", r -> {
			List<Object> passed = new ArrayList<Object>();
			for (Map<String, Object> s : list("students")) {
				Map<String, Object> c = find(list("users"), "id", s.get("coachId"));
				Map<String, Object> d = (Map<String, Object>) s.get("driverUser");
				if (num(s, "stuStatus") == 6 && c != null)
					passed.add(m("coachName", c.get("realName"), "coachPhone", c.get("username"), "studentName",
							d.get("realName"), "studentPhone", d.get("username")));
			}
			List<Object> ads = new ArrayList<Object>();
			for (Map<String, Object> a : list("ads"))
				ads.add(copy(a));
			if (ads.size() > 1)
				((Map<String, Object>) ads.get(1)).put("authPassedOne", passed.isEmpty() ? "" : passed);
			return ads;
		});
		on("get_intentstudent_point", r -> m("point", r.s("accessToken").isEmpty() ? "0" : "" + mine("intentions", r.me()).size()));

		// 账号: 登录 / 验证码 / 注册 / 找回密码
		on("url_login", r -> {
			Map<String, Object> u = find(list("users"), "username", r.s("username"));
			if (u == null)
				throw new Fail(1, "用户不存在");
			String digest = md5(r.s("times") + md5(str(u.get("password"))) + set.get("key"));
			if (!digest.equals(r.s("password")))
				throw new Fail(1, "密码错误");
			// 个推 client id: 推送发给这台设备
			u.put("getuiCid", r.s("getuiCid"));
			return login(u);
		});
		on("get_code", r -> {
			String phone = r.s("mobile");
			if (!phone.matches("1\\d{10}"))
				throw new Fail(1, "手机号码格式不正确");
			boolean exists = find(list("users"), "username", phone) != null;
			if ("2".equals(r.s("stype")) && !exists)
				throw new Fail(1, "该手机号尚未注册");
			if (!"2".equals(r.s("stype")) && exists)
				throw new Fail(402, "用户已经存在");
			String code = String.format("%06d", random.nextInt(1000000));
			SMS.put(phone, code);
			System.out.println("[SMS] " + phone + " 验证码: " + code);
			r.info = "验证码已发送";
			return "";
		});
		on("check_reguster", r -> {
			if (find(list("users"), "username", r.s("username")) != null)
				throw new Fail(402, "用户已经存在");
			return "";
		});
		on("url_register", r -> {
			String phone = r.s("username");
			if (find(list("users"), "username", phone) != null)
				throw new Fail(402, "用户已经存在");
			checkCode(phone, r.s("code"));
			if (r.s("password").length() < 6)
				throw new Fail(1, "密码至少6位");
			long n = seq++;
			Map<String, Object> u = newUser(m("id", "u" + n, "username", phone, "password", r.s("password"),
					"coach", m("id", "c" + n)));
			list("users").add(u);
			SMS.remove(phone);
			return login(u);
		});
		on("reset_passwd", r -> {
			Map<String, Object> u = find(list("users"), "username", r.s("mobile"));
			if (u == null)
				throw new Fail(1, "该手机号尚未注册");
			checkCode(r.s("mobile"), r.s("code"));
			if (r.s("password").length() < 6)
				throw new Fail(1, "密码至少6位");
			u.put("password", r.s("password"));
			SMS.remove(r.s("mobile"));
			return login(u);
		});

		// 个人资料
		on("get_user_info", r -> userView(r.me()));
		on("get_userinfo_base", r -> userView(r.me()));
		on("get_userinfo_special", r -> userView(r.me()));
		on("update_info", r -> {
			Map<String, Object> u = r.me();
			String code = r.p.get("invitationCode");
			if (code != null) {
				Map<String, Object> inviter = find(list("users"), "username", code.trim());
				if (!str(u.get("invitationCode")).isEmpty())
					throw new Fail(1, "已经填写过邀请码");
				if (inviter == null || inviter == u)
					throw new Fail(1, "邀请码无效");
				u.put("invitationCode", code.trim());
			}
			if (r.p.containsKey("drivingSchoolId") && find(list("schools"), "id", r.s("drivingSchoolId")) == null)
				throw new Fail(1, "驾校不存在");
			r.copyTo(u, "realName", "nickname", "sex", "picture", "idNumber", "introduction");
			r.copyTo(coach(u), "coachCertificate", "driverLicense", "teachingYear", "licensePlateNumber", "price",
					"drivingLicenseType", "idPositive", "idNegative", "driverLicensePicuture", "vehicleLicensePicuture",
					"coachCertificatePicuture", "drivingSchoolId", "trainingBase");
			return userView(u);
		});
		on("submit_userinfo_base", r -> {
			Map<String, Object> u = r.me();
			if (r.s("realName").isEmpty())
				throw new Fail(1, "请填写真实姓名");
			r.copyTo(u, "realName", "sex");
			r.copyTo(coach(u), "coachCertificate", "coachCertificatePicuture");
			return userView(u);
		});
		on("submit_userinfo_special", r -> {
			Map<String, Object> u = r.me();
			Map<String, Object> c = coach(u);
			r.copyTo(u, "introduction");
			r.copyTo(c, "drivingLicenseType", "drivingSchoolId", "teachingYear", "price");
			c.put("trainingBaseId", r.s("baseId"));
			for (String k : new String[] { "pictureOne", "pictureTwo", "pictureThree" })
				c.put(k, r.s(k));
			List<String> ids = new ArrayList<String>();
			for (String id : r.s("feature").split(","))
				if (!id.trim().isEmpty())
					ids.add(id.trim());
			c.put("featureIds", ids);
			return userView(u);
		});
		on("set_picture", r -> {
			r.me();
			byte[] pic = r.files.get("picture");
			if (pic == null || pic.length == 0)
				throw new Fail(1, "请选择图片");
			String name = r.p.getOrDefault("picture", "x.jpg");
			String path = "/upload/p" + (seq++) + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg");
			files.put(path, pic);
			return base + path;
		});
		on("coach_autoreply", r -> {
			coach(r.me()).put("autoReplyFlag", (long) r.i("autoReplyFlag", 0));
			return "";
		});
		on("get_newfunction", r -> m("coachFunction", base + "/page/newfunction"));
		on("fan_kui", r -> {
			Map<String, Object> u = r.me();
			if (r.s("content").isEmpty())
				throw new Fail(1, "请填写意见内容");
			list("feedback").add(m("coachId", u.get("id"), "content", r.s("content"), "createDate", now()));
			return "";
		});
		on("get_activity_detail", r -> {
			Map<String, Object> a = find(list("activities"), "tagId", "" + r.i("tagId", 0));
			if (a == null)
				throw new Fail(1, "活动不存在");
			return a;
		});
		on("coach_share", r -> {
			String url = cardUrl(r.me());
			return m("shareUrl", url, "editShareUrl", url + "&edit=1");
		});
		on("get_erweima", r -> {
			Map<String, Object> u = r.me();
			String path = "/upload/qr-" + u.get("id") + ".png";
			files.computeIfAbsent(path, k -> qr(cardUrl(u)));
			return m("erweima", base + path);
		});
		on("get_features", r -> list("features"));
		on("get_template", r -> list("templates"));
		on("edit_coach_card_getdata", r -> {
			Map<String, Object> u = r.me();
			Map<String, Object> card = (Map<String, Object>) u.get("businessCard");
			String end = str(card.get("couponEndDate"));
			boolean expired = !end.isEmpty() && end.compareTo(fmt(now(), "yyyy-MM-dd")) < 0;
			return m("picture", u.get("picture"), "realName", u.get("realName"), "teachingYear",
					coach(u).get("teachingYear"), "introduction", u.get("introduction"), "expireFlag", expired ? 1 : 0,
					"businessCard", card);
		});
		on("save_coach_card", r -> {
			Map<String, Object> u = r.me();
			Map<String, Object> card = (Map<String, Object>) u.get("businessCard");
			r.copyTo(u, "realName", "introduction");
			r.copyTo(coach(u), "teachingYear");
			r.copyTo(card, "schoolName", "area", "couponPrice", "couponStartDate", "couponEndDate", "couponRemark");
			List<Object> classes = new ArrayList<Object>();
			for (int i = 1; i <= 3; i++)
				if (!r.s("className" + i).isEmpty())
					classes.add(m("className", r.s("className" + i), "classType", r.s("classType" + i), "classPrice",
							r.s("classPrice" + i), "remark", r.s("remark" + i)));
			card.put("classNameTag", classes);
			for (int i = 1; i <= 4; i++)
				card.put("image" + i, r.s("image" + i));
			return "";
		});
		on("get_jiaXiao_name", r -> m("list", filter(list("schools"), "name", r.s("name"))));
		on("get_base_area", r -> filter(list("bases"), "traningBaseName", r.s("traningBaseName")));

		// 接车地址
		on("get_address", r -> mine("addresses", r.me()));
		on("add_address", r -> {
			Map<String, Object> u = r.me();
			if (r.s("address").isEmpty())
				throw new Fail(1, "请填写地址");
			list("addresses").add(m("id", "ad" + (seq++), "coachId", u.get("id"), "address", r.s("address"),
					"latitude", r.d("latitude"), "longitude", r.d("longitude")));
			return "";
		});
		on("delect_address", r -> {
			Map<String, Object> a = find(mine("addresses", r.me()), "id", r.s("id"));
			if (a == null)
				throw new Fail(1, "地址不存在");
			list("addresses").remove(a);
			return "";
		});

		// 学员
		on("my_student", r -> {
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> s : mine("students", r.me()))
				out.add(studentView(s));
			return page(r, out);
		});
		on("set_study_state", r -> {
			Map<String, Object> s = student(r.me(), r.s("driverUserId"));
			if (label("study_status", r.s("studyStatus")).isEmpty())
				throw new Fail(1, "学车状态不正确");
			s.put("studyStatus", (long) r.i("studyStatus", 0));
			if (r.i("studyStatus", 0) == 3)
				s.put("stuStatus", 6L);
			return studentView(s);
		});
		on("get_exam", r -> exams(r, student(r.me(), r.s("driverUserId"))));
		on("exam_examrecord_subject", r -> {
			for (Map<String, Object> s : list("students"))
				if (r.s("userId").equals(((Map<String, Object>) s.get("driverUser")).get("id")))
					return exams(r, s);
			throw new Fail(1, "学员不存在");
		});
		on("new_student_save", r -> {
			Map<String, Object> u = r.me();
			if (!r.s("studentName").matches("1\\d{10}"))
				throw new Fail(1, "手机号码格式不正确");
			for (Map<String, Object> p : mine("preStudents", u))
				if (r.s("studentName").equals(p.get("studentName")))
					throw new Fail(1, "该学员已添加");
			list("preStudents").add(0, m("id", "ps" + (seq++), "coachId", u.get("id"), "studentName",
					r.s("studentName"), "studentRealName", r.s("studentRealName"), "createDate", now()));
			r.info = "新增学员成功";
			return "";
		});
		on("new_student_delete", r -> {
			if (!list("preStudents").removeIf(p -> r.s("userName").equals(p.get("studentName"))))
				throw new Fail(1, "学员不存在");
			r.info = "删除成功";
			return "";
		});
		on("preStudent/list", r -> {
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> p : list("preStudents")) {
				if (!r.s("coachId").equals(p.get("coachId")))
					continue;
				Map<String, Object> d = driver(r.s("coachId"), str(p.get("studentName")));
				out.add(m("studentName", p.get("studentName"), "studentRealName", p.get("studentRealName"), "picture",
						d == null ? "" : d.get("picture"), "status", d == null ? "0" : "1"));
			}
			return page(r, out);
		});
		on("get_intention_student", r -> page(r, mine("intentions", r.me())));

		// 学员询价 / 报价 / 报名
		on("apply_request_unquote_list", r -> {
			Map<String, Object> u = r.me();
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> a : list("applies")) {
				if (num(a, "timeoutDate") < now() || quote(u, a.get("fromUserId")) != null
						|| ((List<Object>) u.get("ignored")).contains(a.get("fromUserId")) || chosen(a))
					continue;
				Map<String, Object> v = applyView(a, null);
				if (!r.s("latitude").isEmpty())
					v.put("distance", distance(r.d("latitude"), r.d("longitude"), dbl(a.get("latitude")),
							dbl(a.get("longitude"))));
				out.add(v);
			}
			return slice(r, out);
		});
		on("confirm_quote", r -> {
			Map<String, Object> u = r.me();
			Map<String, Object> a = find(list("applies"), "fromUserId", r.s("fromUserId"));
			if (a == null || chosen(a))
				throw new Fail(1, "该询价已结束");
			if (num(a, "timeoutDate") < now())
				throw new Fail(1, "该询价已超时");
			Map<String, Object> q = quote(u, a.get("fromUserId"));
			if (q != null && num(q, "status") != 4)
				throw new Fail(1, "已经报过价了");
			if (q == null)
				list("quotes").add(q = m("coachId", u.get("id"), "fromUserId", a.get("fromUserId"), "orderNo",
						"Q" + (seq++), "applyCode", ""));
			q.putAll(m("status", 2L, "price", (long) r.i("price", 0), "getInDays", (long) r.i("getInDays", 0),
					"autoNearFlag", r.s("autoNearFlag"), "coachStudentContent", r.s("coachStudentContent"),
					"updateDate", now()));
			return "";
		});
		on("unquote_coach_cancel", r -> {
			Map<String, Object> u = r.me();
			if (find(list("applies"), "fromUserId", r.s("fromUserId")) == null)
				throw new Fail(1, "该询价不存在");
			((List<Object>) u.get("ignored")).add(r.s("fromUserId"));
			return "";
		});
		on("apply_request_quoted_list", r -> slice(r, quotes(r.me(), 2, 4, 7, 11)));
		on("quoted_coach_cancel", r -> {
			Map<String, Object> q = quote(r.me(), r.s("fromUserId"));
			if (q == null || num(q, "status") != 2)
				throw new Fail(1, "该报价不能取消");
			q.put("status", 4L);
			q.put("updateDate", now());
			return "";
		});
		on("apply_request_applyed_list", r -> slice(r, quotes(r.me(), 3, 5, 10)));
		on("offline_apply", r -> {
			Map<String, Object> q = null;
			for (Map<String, Object> x : mine("quotes", r.me()))
				if (r.s("applyCode").equals(x.get("applyCode")) && !r.s("applyCode").isEmpty())
					q = x;
			if (q == null || num(q, "status") != 3)
				throw new Fail(1, "报名码无效或已报名");
			q.put("status", 5L);
			q.put("updateDate", now());
			return "";
		});
		on("get_order_detail", r -> {
			Map<String, Object> q = quote(r.me(), r.s("studentId"));
			if (q == null)
				throw new Fail(1, "订单不存在");
			Map<String, Object> v = applyView(find(list("applies"), "fromUserId", q.get("fromUserId")), q);
			v.put("quoteUpdateDate", v.get("updateDate"));
			return v;
		});

		// 学员请求 (押金接单) / 订单
		on("get_my_request", r -> {
			List<Object> out = new ArrayList<Object>();
			String[] range = r.s("totalPrice").split("-", -1);
			for (Map<String, Object> q : mine("requests", r.me())) {
				Map<String, Object> v = requestView(q);
				long total = num(v, "totalPrice");
				if (!r.s("status").isEmpty() && !r.s("status").equals(str(q.get("status"))))
					continue;
				if (range.length == 2 && (total < dbl(range[0]) || !range[1].isEmpty() && total > dbl(range[1])))
					continue;
				out.add(v);
			}
			return page(r, out);
		});
		on("check_send_request", r -> {
			Map<String, Object> u = r.me();
			if (num(u, "isAuth") != 1)
				throw new Fail(1, "资料审核通过后才能接收学员");
			if (dbl(u.get("availableMoney")) < dbl(set.get("coachDeposit")))
				throw new Fail(1, "余额不足" + str(set.get("coachDeposit")) + "元押金，请先充值");
			return m("coachDeposit", set.get("coachDeposit"));
		});
		on("get_pay_no", r -> {
			Map<String, Object> u = r.me();
			String type = r.s("producttype");
			double amount = "2".equals(type) ? dbl(set.get("coachDeposit")) : r.d("price");
			if (amount <= 0)
				throw new Fail(1, "金额不正确");
			if ("2".equals(type)) {
				Map<String, Object> q = find(mine("requests", u), "id", r.s("requestId"));
				if (q == null || num(q, "status") != 0)
					throw new Fail(1, "该请求已处理");
			}
			Map<String, Object> o = m("ordernum", "P" + (seq++), "coachId", u.get("id"), "producttype", type,
					"productname", r.s("productname"), "amount", amount, "requestId", r.s("requestId"), "paytype",
					r.s("paytype"), "paid", false, "done", false, "createDate", now());
			list("payorders").add(o);
			if ("1".equals(r.s("useBalance")) && !"1".equals(type) && dbl(u.get("availableMoney")) >= amount) {
				add(u, "availableMoney", -amount);
				add(u, "freezeMoney", amount);
				bill(u, r.s("productname"), -amount);
				o.put("paid", true);
			}
			return m("result", Boolean.TRUE.equals(o.get("paid")) ? 2 : 1, "ordernum", o.get("ordernum"), "price", amount);
		});
		on("pay_success", r -> {
			Map<String, Object> o = find(mine("payorders", r.me()), "ordernum", r.s("ordernum"));
			if (o == null)
				throw new Fail(1, "订单不存在");
			if (!Boolean.TRUE.equals(o.get("paid")))
				throw new Fail(1, "订单尚未支付");
			Map<String, Object> q = find(list("requests"), "id", o.get("requestId"));
			if ("2".equals(o.get("producttype")) && !Boolean.TRUE.equals(o.get("done")) && q != null) {
				q.put("status", 2L);
				find(list("orders"), "id", q.get("orderId")).put("status", 1L);
			}
			o.put("done", true);
			return "";
		});
		on("ju_jue", r -> {
			Map<String, Object> q = pending(r.me(), r.s("id"));
			q.put("status", 1L);
			return "";
		});
		on("update_price", r -> {
			Map<String, Object> q = pending(r.me(), r.s("id"));
			if (r.i("price", 0) <= 0)
				throw new Fail(1, "请输入正确的价格");
			find(list("orders"), "id", q.get("orderId")).put("price", (long) r.i("price", 0));
			return "";
		});
		on("order_list", r -> {
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> o : mine("orders", r.me()))
				out.add(orderView(o));
			return page(r, out);
		});
		on("order_detail", r -> {
			Map<String, Object> o = find(mine("orders", r.me()), "id", r.s("id"));
			if (o == null)
				throw new Fail(1, "订单不存在");
			return orderView(o);
		});

		// 钱包
		on("check_bind_card", r -> {
			Map<String, Object> u = r.me();
			Map<String, Object> v = new LinkedHashMap<String, Object>();
			for (String k : CARD)
				v.put(k, str(u.get(k)));
			return v;
		});
		on("bind_card", r -> {
			Map<String, Object> u = r.me();
			String[] keys = r.p.containsKey("alipayAccount") ? Arrays.copyOfRange(CARD, 0, 2)
					: Arrays.copyOfRange(CARD, 2, 5);
			for (String k : keys)
				if (r.s(k).isEmpty())
					throw new Fail(1, "请填写完整的账户信息");
			r.copyTo(u, keys);
			return "";
		});
		on("unbind_card", r -> {
			Map<String, Object> u = r.me();
			String[] keys = "0".equals(r.s("cardType")) ? Arrays.copyOfRange(CARD, 0, 2) : Arrays.copyOfRange(CARD, 2, 5);
			if (str(u.get(keys[0])).isEmpty())
				throw new Fail(1, "尚未绑定该账户");
			for (String k : keys)
				u.put(k, "");
			return "";
		});
		on("ti_xian", r -> {
			Map<String, Object> u = r.me();
			int money = r.i("money", 0);
			String account = str(u.get(r.i("type", 0) == 1 ? "alipayAccount" : r.i("type", 0) == 2 ? "unionpayAccount" : "-"));
			if (money <= 0)
				throw new Fail(1, "请输入提现金额");
			if (account.isEmpty())
				throw new Fail(1, "请选择已绑定的提现账户");
			if (money > dbl(u.get("availableMoney")))
				throw new Fail(1, "可提现余额不足");
			add(u, "availableMoney", -money);
			add(u, "freezeMoney", money);
			bill(u, "提现", -money);
			return "";
		});
		on("my_zhangdan", r -> page(r, mine("bills", r.me())));
		on("get_my_integral", r -> m("integral", r.me().get("integral")));

		// 消息 / 评价 / 邀请 / 投诉
		on("get_system_message", r -> {
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> msg : messages(r.me()))
				out.add(m("title", msg.get("title"), "content", msg.get("content"), "createDate",
						fmt(num(msg, "createDate"), "yyyy-MM-dd HH:mm")));
			return slice(r, out);
		});
		on("coach_comment_list", r -> {
			r.me();
			List<Map<String, Object>> all = where(list("comments"), "businessId", r.s("businessId"));
			r.info = all.isEmpty() ? "" : "共" + all.size() + "条评价";
			return page(r, all);
		});
		on("coach_invite_list", r -> {
			r.me();
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> u : list("users"))
				if (!r.s("invitationCode").isEmpty() && r.s("invitationCode").equals(u.get("invitationCode")))
					out.add(m("picture", u.get("picture"), "realName", u.get("realName"), "username", u.get("username"),
							"isAuth", u.get("isAuth"), "authReason", u.get("authReason"), "isCash", u.get("isCash")));
			Map<String, Object> p = page(r, out);
			p.put("count", out.size());
			return p;
		});
		on("get_complain_list", r -> mine("complaints", r.me()));
		on("add_complain", r -> {
			Map<String, Object> u = r.me();
			if (r.s("reply").isEmpty())
				throw new Fail(1, "请填写投诉内容");
			list("complaints").add(m("id", "cp" + (seq++), "coachId", u.get("id"), "type", (long) r.i("type", 1),
					"flag", 0L, "reply", r.s("reply"), "createDate", now()));
			return mine("complaints", u);
		});
	}

	private static final String[] CARD = { "alipayAccount", "alipayRealName", "unionpayAccount", "unionpayRealName",
			"unionpayPlace" };

	// ---------------------------------------------------------------- 业务辅助
	private Map<String, Object> login(Map<String, Object> u) {
		u.put("accessToken", UUID.randomUUID().toString().replace("-", ""));
		return userView(u);
	}

	private void checkCode(String phone, String code) {
		if (code.isEmpty() || !code.equals(SMS.get(phone)))
			throw new Fail(1, "验证码错误");
	}

	private Map<String, Object> userView(Map<String, Object> u) {
		Map<String, Object> v = copy(u);
		v.remove("password");
		v.remove("ignored");
		v.put("totalMoney", dbl(u.get("availableMoney")) + dbl(u.get("freezeMoney")));
		v.put("pointId", messages(u).size());
		v.put("payPoint", mine("bills", u).size());
		Map<String, Object> c = (Map<String, Object>) v.get("coach");
		Map<String, Object> school = find(list("schools"), "id", c.get("drivingSchoolId"));
		if (school != null)
			c.put("drivingSchool", school);
		Map<String, Object> base = find(list("bases"), "id", c.get("trainingBaseId"));
		c.put("trainingBaseNames", base == null ? "" : base.get("traningBaseName"));
		List<Object> features = new ArrayList<Object>();
		for (Map<String, Object> f : list("features"))
			if (((List<Object>) c.get("featureIds")).contains(f.get("id")))
				features.add(f);
		c.put("featureDictList", features);
		StringBuilder address = new StringBuilder();
		for (Map<String, Object> a : mine("addresses", u))
			address.append(address.length() > 0 ? "；" : "").append(a.get("address"));
		c.put("address", address.toString());
		return v;
	}

	private Map<String, Object> coach(Map<String, Object> u) {
		return (Map<String, Object>) u.get("coach");
	}

	private String cardUrl(Map<String, Object> u) {
		return base + "/card?coachId=" + coach(u).get("id");
	}

	private Map<String, Object> studentView(Map<String, Object> s) {
		Map<String, Object> v = copy(s);
		v.put("stuStatusDesc", label("stu_status", str(s.get("stuStatus"))));
		v.put("studyStatusDesc", label("study_status", str(s.get("studyStatus"))));
		return v;
	}

	private Map<String, Object> student(Map<String, Object> u, String driverId) {
		for (Map<String, Object> s : mine("students", u))
			if (driverId.equals(((Map<String, Object>) s.get("driverUser")).get("id")))
				return s;
		throw new Fail(1, "学员不存在");
	}

	/** 教练名下手机号为 phone 的已报名学员 */
	private Map<String, Object> driver(String coachId, String phone) {
		for (Map<String, Object> s : list("students"))
			if (coachId.equals(s.get("coachId")) && phone.equals(((Map<String, Object>) s.get("driverUser")).get("username")))
				return (Map<String, Object>) s.get("driverUser");
		return null;
	}

	private Map<String, Object> exams(Req r, Map<String, Object> s) {
		Object driverId = ((Map<String, Object>) s.get("driverUser")).get("id");
		List<Object> out = new ArrayList<Object>();
		long best = 0;
		for (Map<String, Object> e : list("exams"))
			if (driverId.equals(e.get("studentId")) && r.s("subject").equals(str(e.get("subject")))) {
				out.add(e);
				best = Math.max(best, num(e, "score"));
			}
		r.info = out.isEmpty() ? "暂无考试记录" : "共考试" + out.size() + "次，最高" + best + "分";
		// 最近一次在前 (列表从总次数往下编号)
		out.sort((a, b) -> Long.compare(num((Map<String, Object>) b, "createDate"), num((Map<String, Object>) a, "createDate")));
		return page(r, out);
	}

	private List<Map<String, Object>> messages(Map<String, Object> u) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> msg : list("messages"))
			if ("".equals(msg.get("coachId")) || u.get("id").equals(msg.get("coachId")))
				out.add(msg);
		return out;
	}

	private Map<String, Object> quote(Map<String, Object> u, Object fromUserId) {
		return find(mine("quotes", u), "fromUserId", fromUserId);
	}

	/** 学员已经选定了某位教练 */
	private boolean chosen(Map<String, Object> a) {
		for (Map<String, Object> q : where(list("quotes"), "fromUserId", str(a.get("fromUserId"))))
			if (Arrays.asList(3L, 5L, 10L).contains(num(q, "status")))
				return true;
		return false;
	}

	private List<Object> quotes(Map<String, Object> u, long... states) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> q : mine("quotes", u))
			for (long s : states)
				if (num(q, "status") == s)
					out.add(applyView(find(list("applies"), "fromUserId", q.get("fromUserId")), q));
		return out;
	}

	private Map<String, Object> applyView(Map<String, Object> a, Map<String, Object> q) {
		Map<String, Object> v = copy(a);
		int quoted = 0;
		for (Map<String, Object> x : list("quotes"))
			if (a.get("fromUserId").equals(x.get("fromUserId")) && num(x, "status") == 2)
				quoted++;
		v.put("quotedNums", quoted);
		v.put("studentId", a.get("fromUserId"));
		v.put("createDate", fmt(num(a, "createDate"), null));
		v.put("timeoutDate", fmt(num(a, "timeoutDate"), null));
		if (q != null) {
			v.putAll(q);
			v.remove("coachId");
			v.put("updateDate", fmt(num(q, "updateDate"), null));
		}
		return v;
	}

	private Map<String, Object> requestView(Map<String, Object> q) {
		Map<String, Object> v = copy(q);
		Map<String, Object> o = find(list("orders"), "id", q.get("orderId"));
		if (o != null) { // 没有订单的请求不带 drivingOrder
			v.put("drivingOrder", o = orderView(o));
			v.put("totalPrice", o.get("totalPrice"));
		}
		v.put("statusDesc", label("driver_order_request_status", str(q.get("status"))));
		return v;
	}

	private Map<String, Object> pending(Map<String, Object> u, String id) {
		Map<String, Object> q = find(mine("requests", u), "id", id);
		if (q == null || num(q, "status") != 0)
			throw new Fail(1, "该请求已处理");
		return q;
	}

	private Map<String, Object> orderView(Map<String, Object> o) {
		Map<String, Object> v = copy(o);
		v.put("totalPrice", num(o, "price") + num(o, "addPrice"));
		v.put("statusDesc", label("order_status", str(o.get("status"))));
		return v;
	}

	private void bill(Map<String, Object> u, String title, double money) {
		list("bills").add(0, m("id", "b" + (seq++), "coachId", u.get("id"), "title", title, "money", money, "type",
				money >= 0 ? "1" : "2", "createDate", now()));
	}

	private String label(String config, String value) {
		Map<String, Object> item = find((List<Map<String, Object>>) ((Map<String, Object>) db.get("config")).get(config),
				"value", value);
		return item == null ? "" : str(item.get("label"));
	}

	/** 用 ZXing 把 text 编成二维码, 存成 PNG */
	private static byte[] qr(String text) {
		try {
			BitMatrix bits = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
			BufferedImage img = new BufferedImage(bits.getWidth(), bits.getHeight(), BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < bits.getWidth(); x++)
				for (int y = 0; y < bits.getHeight(); y++)
					img.setRGB(x, y, bits.get(x, y) ? 0x000000 : 0xFFFFFF);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean newer(String latest, String mine) {
		if (!mine.matches("[\\d.]+"))
			return false;
		String[] a = latest.split("\\."), b = mine.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length && !b[i].isEmpty() ? Integer.parseInt(b[i]) : 0;
			if (x != y)
				return x > y;
		}
		return false;
	}

	private static long distance(double lat1, double lng1, double lat2, double lng2) {
		double p = Math.PI / 180, a = Math.pow(Math.sin((lat2 - lat1) * p / 2), 2)
				+ Math.cos(lat1 * p) * Math.cos(lat2 * p) * Math.pow(Math.sin((lng2 - lng1) * p / 2), 2);
		return Math.round(12742000 * Math.asin(Math.sqrt(a)));
	}

	// ---------------------------------------------------------------- 数据辅助
	private List<Map<String, Object>> list(String name) {
		return (List<Map<String, Object>>) db.computeIfAbsent(name, k -> new ArrayList<Object>());
	}

	private Map<String, Object> map(String name) {
		return (Map<String, Object>) db.get(name);
	}

	/** 属于某位教练的记录 (coachId 为用户 id) */
	private List<Map<String, Object>> mine(String table, Map<String, Object> u) {
		return where(list(table), "coachId", str(u.get("id")));
	}

	private static List<Map<String, Object>> where(List<Map<String, Object>> items, String key, String value) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> item : items)
			if (value.equals(str(item.get(key))))
				out.add(item);
		return out;
	}

	private static Map<String, Object> find(List<Map<String, Object>> items, String key, Object value) {
		for (Map<String, Object> item : items)
			if (value != null && str(value).equals(str(item.get(key))))
				return item;
		return null;
	}

	/** key 的值包含 part 的记录 (part 为空时全部) */
	private static List<Map<String, Object>> filter(List<Map<String, Object>> items, String key, String part) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> item : items)
			if (str(item.get(key)).contains(part))
				out.add(item);
		return out;
	}

	private static Map<String, Object> page(Req r, List<?> all) {
		int size = Math.max(1, r.i("pageSize", 20));
		return m("pageNo", Math.max(1, r.i("pageNo", 1)), "pageSize", size, "totalPage", (all.size() + size - 1) / size,
				"list", slice(r, all));
	}

	private static List<?> slice(Req r, List<?> all) {
		int size = Math.max(1, r.i("pageSize", 20)), from = (Math.max(1, r.i("pageNo", 1)) - 1) * size;
		return from >= all.size() ? new ArrayList<Object>() : all.subList(from, Math.min(all.size(), from + size));
	}

	private Map<String, Object> copy(Map<String, Object> x) {
		return gson.fromJson(gson.toJson(x), Map.class);
	}

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			map.put((String) kv[i], kv[i + 1]);
		return map;
	}

	private void add(Map<String, Object> u, String key, double delta) {
		u.put(key, dbl(u.get(key)) + delta);
	}

	static String str(Object o) {
		if (o instanceof Double && (Double) o == Math.rint((Double) o))
			return String.valueOf(((Double) o).longValue());
		return o == null ? "" : String.valueOf(o);
	}

	static double dbl(Object o) {
		try {
			return Double.parseDouble(str(o));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static long num(Map<String, Object> m, String key) {
		return m == null ? 0 : (long) dbl(m.get(key));
	}

	static long now() {
		return System.currentTimeMillis();
	}

	static String fmt(long ms, String pattern) {
		return new SimpleDateFormat(pattern == null ? "yyyy-MM-dd HH:mm:ss" : pattern).format(new Date(ms));
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- HTTP
	class Req {
		final Map<String, String> p = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();
		String info = "";

		String s(String k) {
			String v = p.get(k);
			return v == null ? "" : v.trim();
		}

		int i(String k, int d) {
			try {
				return (int) Double.parseDouble(s(k));
			} catch (NumberFormatException e) {
				return d;
			}
		}

		double d(String k) {
			return dbl(s(k));
		}

		/** 按 accessToken 找到登录的教练; userId 若有须一致 */
		Map<String, Object> me() {
			Map<String, Object> u = s("accessToken").isEmpty() ? null : find(list("users"), "accessToken", s("accessToken"));
			if (u == null || !(s("userId").isEmpty() || s("userId").equals(u.get("id"))))
				throw new Fail(401, "登录已失效，请重新登录");
			return u;
		}

		/** 把请求里出现的参数写进 target (数字字段存成数字) */
		void copyTo(Map<String, Object> target, String... keys) {
			for (String k : keys)
				if (p.containsKey(k))
					target.put(k, Arrays.asList("sex", "teachingYear", "price").contains(k) ? (Object) (long) i(k, 0) : s(k));
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			synchronized (this) {
				if (path.startsWith("/upload/")) {
					byte[] bytes = files.get(path);
					InputStream in = bytes != null ? null : CoachServer.class.getResourceAsStream("img/" + path.substring(8));
					if (bytes == null && in == null)
						send(ex, 404, "text/plain", "not found".getBytes());
					else
						send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", bytes != null ? bytes : in.readAllBytes());
					return;
				}
				Req r = new Req();
				parse(ex, r);
				if (path.startsWith("/page/") || path.equals("/card")) {
					send(ex, 200, "text/html;charset=UTF-8", page(path, r).getBytes(StandardCharsets.UTF_8));
					return;
				}
				Route route = routes.get(path);
				Map<String, Object> out;
				if (route == null) {
					out = m("errorCode", 404, "errorInfo", "接口不存在: " + path, "data", "");
				} else {
					try {
						Object data = route.run(r);
						out = m("errorCode", 0, "errorInfo", r.info, "data", data == null ? "" : data);
					} catch (Fail f) {
						out = m("errorCode", f.code, "errorInfo", f.getMessage(), "data", "");
					}
				}
				send(ex, route == null ? 404 : 200, "application/json;charset=UTF-8",
						gson.toJson(out).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json;charset=UTF-8",
					gson.toJson(m("errorCode", 500, "errorInfo", "服务器错误: " + e, "data", "")).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** 网页: /page/<名> 取自种子数据, /card?coachId= 为教练名片 */
	private String page(String path, Req r) {
		if (path.startsWith("/page/"))
			return str(map("pages").get(path.substring(6)));
		for (Map<String, Object> u : list("users"))
			if (r.s("coachId").equals(coach(u).get("id"))) {
				Map<String, Object> card = (Map<String, Object>) u.get("businessCard");
				StringBuilder sb = new StringBuilder("<html><body><h2>" + u.get("realName") + "</h2><p>" + card.get("schoolName")
						+ " " + card.get("area") + "</p><p>教龄" + coach(u).get("teachingYear") + "年</p><p>"
						+ u.get("introduction") + "</p>");
				for (Object c : (List<Object>) card.get("classNameTag"))
					sb.append("<p>").append(((Map<String, Object>) c).get("className")).append(" ")
							.append(((Map<String, Object>) c).get("classPrice")).append("元</p>");
				return sb.append("</body></html>").toString();
			}
		return "<html><body>教练不存在</body></html>";
	}

	private static void parse(HttpExchange ex, Req r) throws IOException {
		form(ex.getRequestURI().getRawQuery(), r.p);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (!type.startsWith("multipart/")) {
			form(new String(body, StandardCharsets.UTF_8), r.p);
			return;
		}
		byte[] sep = ("--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
		for (int at = indexOf(body, sep, 0); at >= 0;) {
			int next = indexOf(body, sep, at + sep.length);
			if (next < 0)
				break;
			String part = new String(body, at + sep.length, next - at - sep.length, StandardCharsets.ISO_8859_1);
			int head = part.indexOf("\r\n\r\n");
			if (head > 0) {
				String name = part.substring(0, head).replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
				int start = at + sep.length + head + 4, end = next - 2;
				byte[] value = Arrays.copyOfRange(body, start, Math.max(start, end));
				if (part.substring(0, head).contains("filename=")) {
					r.files.put(name, value);
					r.p.put(name, part.substring(0, head).replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
				} else
					r.p.put(name, new String(value, StandardCharsets.UTF_8));
			}
			at = next;
		}
	}

	private static void form(String text, Map<String, String> into) {
		if (text == null || text.isEmpty())
			return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}
