/*
 * Routes keyed by path map to handlers that take a Req and return a body built by ok, fail or
 * expired. All state lives in memory in one instance: users in creation order, tokens to users,
 * and mobiles to their live SMS code and expiry. A login by SMS code makes a new account when the
 * mobile has none or only a withdrawn one, which is why byMobile searches newest first; a login by
 * password compares the stored value case-insensitively. logIn reuses an existing token and clears
 * quit, while exit and withdraw drop the token so byToken stops finding the user. A code matches
 * once and expires five minutes after sending; smsCode lets tests read it.
 */
package stubs.api;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static stubs.api.ApiServer.expired;
import static stubs.api.ApiServer.fail;
import static stubs.api.ApiServer.ok;
import static stubs.api.ApiServer.one;

/**
 * Stands in for the accounts of the unreachable API server: users, passwords (the md5 the app
 * sends), SMS codes (made here and printed to stdout instead of sent), tokens (header "token"),
 * the start handshake, logout (the user is marked quit) and withdrawal (status 0).
 */
class Accounts {
    private static final long CODE_LIFE = 5 * 60 * 1000;

    static class User {
        long id;
        String unionid;
        String nickname;
        String mobile = "";
        String pwd = "";
        String token;
        String imgUrl = "";
        int type = 1;
        /** 0 = withdrawn. */
        int status = 1;
        boolean quit;
        String codeId;

        Map<String, Object> json() {
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("id", id);
            user.put("unionid", unionid);
            user.put("nickname", nickname);
            user.put("type", type);
            user.put("status", status);
            user.put("token", token);
            user.put("isQuit", quit);
            user.put("info", ApiServer.one("imgUrl", imgUrl));
            Map<String, Object> binding = ApiServer.one("mobile", mobile);
            // Only whether a password is set shows: never the password itself.
            binding.put("pwd", pwd.isEmpty() ? "" : "******");
            user.put("binding", binding);
            // Nothing sells memberships here: no user holds a VIP.
            user.put("vips", new ArrayList<>());
            return user;
        }
    }

    private final List<User> users = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>();
    /** mobile -> {code, expiry in ms} */
    private final Map<String, Object[]> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 10001;

    void routes(Map<String, ApiServer.Route> routes) {
        routes.put("api/user/start", this::start);
        routes.put("api/user/login", this::login);
        routes.put("api/user/register", this::register);
        routes.put("api/sms/send", this::sendSms);
        routes.put("api/user/reward", this::reward);
        routes.put("api/user/resetPwd", this::resetPwd);
        routes.put("api/user/binding", this::binding);
        routes.put("api/user/exit", this::exit);
        routes.put("api/user/withdraw", this::withdraw);
    }

    User byToken(String token) {
        return token == null || token.isEmpty() ? null : tokens.get(token);
    }

    User byUnionid(String unionid) {
        for (User user : users) {
            if (user.unionid.equals(unionid)) {
                return user;
            }
        }
        return null;
    }

    /** The newest account of the mobile, withdrawn or not. */
    private User byMobile(String mobile) {
        for (int i = users.size() - 1; i >= 0; i--) {
            if (users.get(i).mobile.equals(mobile)) {
                return users.get(i);
            }
        }
        return null;
    }

    private User activeByMobile(String mobile) {
        User user = byMobile(mobile);
        return user != null && user.status != 0 ? user : null;
    }

    private User create(String mobile, String nickname, String pwd) {
        User user = new User();
        user.id = nextId++;
        user.unionid = UUID.randomUUID().toString().replace("-", "");
        user.mobile = mobile;
        user.nickname = nickname.isEmpty() ? "用户" + mobile.substring(mobile.length() - 4) : nickname;
        user.pwd = pwd;
        users.add(user);
        return user;
    }

    private Map<String, Object> logIn(User user, String msg) {
        if (user.status == 0) {
            return ok("账户已被禁用", user.json());
        }
        user.quit = false;
        if (user.token == null) {
            user.token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(user.token, user);
        }
        return ok(msg, user.json());
    }

    private void logOut(User user) {
        tokens.remove(user.token);
        user.token = null;
    }

    private static boolean isMobile(String mobile) {
        return mobile.matches("1\\d{10}");
    }

    /** Whether code is the live code of mobile; a match uses it up. */
    private boolean useCode(String mobile, String code) {
        Object[] sent = codes.get(mobile);
        if (sent == null || code.isEmpty() || !sent[0].equals(code) || (long) sent[1] < System.currentTimeMillis()) {
            return false;
        }
        codes.remove(mobile);
        return true;
    }

    private Object start(ApiServer.Req req) {
        String unionid = req.get("unionid");
        if (unionid.isEmpty()) {
            return ok("欢迎使用", null);
        }
        User user = byUnionid(unionid);
        if (user == null) {
            return fail(60010, "用户不存在");
        }
        if (user.quit) {
            return ok("用户已退出登录", null);
        }
        return logIn(user, "欢迎回来");
    }

    private Object login(ApiServer.Req req) {
        String mobile = req.get("mobile");
        if (!isMobile(mobile)) {
            return fail(60007, "手机号格式错误");
        }
        User user = byMobile(mobile);
        String way = req.get("way");
        if (way.equals("account")) {
            if (user == null || user.pwd.isEmpty() || !user.pwd.equalsIgnoreCase(req.get("pwd"))) {
                return fail(60002, "账号或密码错误");
            }
        } else if (way.equals("sms") || way.equals("code")) {
            String code = req.get("smsCode").isEmpty() ? req.get("code") : req.get("smsCode");
            if (!useCode(mobile, code)) {
                return fail(60004, "验证码错误或已过期");
            }
            if (user == null || user.status == 0) {
                user = create(mobile, "", "");
            }
        } else {
            return fail(40001, "不支持的登录方式");
        }
        user.codeId = req.get("codeId");
        return logIn(user, "登录成功");
    }

    private Object register(ApiServer.Req req) {
        String mobile = req.get("mobile");
        if (!isMobile(mobile)) {
            return fail(60007, "手机号格式错误");
        }
        if (req.get("pwd").isEmpty()) {
            return fail(40001, "请输入密码");
        }
        if (activeByMobile(mobile) != null) {
            return fail(60001, "该手机号已注册");
        }
        return ok("注册成功", create(mobile, req.get("nickname"), req.get("pwd")).json());
    }

    private Object sendSms(ApiServer.Req req) {
        String mobile = req.get("mobile");
        if (!isMobile(mobile)) {
            return fail(60007, "手机号格式错误");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, new Object[]{code, System.currentTimeMillis() + CODE_LIFE});
        System.out.println("[sms] " + mobile + " code " + code + " (template " + req.get("smsTemplate") + ", sign " + req.get("smsSign") + ")");
        return ok("验证码已发送", one("code", "OK"));
    }

    private Object reward(ApiServer.Req req) {
        String mobile = req.get("mobile");
        User user = activeByMobile(mobile);
        if (user == null) {
            return fail(60003, "该手机号未注册");
        }
        if (req.get("pwd").isEmpty()) {
            return fail(40001, "请输入密码");
        }
        if (!useCode(mobile, req.get("smsCode"))) {
            return fail(60004, "验证码错误或已过期");
        }
        user.pwd = req.get("pwd");
        return ok("密码已重置", null);
    }

    private Object resetPwd(ApiServer.Req req) {
        User user = byToken(req.token);
        if (user == null) {
            return expired();
        }
        if (req.get("pwd").isEmpty()) {
            return fail(40001, "请输入密码");
        }
        if (!user.pwd.isEmpty() && !user.pwd.equalsIgnoreCase(req.get("origPwd"))) {
            return fail(60005, "原密码错误");
        }
        user.pwd = req.get("pwd");
        return ok("密码设置成功", user.json());
    }

    private Object binding(ApiServer.Req req) {
        User user = byToken(req.token);
        if (user == null) {
            return expired();
        }
        String mobile = req.get("mobile");
        if (!isMobile(mobile)) {
            return fail(60007, "手机号格式错误");
        }
        User holder = activeByMobile(mobile);
        if (holder != null && holder != user) {
            return fail(60006, "该手机号已绑定其他账号");
        }
        user.mobile = mobile;
        return ok("绑定成功", user.json());
    }

    private Object exit(ApiServer.Req req) {
        User user = byToken(req.token);
        if (user == null) {
            return expired();
        }
        user.quit = true;
        logOut(user);
        return ok("已退出登录", null);
    }

    private Object withdraw(ApiServer.Req req) {
        User user = byToken(req.token);
        if (user == null) {
            return expired();
        }
        user.status = 0;
        logOut(user);
        return ok("账号已注销", null);
    }

    /** The live SMS code of mobile, as the log shows it; null when none was sent (for tests). */
    String smsCode(String mobile) {
        Object[] sent = codes.get(mobile);
        return sent == null ? null : (String) sent[0];
    }
}
