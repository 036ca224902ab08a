// Backend stand-in (not the product's server, which can't be had here): the API jobs of the
// LittleBee server, every answer computed from the in-memory state below.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Accounts, config, money, messages and the HTTP side of the chat. Amounts are in cents. */
class Api {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final Object NOT_FOUND = new Object();
    static final int CARD_ACTIVE = 3, CARD_DELETED = 2, FREE_WITHDRAWALS = 3;
    static final long FEE = 200, LOWER = 1000, UPPER = 5000000, CAPTCHA_TTL = 5 * 60 * 1000L;

    /** Service cities (ids of /tmp/team/REGIONS.md, as in the app's assets): cityId, name, provinceId, plate prefix, counties. */
    static final Object[][] CITIES = {
            {110100, "北京市", 110000, "京A", new int[]{110101, 110102, 110105}},
            {330100, "杭州市", 330000, "浙A", new int[]{330102, 330106, 330108}},
            {330200, "宁波市", 330000, "浙B", new int[]{330203, 330205, 330212}},
            {430100, "长沙市", 430000, "湘A", new int[]{430102, 430104, 430111}},
            {430700, "常德市", 430000, "湘J", new int[]{430702, 430703, 430722}},
            {440100, "广州市", 440000, "粤A", new int[]{440104, 440105, 440106}},
            {440300, "深圳市", 440000, "粤B", new int[]{440303, 440304, 440305}},
            {440600, "佛山市", 440000, "粤E", new int[]{440604, 440605, 440606}},
    };
    /** Banks of getBankInit.html: code, name. */
    static final String[][] BANKS = {{"ICBC", "中国工商银行"}, {"CCB", "中国建设银行"}, {"ABC", "中国农业银行"},
            {"BOC", "中国银行"}, {"CMB", "招商银行"}, {"BCM", "交通银行"}};
    /** Insurers that price cars: supplier id, name. */
    static final Object[][] SUPPLIERS = {{1, "人保财险"}, {2, "平安产险"}, {3, "太平洋产险"}};

    /** A refusal: the app shows msg; 900 ends the session. */
    static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A request as the server received it. */
    static class Req {
        String path, token, userAgent;
        Map<String, String> params = new HashMap<>();
        Map<String, byte[]> files = new LinkedHashMap<>();
        byte[] body = new byte[0];

        String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }

        int i(String key, int def) {
            try {
                return Integer.parseInt(p(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    static class Bee {
        long beeId, balance;
        String phone, name, realName, idNumber, recommendPhone, createTime, platePrefix, appClose;
        int cityId, countyId, status, isVerifier, serviceSwitch = 1;
        Map<String, Object> address;
        final List<Map<String, Object>> flows = new ArrayList<>(), cards = new ArrayList<>(),
                withdrawals = new ArrayList<>(), exchanges = new ArrayList<>(), messages = new ArrayList<>(),
                prices = new ArrayList<>(), chat = new ArrayList<>();
        final Set<String> seen = new HashSet<>();
    }

    final String base;
    int latestVersion = 68, minVersion = 60;
    long nextId = 1, nextBee = 10001;
    final SecureRandom random = new SecureRandom();
    final Map<String, Bee> byPhone = new HashMap<>();
    final Map<Long, Bee> byId = new HashMap<>();
    final Map<String, Long> tokens = new HashMap<>(), idOwners = new HashMap<>();
    final Map<String, String[]> captchas = new HashMap<>();
    final Map<String, String> lastCaptcha = new HashMap<>();
    final Map<String, Map<String, Object>> vouchers = new LinkedHashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final List<Map<String, Object>> activities = new ArrayList<>(), notices = new ArrayList<>();
    private String token;

    Api(String base) {
        this.base = base;
        voucher("880020000001", "服务费减免券", 2000, 2);
        voucher("880050000002", "服务费减免券", 5000, 2);
        voucher("880100000003", "保费减免券", 10000, 1);
        voucher("880010000004", "通用券", 1000, 0);
        activities.add(map("activityId", 1, "activityCity", 0, "opId", 1, "appId", "littlebee",
                "activityTitle", "邀请好友加入小蜜蜂", "acitivityPicUrl", base + "img/activity.png",
                "activityContent", "好友注册时填写您的手机号为推荐人，即可加入您的团队。",
                "activityPageUrl", base + "another/activity.html", "status", 1, "createTime", now()));
        postNotice("客服服务时间", "<p>在线客服服务时间为每日 09:00-21:00。</p>");
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static Refusal no(int code, String msg) {
        return new Refusal(code, msg);
    }

    void voucher(String code, String name, long money, int moneyType) {
        vouchers.put(code, map("couponName", name, "couponMoney", money, "moneyType", moneyType));
    }

    void postNotice(String title, String html) {
        notices.add(map("noticeId", notices.size() + 1, "opId", 1, "noticeCity", 0, "appId", "littlebee",
                "noticeTitle", title, "noticeContent", html, "createTime", now(), "status", 1));
    }

    synchronized Object call(Req q) {
        token = q.token;
        switch (q.path) {
            case "captcha.html": sendCaptcha(phone(q.p("phone"))); return null;
            case "login.html": return login(q);
            case "getSystemInfo.html": return map("citys", cities());
            case "appDownloadUpdates.html": return upgrade(q.userAgent);
            case "register.html": return register(bee(), q);
            case "getBeeInfo.html": return beeBean(bee());
            case "logout.html": bee(); tokens.remove(token); return null;
            case "checkPhoneCaptcha.html": return checkPhoneCaptcha(bee(), q);
            case "modifyBeePhone.html": return modifyPhone(bee(), q);
            case "realNameVerifier.html": return verify(bee(), q);
            case "listRecommendCityCounty.html": return recommendArea(bee(), q);
            case "syncAppCloseStatus.html": bee().appClose = q.p("appClose"); return null;
            case "getDictionaryInfo.html": bee(); return map("supplierList", suppliers());
            case "getDefaultAddress.html": return bee().address; // none until one is set (the address page is a stand-in)
            case "getBankInit.html": bee(); return map("bankList", banks());
            case "addBankInfo.html": return addCard(bee(), q);
            case "getBankInfo.html": return bankInfo(bee());
            case "listCustomerBankInfo.html": return list(activeCards(bee()), q.i("pageNum", 1), q.i("pageSize", 15));
            case "updateCustomerBankInfoStatus.html": return removeCard(bee(), q);
            case "listBalanceFlow.html": return flows(bee(), q);
            case "addWithdrawInit.html": return withdrawInit(bee());
            case "addWithdraw.html": return withdraw(bee(), q);
            case "listWithdrawInfo.html": return list(bee().withdrawals, q.i("pageNum", 1), q.i("pageSize", 15));
            case "exchangeCoupon.html": return exchange(bee(), q);
            case "listExchange.html": return list(bee().exchanges, q.i("pageNumber", 1), q.i("pageSize", 16));
            case "listBeeMessage.html": return messages(bee(), q);
            case "getViewMessageCount.html": return counts(bee());
            case "viewMessage.html": return viewMessage(bee(), q);
            case "getImServiceHead.html": bee(); return map("bannerImage", base + "img/banner.png",
                    "headImage", base + "img/head.png", "name", "小蜜蜂客服");
            case "listImRecord.html": return map("beanList", bee().prices);
            case "image/uploadImage.html": bee(); return chatImage(q);
            case "uploadImage.html": bee(); return store(image(q));
            case "ocr/idCard.html": bee(); image(q); return blank("idAddr", "idName", "idNo", "idNationality", "birthday", "sex");
            case "ocr/driverLicence.html": bee(); image(q); return blank("address", "engineNo", "issueDate", "model",
                    "owner", "plateNo", "registerDate", "useCharacter", "vehicleType", "vin");
            default: return NOT_FOUND;
        }
    }

    Bee bee() {
        Long id = token == null ? null : tokens.get(token);
        if (id == null) throw no(900, "登录已失效，请重新登录");
        return byId.get(id);
    }

    synchronized Bee beeByToken(String t) {
        Long id = tokens.get(t);
        return id == null ? null : byId.get(id);
    }

    synchronized Bee beeByPhone(String phone) {
        Bee b = byPhone.get(phone);
        if (b == null) throw no(1100, "用户不存在");
        return b;
    }

    // ---- accounts

    static String phone(String phone) {
        if (!phone.matches("1\\d{10}")) throw no(1001, "请输入正确的手机号");
        return phone;
    }

    void sendCaptcha(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        captchas.put(phone, new String[]{code, String.valueOf(now() + CAPTCHA_TTL)});
        lastCaptcha.put(phone, code);
        System.out.println("[captcha] " + phone + " " + code);
    }

    void checkCaptcha(String phone, String code) {
        String[] c = captchas.get(phone);
        if (c == null || !c[0].equals(code) || now() > Long.parseLong(c[1])) throw no(1002, "验证码错误或已过期");
        captchas.remove(phone);
    }

    Object login(Req q) {
        String phone = phone(q.p("phone"));
        checkCaptcha(phone, q.p("captcha"));
        Bee b = byPhone.get(phone);
        if (b == null) {
            b = new Bee();
            b.beeId = nextBee++;
            b.phone = phone;
            b.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            byPhone.put(phone, b);
            byId.put(b.beeId, b);
        }
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, b.beeId);
        return map("status", b.status, "xToken", t, "bee", beeBean(b));
    }

    static Object[] city(int cityId) {
        for (Object[] c : CITIES) if ((Integer) c[0] == cityId) return c;
        return null;
    }

    Object register(Bee b, Req q) {
        String name = q.p("name"), recommend = q.p("recommendPhone");
        if (name.isEmpty() || name.length() > 20) throw no(1011, "请输入正确的姓名");
        Object[] c = city(q.i("cityId", 0));
        if (c == null) throw no(5677, "您所在的城市暂未开通服务");
        int county = q.i("countryId", 0);
        if (Arrays.stream((int[]) c[4]).noneMatch(x -> x == county)) throw no(1012, "请选择所在区县");
        Bee r = recommend.isEmpty() ? null : byPhone.get(recommend);
        if (!recommend.isEmpty() && (r == null || r.status == 0 || r == b)) throw no(1013, "推荐人不存在");
        b.name = name;
        b.cityId = (Integer) c[0];
        b.countyId = county;
        b.platePrefix = (String) c[3];
        b.recommendPhone = recommend.isEmpty() ? null : recommend;
        if (b.status == 0) message(b, "欢迎加入小蜜蜂", "注册成功。完成实名认证并绑定银行卡后即可提现。", null);
        b.status = 1;
        return map("status", b.status, "xToken", token, "bee", beeBean(b));
    }

    Map<String, Object> beeBean(Bee b) {
        return map("beeId", b.beeId, "beeName", b.name, "beePhone", b.phone, "realName", b.realName,
                "platePrefix", b.platePrefix, "status", b.status, "isVerifier", b.isVerifier,
                "recommendPhone", b.recommendPhone, "createTime", b.createTime, "regSource", 2,
                "serviceSwitch", b.serviceSwitch, "cityId", b.cityId, "countyId", b.countyId);
    }

    Object checkPhoneCaptcha(Bee b, Req q) {
        String phone = phone(q.p("phone"));
        if (phone.equals(b.phone)) throw no(1020, "新手机号不能与原手机号相同");
        if (byPhone.containsKey(phone)) throw no(1021, "该手机号已被注册");
        sendCaptcha(phone);
        return null;
    }

    Object modifyPhone(Bee b, Req q) {
        if (!q.p("cid").equals(String.valueOf(b.beeId))) throw no(1022, "用户信息不匹配");
        String phone = phone(q.p("phone"));
        if (byPhone.containsKey(phone)) throw no(1021, "该手机号已被注册");
        checkCaptcha(phone, q.p("captcha"));
        byPhone.remove(b.phone);
        b.phone = phone;
        byPhone.put(phone, b);
        return map("status", b.status, "xToken", token, "bee", beeBean(b));
    }

    /** 18 characters: 17 digits and a check character (digit or X) by the weighted sum mod 11. */
    static boolean validId(String id) {
        if (!id.matches("\\d{17}[\\dX]")) return false;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int s = 0;
        for (int i = 0; i < 17; i++) s += (id.charAt(i) - '0') * w[i];
        return "10X98765432".charAt(s % 11) == id.charAt(17);
    }

    Object verify(Bee b, Req q) {
        String name = q.p("realName"), id = q.p("realNumber").toUpperCase();
        Long owner = idOwners.get(id);
        int status;
        if (name.length() < 2 || !validId(id)) status = 0;
        else if (owner != null && owner != b.beeId) status = 2;
        else {
            if (b.idNumber != null) idOwners.remove(b.idNumber);
            idOwners.put(id, b.beeId);
            b.realName = name;
            b.idNumber = id;
            b.isVerifier = 1;
            status = 1;
        }
        return map("verifierStatus", status);
    }

    Object recommendArea(Bee b, Req q) {
        Bee r = byPhone.get(q.p("recommendPhone"));
        if (r == null || r.status == 0 || r == b) throw no(1013, "推荐人不存在");
        return map("cityId", r.cityId, "countryIdList", city(r.cityId)[4]); // the served counties of the recommender's city
    }

    // ---- config

    List<Object> cities() {
        List<Object> l = new ArrayList<>();
        for (Object[] c : CITIES)
            l.add(map("cityId", c[0], "name", c[1], "provinceId", c[2], "status", 1,
                    "wechatAppid", String.format("wx%016x", (Integer) c[0]),
                    "serviceTime", "09:00-21:00", "serviceTelephone", "400800" + (Integer) c[0] / 100));
        return l;
    }

    List<Object> suppliers() {
        List<Object> l = new ArrayList<>();
        for (Object[] s : SUPPLIERS)
            l.add(map("insuranceCompany", s[0], "supplierName", s[1], "image", base + "img/supplier" + s[0] + ".png"));
        return l;
    }

    Object upgrade(String userAgent) {
        int v = latestVersion;
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("appVersion/(\\d+)").matcher(String.valueOf(userAgent));
        if (m.find()) v = Integer.parseInt(m.group(1));
        int status = v >= latestVersion ? 1 : v < minVersion ? 3 : 2;
        return map("status", status, "updateVersion", String.valueOf(latestVersion),
                "updateDesc", status == 1 ? "已是最新版本" : "新版本 " + latestVersion + "：修复已知问题，提升稳定性。",
                "updateLink", base + "download/littlebee.apk");
    }

    // ---- money

    List<Object> banks() {
        List<Object> l = new ArrayList<>();
        for (int i = 0; i < BANKS.length; i++) l.add(map("id", i + 1, "name", BANKS[i][1], "type", 1, "code", BANKS[i][0]));
        return l;
    }

    static String bankName(String code) {
        for (String[] b : BANKS) if (b[0].equals(code)) return b[1];
        return null;
    }

    List<Map<String, Object>> activeCards(Bee b) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> c : b.cards) if ((Integer) c.get("status") == CARD_ACTIVE) l.add(c);
        return l;
    }

    Map<String, Object> card(Bee b, String id) {
        List<Map<String, Object>> l = activeCards(b);
        for (Map<String, Object> c : l) if (c.get("bankInfoId").equals(id)) return c;
        return id.isEmpty() && !l.isEmpty() ? l.get(l.size() - 1) : null;
    }

    Object addCard(Bee b, Req q) {
        String realName = q.p("realName"), idNumber = q.p("idNumber").toUpperCase(), code = q.p("bankCode");
        String number = q.p("bankNumber").replace(" ", ""), phone = q.p("phoneNumber");
        if (realName.isEmpty()) throw no(1040, "请输入持卡人姓名");
        if (!validId(idNumber)) throw no(1041, "身份证号码有误");
        if (b.isVerifier == 1 && !(realName.equals(b.realName) && idNumber.equals(b.idNumber)))
            throw no(1042, "持卡人须与实名认证信息一致");
        if (bankName(code) == null) throw no(1043, "请选择开户银行");
        if (!number.matches("\\d{12,19}")) throw no(1044, "银行卡号有误");
        if (q.i("provinceId", 0) <= 0 || q.i("cityId", 0) <= 0) throw no(1045, "请选择开户行所在地");
        if (q.p("branchName").isEmpty()) throw no(1046, "请输入开户支行");
        if (!phone.matches("1\\d{10}")) throw no(1047, "预留手机号有误");
        Map<String, Object> c = null;
        for (Map<String, Object> x : activeCards(b)) if (x.get("bankNumber").equals(number)) c = x;
        if (c == null) b.cards.add(c = map("bankInfoId", String.valueOf(nextId++)));
        else { b.cards.remove(c); b.cards.add(c); } // the edited card becomes the default one
        c.putAll(map("realName", realName, "idNumber", idNumber, "phoneNumber", phone,
                "bankImgUrl", base + "img/bank_" + code + ".png", "bankNumber", number, "bankCode", code,
                "bankName", bankName(code), "branchName", q.p("branchName"), "provinceId", q.i("provinceId", 0),
                "cityId", q.i("cityId", 0), "status", CARD_ACTIVE));
        return map("bankInfoId", c.get("bankInfoId"));
    }

    Object bankInfo(Bee b) {
        Map<String, Object> c = card(b, "");
        return c == null ? map("exists", 0) : map("exists", 1, "bankInfo", GSON.toJson(c));
    }

    Object removeCard(Bee b, Req q) {
        Map<String, Object> c = card(b, q.p("bankInfoId"));
        if (q.p("bankInfoId").isEmpty() || c == null) throw no(1050, "银行卡不存在");
        c.put("status", CARD_DELETED);
        return null;
    }

    /** Books a balance change: types up to 10 are income, above 10 expense. */
    Map<String, Object> book(Bee b, int type, String typeName, long amount, String comments) {
        b.balance += type > 10 ? -amount : amount;
        Map<String, Object> f = map("flowId", String.valueOf(nextId++), "typeName", typeName, "type", type,
                "createTime", now(), "amount", amount, "afterAmount", b.balance, "comments", comments);
        b.flows.add(f);
        return f;
    }

    Object flows(Bee b, Req q) {
        String type = q.p("type");
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> f : b.flows) {
            int t = (Integer) f.get("type");
            if (type.equals("1") && t > 10 || type.equals("2") && t <= 10
                    || type.equals("3") && (Long) f.get("createTime") < now() - 7 * 86400000L) continue;
            l.add(f);
        }
        Map<String, Object> r = list(l, q.i("pageNum", 1), q.i("pageSize", 10));
        r.put("balance", b.balance);
        return r;
    }

    int freeLeft(Bee b) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        int n = 0;
        for (Map<String, Object> w : b.withdrawals) if ((Long) w.get("createTime") >= c.getTimeInMillis()) n++;
        return Math.max(0, FREE_WITHDRAWALS - n);
    }

    static String last4(Object number) {
        String s = (String) number;
        return s.substring(s.length() - 4);
    }

    Object withdrawInit(Bee b) {
        Map<String, Object> c = card(b, "");
        if (c == null) throw no(1060, "请先绑定银行卡");
        return map("info", GSON.toJson(map("bankName", c.get("bankName"), "bankNumberLast", last4(c.get("bankNumber")),
                "countAmount", b.balance, "lowerLimit", LOWER, "upperLimit", UPPER, "freeWithdrawCount", freeLeft(b),
                "withdrawFee", FEE, "bankImageUrl", c.get("bankImgUrl"), "bankInfoId", c.get("bankInfoId"))));
    }

    Object withdraw(Bee b, Req q) {
        long cents;
        try {
            BigDecimal d = new BigDecimal(q.p("amount"));
            if (d.scale() > 2 || d.signum() <= 0) throw new NumberFormatException();
            cents = d.movePointRight(2).longValueExact();
        } catch (RuntimeException e) {
            throw no(1061, "请输入正确的提现金额");
        }
        Map<String, Object> c = card(b, q.p("bankInfoId"));
        if (c == null) return map("isError", true, "info", "所选银行卡已不可用，请修改银行卡信息后重新提现。");
        if (cents < LOWER) throw no(1062, "单笔提现金额不能低于" + yuan(LOWER) + "元");
        if (cents > UPPER) throw no(1063, "单笔提现金额不能高于" + yuan(UPPER) + "元");
        if (cents > b.balance) throw no(1064, "可提现余额不足");
        long fee = freeLeft(b) > 0 ? 0 : FEE;
        if (cents <= fee) throw no(1065, "提现金额须大于手续费");
        String last = last4(c.get("bankNumber"));
        Map<String, Object> f = book(b, 11, "提现", cents, "提现至" + c.get("bankName") + "(尾号" + last + ")");
        long id = nextId++;
        b.withdrawals.add(map("numberId", id, "createTime", f.get("createTime"), "amount", cents, "fee", fee,
                "bankInfoId", c.get("bankInfoId"), "statusDesc", "处理中", "failureReason", ""));
        message(b, "提现申请已受理", "您申请提现" + yuan(cents) + "元至" + c.get("bankName") + "(尾号" + last
                + ")，手续费" + yuan(fee) + "元，预计1-3个工作日到账。", f);
        return map("isError", false, "info", GSON.toJson(map("numberId", id, "applyDate", f.get("createTime"),
                "countAmount", cents - fee, "bankNumberLast", last)));
    }

    static String yuan(long cents) {
        return BigDecimal.valueOf(cents, 2).toPlainString();
    }

    Object exchange(Bee b, Req q) {
        String code = q.p("exchangeCode").toUpperCase(), plate = q.p("plateNumber");
        Map<String, Object> v = vouchers.get(code);
        if (v == null) throw no(1070, "兑换码无效");
        if (v.containsKey("usedBy")) throw no(1071, "该兑换码已被使用");
        if (plate.length() < 7) throw no(1072, "请输入正确的车牌号");
        long money = (Long) v.get("couponMoney");
        v.put("usedBy", b.beeId);
        Map<String, Object> f = book(b, 2, "兑换券", money, v.get("couponName") + " " + plate);
        b.exchanges.add(map("couponMoney", money, "couponName", v.get("couponName"), "moneyType", v.get("moneyType"),
                "createTime", f.get("createTime"), "plateNumber", plate));
        message(b, "兑换成功", v.get("couponName") + "已兑换，" + yuan(money) + "元已返至您的账户余额。", f);
        return map("money", money);
    }

    // ---- messages

    void message(Bee b, String title, String content, Map<String, Object> flow) {
        String param = flow == null ? null : GSON.toJson(map("pageConfig", map("modelName", "another",
                "pageName", "flowDetail.html", "params", "result=" + GSON.toJson(flow))));
        b.messages.add(map("recordId", nextId++, "title", title, "content", content, "createTime", now(),
                "viewStatus", 0, "param", param, "status", 1));
    }

    Object messages(Bee b, Req q) {
        String kind = q.p("cometType");
        List<Map<String, Object>> l = kind.equals("1") ? b.messages : kind.equals("2") ? activities
                : kind.equals("3") ? notices : null;
        if (l == null) throw no(1080, "消息类型有误");
        Map<String, Object> r = list(l, q.i("pageNumber", 1), q.i("pageSize", 10));
        String key = kind.equals("2") ? "activityId" : "noticeId";
        if (!kind.equals("1")) for (Object o : (List<?>) r.get("beanList")) b.seen.add(kind + ":" + ((Map<?, ?>) o).get(key));
        return r;
    }

    Object counts(Bee b) {
        int unread = 0, a = 0, n = 0;
        for (Map<String, Object> m : b.messages) if ((Integer) m.get("viewStatus") == 0) unread++;
        for (Map<String, Object> m : activities) if (!b.seen.contains("2:" + m.get("activityId"))) a++;
        for (Map<String, Object> m : notices) if (!b.seen.contains("3:" + m.get("noticeId"))) n++;
        return map("ordinaryMsgCount", unread, "activityMsgCount", a, "noticeMsgCount", n);
    }

    Object viewMessage(Bee b, Req q) {
        for (Map<String, Object> m : b.messages)
            if (String.valueOf(m.get("recordId")).equals(q.p("recordId"))) {
                m.put("viewStatus", 1);
                return null;
            }
        throw no(1081, "消息不存在");
    }

    /** Newest first, pages from 1. */
    static Map<String, Object> list(List<Map<String, Object>> all, int page, int size) {
        List<Map<String, Object>> l = new ArrayList<>(all);
        Collections.reverse(l);
        int from = Math.max(0, (page - 1) * size), to = Math.min(l.size(), from + Math.max(size, 1));
        return map("beanList", from < to ? l.subList(from, to) : new ArrayList<>(), "pageNum", page,
                "pageSize", size, "total", l.size());
    }

    // ---- chat, uploads and recognition

    synchronized void addPrice(Bee b, String plate, int supplier, long realAmount) {
        Object[] s = null;
        for (Object[] x : SUPPLIERS) if ((Integer) x[0] == supplier) s = x;
        if (s == null || plate.isEmpty() || realAmount <= 0) throw no(1101, "报价参数有误");
        Map<String, Object> rec = null;
        for (Map<String, Object> r : b.prices) if (r.get("plateNumber").equals(plate)) rec = r;
        if (rec == null) b.prices.add(rec = map("plateNumber", plate, "insuranceList", new ArrayList<>()));
        @SuppressWarnings("unchecked") List<Object> items = (List<Object>) rec.get("insuranceList");
        items.add(map("calcRecordItemId", nextId++, "image", base + "img/supplier" + s[0] + ".png",
                "supplierName", s[1], "insuranceCompany", s[0], "realAmount", realAmount));
    }

    static boolean isImage(byte[] b) {
        return b != null && b.length > 3 && ((b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8
                || (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G');
    }

    /** The image of a request: a file part, or a Base64 text (a field or the whole body). */
    static byte[] image(Req q) {
        List<String> texts = new ArrayList<>(q.params.values());
        texts.add(new String(q.body, java.nio.charset.StandardCharsets.ISO_8859_1));
        for (byte[] f : q.files.values()) if (isImage(f)) return f;
        for (String t : texts) {
            try {
                byte[] b = Base64.getMimeDecoder().decode(t.replaceFirst("^data:[^,]*,", "").trim());
                if (isImage(b)) return b;
            } catch (IllegalArgumentException ignored) {
            }
        }
        throw no(1090, "未收到图片，请重新上传");
    }

    String store(byte[] image) {
        String name = "f" + nextId++ + ((image[0] & 0xff) == 0x89 ? ".png" : ".jpg");
        uploads.put(name, image);
        return base + "files/" + name;
    }

    Object chatImage(Req q) {
        String url = store(image(q));
        int type = q.i("type", 1);
        boolean card = type == 2 || type == 4;
        return GSON.toJson(map("type", type, "originImageUrl", url, "constantImageUrl", url, "compressImageUrl", url,
                "discernInfo", card ? "未能识别证件信息，请重新拍摄清晰的照片" : "", "discernJson", ""));
    }

    static Map<String, Object> blank(String... fields) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String f : fields) m.put(f, "");
        return m;
    }
}
