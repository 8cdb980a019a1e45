// Stand-in for the app's server and for Tencent Cloud face (IAI), neither of which can be had here.
// It answers every call of MainApi and UserCenterApi, the face channel
// /com_ifp_ipartner/interfaceChannel and Tencent Cloud's DetectLiveFace and CompareFace (posted to
// "/"), in the app's own envelope and encryption. Its state lives in memory: accounts, SMS codes
// (printed to the log), session tokens, uploads, standard photos and unread counts; dictionaries,
// home configuration and the latest app version come from data.json beside it. OCR answers carry
// each image's MD5 and stored path but leave the card's text fields empty; face scores are computed
// from the images' likeness. Run main(port) standalone or start(port) in-process; port 0 takes a
// free one.
package com.dallelix.server;

import com.dallelix.insurance.encryption.SM3Digest;
import com.dallelix.insurance.encryption.SM4Util;
import com.dallelix.insurance.modules.appmain.jsonbean.Authorization;
import com.dallelix.insurance.modules.appmain.jsonbean.RecognizeObjects;
import com.dallelix.insurance.modules.appmain.jsonbean.RespData;
import com.dallelix.insurance.modules.appmain.jsonbean.RespDataX;
import com.dallelix.insurance.modules.appmain.viewmodel.MainModel;
import com.dallelix.insurance.util.MD5Tool;
import com.dallelix.insurance.util.ThreeDES;
import com.dallelix.insurance.util.V3Sign;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.minofen.appbasemodule.utils.Utils;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    // The app's keys: requests are SM4 with the key of ViewModelExt.getEncryRequestBody, replies SM4
    // with MainModel's (private) SM4_KEY; the face channel uses MainModel.SIGN_KEY and its COM_ID.
    private static final String REQUEST_KEY = "YOUR_SM4_KEY_HEX";
    private static final String RESPONSE_KEY = "SM4_KEY_PLACEHOLDER";
    private static final String SIGN_KEY = MainModel.SIGN_KEY;
    private static final String COM_ID = "COM_ID_PLACEHOLDER";

    private static final String SUCCESS = "0000000";
    private static final String TOKEN_INVALID = "2013012";
    private static final String UNKNOWN_USER = "2013001";
    private static final String WRONG_PASSWORD = "2013002";
    private static final String WRONG_CODE = "2013003";
    private static final String PHONE_TAKEN = "2013004";
    private static final String PASSWORDS_DIFFER = "2013005";
    private static final String BAD_REQUEST = "9999999";

    private static final long TOKEN_TTL = 2 * 60 * 60 * 1000L;
    private static final long SMS_TTL = 5 * 60 * 1000L;
    private static final String TENCENT_HOST = "iai.tencentcloudapi.com";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final JsonObject data;
    private final HttpServer http;
    private final Map<String, User> users = new LinkedHashMap<>(); // by phone
    private final Map<String, Grant> tokens = new HashMap<>(); // token -> phone
    private final Map<String, Grant> smsCodes = new HashMap<>(); // flag + phone -> code
    private final Map<String, byte[]> files = new HashMap<>(); // stored path -> content
    private final Map<String, byte[]> standardPhotos = new HashMap<>();
    private final Set<String> ocrImages = new HashSet<>(); // MD5s of every image read so far
    private final List<JsonElement> shares = new ArrayList<>();
    // Credentials for the Tencent Cloud TC3 signatures this server hands out and checks.
    private final String secretId = "AKID" + hex(16), secretKey = hex(16);
    private int nextId = 10000001;

    private static final class User {
        String jobNo, phone, name, password, memberId, registrationId = "";
        boolean agent; // an agent has a job number (personCode); a registered recruit a temporary one
        int unread;
        JsonElement products; // recommended products; null gives data.json's
    }

    /** A value (a token's phone, an SMS code) that is valid until a given time. */
    private static final class Grant {
        final String value;
        final long until;

        Grant(String value, long ttl) {
            this.value = value;
            this.until = System.currentTimeMillis() + ttl;
        }

        boolean valid() {
            return System.currentTimeMillis() < until;
        }
    }

    /** A refusal: a non-success code and the message the app shows. */
    private static final class Refusal extends RuntimeException {
        final String code;

        Refusal(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private record Part(String filename, byte[] bytes) {
        String text() {
            return new String(bytes, UTF_8);
        }
    }

    private StubServer(int port) throws IOException {
        try (InputStreamReader in = new InputStreamReader(StubServer.class.getResourceAsStream("data.json"), UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Server stand-in listening on " + server.url());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL, ending in "/": the value for insurance.dev.host and insurance.tencent.host. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    // Set-up for tests.

    /** Adds an agent who logs in with jobNo or phone and the plain password. */
    public synchronized void addUser(String jobNo, String phone, String name, String password) {
        newUser(jobNo, phone, name, SM3Digest.getSM3Sign(Utils.getMD5(password), "utf-8"), true);
    }

    /** The last SMS code sent to the phone, or null. */
    public synchronized String smsCode(String phone) {
        Grant a = smsCodes.get("1" + phone), b = smsCodes.get("2" + phone);
        Grant last = a == null || (b != null && b.until > a.until) ? b : a;
        return last == null ? null : last.value;
    }

    public synchronized void setLatestVersion(String version, boolean force) {
        data.getAsJsonObject("app").addProperty("latestVersion", version);
        data.getAsJsonObject("app").addProperty("forceFlag", force ? "1" : "0");
    }

    public synchronized void setUnread(String phone, int count) {
        users.get(phone).unread = count;
    }

    /** The user's recommended products: a JSON array of {topicPic, topicName, topicDes, topicUrl}. */
    public synchronized void setProducts(String phone, String json) {
        users.get(phone).products = JsonParser.parseString(json);
    }

    public synchronized void putStandardPhoto(String imageId, byte[] image) {
        standardPhotos.put(imageId, image);
    }

    // Transport.

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] in = ex.getRequestBody().readAllBytes();
        Object reply;
        try {
            reply = route(ex, path, in);
        } catch (Refusal r) {
            reply = answer(r.code, r.getMessage(), null);
        } catch (Exception e) {
            e.printStackTrace();
            reply = answer(BAD_REQUEST, "请求报文无法解析", null);
        }
        if (reply instanceof JsonObject o && o.has("code")) {
            o.addProperty("transId", ex.getRequestHeaders().getFirst("requestId"));
            o.addProperty("authToken", ex.getRequestHeaders().getFirst("authToken"));
        }
        byte[] out = reply instanceof byte[] b ? b : reply == null ? new byte[0] : gson.toJson(reply).getBytes(UTF_8);
        System.out.println("[server] " + ex.getRequestMethod() + " " + path + " -> " + outcome(reply));
        ex.getResponseHeaders().set("Content-Type", reply instanceof byte[] ? (path.endsWith(".png") ? "image/png" : "image/jpeg")
                : "application/json;charset=UTF-8");
        // Like a web server in front of it, it compresses an answer for a client that accepts gzip.
        String encodings = ex.getRequestHeaders().getFirst("Accept-Encoding");
        if (encodings != null && encodings.contains("gzip") && out.length > 0) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(out);
            }
            out = zipped.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.sendResponseHeaders(reply == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String outcome(Object reply) {
        if (!(reply instanceof JsonObject o)) return reply == null ? "404" : "200";
        if (o.has("code")) return o.get("code").getAsString() + " " + o.get("message").getAsString();
        if (o.has("packageList")) {
            JsonObject header = o.getAsJsonObject("packageList").getAsJsonObject("packages").getAsJsonObject("header");
            return "responseCode " + str(header, "responseCode") + " " + str(header, "errorMessage");
        }
        JsonObject r = o.getAsJsonObject("Response");
        return r.has("Error") ? str(r.getAsJsonObject("Error"), "Code") : "Score " + str(r, "Score");
    }

    private Object route(HttpExchange ex, String path, byte[] in) throws Exception {
        switch (path) {
            case "/apiaccount/login": return login(param(in, true));
            case "/apiaccount/register": return register(param(in, true));
            case "/apiaccount/password/reset": return resetPassword(param(in, true));
            case "/apiaccount/logout": tokens.remove(str(param(in, true), "token")); return ok(new JsonObject());
            case "/apiaccount/sms/captcha": return sendSms(param(in, true));
            case "/apiaccount/version/verify": return checkUpdate(param(in, true));
            case "/apiaccount/isLogin": return homeConfig(param(in, true));
            case "/apiaccount/checkLogin": session(str(param(in, false), "token")); return ok(new JsonObject());
            case "/apiaccount/home": {
                User user = session(str(param(in, false), "token"));
                return ok(Map.of("topicList", withHost(user.products != null ? user.products : data.get("products"))));
            }
            case "/msgplat/app/user/msg/biz/list": {
                User user = session(str(json(in).getAsJsonObject("appCommon"), "token"));
                JsonObject o = answer(SUCCESS, "成功", "");
                o.add("list", gson.toJsonTree(Map.of("total", String.valueOf(user.unread))));
                return o;
            }
            case "/mssbasic/app/dict/getAppDictSyncList": return dictList(json(in).getAsJsonObject("request"));
            case "/mssbasic/app/dict/sync": return dictSync(json(in).getAsJsonObject("request"));
            case "/mssbasic/uploadFile": return upload(ex, in);
            case "/mssbasic/ocrIdentify": return ocr(ex, in);
            case "/msswxshare/elements/generate":
            case "/msswxshare/trail/save":
                // Nothing in the app calls these two: each share record is kept and numbered.
                session(ex.getRequestHeaders().getFirst("token"));
                shares.add(json(in));
                return answer(SUCCESS, "成功", gson.toJson(Map.of("id", shares.size())));
            case "/com_ifp_ipartner/interfaceChannel": return faceChannel(ex, new String(in, UTF_8));
            case "/": return tencent(ex.getRequestHeaders(), in);
            default:
                if (path.startsWith("/static/") && data.getAsJsonObject("images").has(path.substring(8))) {
                    return Base64.getDecoder().decode(data.getAsJsonObject("images").get(path.substring(8)).getAsString());
                }
                return files.get(path);
        }
    }

    // The app-server envelope: {"headers":{..},"request":{"data":..}} in, {code, message, response} out.

    /** The param of a request; data is SM4 cipher text when encrypted, else plain JSON text. */
    private JsonObject param(byte[] in, boolean encrypted) throws Exception {
        String text = json(in).getAsJsonObject("request").get("data").getAsString();
        return JsonParser.parseString(encrypted ? new SM4Util().decode(text, REQUEST_KEY) : text).getAsJsonObject();
    }

    private JsonObject answer(String code, String message, String response) {
        Date now = new Date();
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.addProperty("response", response);
        o.addProperty("rspDate", new SimpleDateFormat("yyyy-MM-dd").format(now));
        o.addProperty("rspTime", new SimpleDateFormat("HH:mm:ss").format(now));
        return o;
    }

    /** Success, with the result SM4-encoded with the reply key. */
    private JsonObject ok(Object result) {
        return answer(SUCCESS, "成功", new SM4Util().encode(gson.toJson(result), RESPONSE_KEY));
    }

    private User session(String token) {
        Grant grant = token == null ? null : tokens.get(token);
        if (grant == null || !grant.valid()) {
            tokens.remove(token);
            throw new Refusal(TOKEN_INVALID, "登录已失效，请重新登录");
        }
        return users.get(grant.value);
    }

    // Accounts.

    private User newUser(String jobNo, String phone, String name, String password, boolean agent) {
        User user = new User();
        user.jobNo = jobNo;
        user.phone = phone;
        user.name = name;
        user.password = password;
        user.agent = agent;
        user.memberId = String.valueOf(nextId++);
        users.put(phone, user);
        return user;
    }

    private JsonObject login(JsonObject p) {
        String loginId = str(p, "loginId");
        User user = users.values().stream().filter(u -> loginId.equals(u.phone) || loginId.equals(u.jobNo))
                .findFirst().orElseThrow(() -> new Refusal(UNKNOWN_USER, "用户不存在"));
        if (!user.password.equals(str(p, "password"))) throw new Refusal(WRONG_PASSWORD, "密码错误");
        return ok(profile(user, newToken(user)));
    }

    private JsonObject register(JsonObject p) {
        String phone = str(p, "mobilePhone");
        if (users.containsKey(phone)) throw new Refusal(PHONE_TAKEN, "该手机号已注册");
        if (!str(p, "password").equals(str(p, "confirmPassword"))) throw new Refusal(PASSWORDS_DIFFER, "两次输入的密码不一致");
        useSms("1", phone, str(p, "verifyCode"));
        // Registration sends MD5(password); login and reset send SM3(MD5(password)), which is kept.
        User user = newUser(String.valueOf(nextId++), phone, str(p, "realName"),
                SM3Digest.getSM3Sign(str(p, "password"), "utf-8"), false);
        return ok(profile(user, newToken(user)));
    }

    private JsonObject resetPassword(JsonObject p) {
        String phone = str(p, "phone").isEmpty() ? str(p, "loginId") : str(p, "phone");
        User user = users.get(phone);
        if (user == null) throw new Refusal(UNKNOWN_USER, "该手机号未注册");
        if (!str(p, "newPassword").equals(str(p, "confirmPassword"))) throw new Refusal(PASSWORDS_DIFFER, "两次输入的密码不一致");
        useSms("2", phone, str(p, "captcha"));
        user.password = str(p, "newPassword");
        return ok(new JsonObject());
    }

    /** flag "1" asks for a register code, "2" for a password reset code. */
    private JsonObject sendSms(JsonObject p) {
        String phone = str(p, "mobilePhone"), flag = str(p, "flag");
        if ("1".equals(flag) && users.containsKey(phone)) throw new Refusal(PHONE_TAKEN, "该手机号已注册");
        if (!"1".equals(flag) && !users.containsKey(phone)) throw new Refusal(UNKNOWN_USER, "该手机号未注册");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(flag + phone, new Grant(code, SMS_TTL));
        System.out.println("SMS code for " + phone + ": " + code);
        return ok(new JsonObject());
    }

    private void useSms(String flag, String phone, String code) {
        Grant grant = smsCodes.get(flag + phone);
        if (grant == null || !grant.valid() || !grant.value.equals(code)) throw new Refusal(WRONG_CODE, "验证码错误或已过期");
        smsCodes.remove(flag + phone);
    }

    private String newToken(User user) {
        String token = hex(16);
        tokens.put(token, new Grant(user.phone, TOKEN_TTL));
        return token;
    }

    /** LoginResponseBean: the session, the user and the home page entries. */
    private Map<String, Object> profile(User user, String token) {
        JsonObject agent = data.getAsJsonObject("agent").deepCopy();
        agent.addProperty("personCode", user.agent ? user.jobNo : "");
        agent.addProperty("tempPersonCode", user.agent ? "" : user.jobNo);
        return Map.of(
                "authInfo", Map.of("token", token, "user", Map.of("userName", user.name, "mobile", user.phone),
                        "homeMould", withHost(data.get("homeMould"))),
                "jybUser", Map.of("agentInfo", List.of(agent), "user", Map.of("name", user.name),
                        "member", Map.of("memberId", user.memberId)));
    }

    private JsonObject homeConfig(JsonObject p) {
        String token = str(p, "token");
        User user = session(token);
        user.registrationId = str(p, "registrationId");
        return ok(profile(user, token));
    }

    private JsonObject checkUpdate(JsonObject p) {
        JsonObject app = data.getAsJsonObject("app");
        boolean latest = compareVersions(str(p, "version"), str(app, "latestVersion")) >= 0;
        return ok(Map.of("lastedFlag", latest ? "1" : "0", "forceFlag", latest ? "0" : str(app, "forceFlag"),
                "description", str(app, "description"), "targetVersion", str(app, "latestVersion"),
                "downloadUrl", withHost(app.get("downloadUrl"))));
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Long.compare(i < x.length ? number(x[i]) : 0, i < y.length ? number(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    // Dictionaries: plain JSON in, the response is the ResponseBean JSON text the app stores.

    private JsonObject dictList(JsonObject request) {
        List<Map<String, String>> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("dictionaries")) {
            JsonObject d = e.getAsJsonObject();
            if (str(d, "systemId").equals(str(request, "systemId"))) {
                list.add(Map.of("dataKey", str(d, "dataKey"), "systemId", str(d, "systemId"), "version", str(d, "version")));
            }
        }
        return answer(SUCCESS, "成功", gson.toJson(Map.of("dictSyncVoList", list, "success", true)));
    }

    /** Each asked dictionary that is newer than the asked version; occupations come apart. */
    private JsonObject dictSync(JsonObject request) {
        JsonObject out = new JsonObject();
        JsonArray dictionary = new JsonArray();
        for (JsonElement c : request.getAsJsonArray("conditions")) {
            for (JsonElement e : data.getAsJsonArray("dictionaries")) {
                JsonObject d = e.getAsJsonObject(), condition = c.getAsJsonObject();
                if (!str(d, "dataKey").equals(str(condition, "dataKey")) || !str(d, "systemId").equals(str(condition, "systemId"))
                        || d.get("version").getAsInt() <= number(str(condition, "version"))) continue;
                boolean occupation = "occupation".equals(str(d, "dataKey"));
                JsonObject entry = new JsonObject();
                entry.add("version", d.get("version"));
                entry.add(occupation ? "occItemList" : "dictItemList", d.get("items"));
                if (occupation) out.add("occupation", entry);
                else dictionary.add(entry);
            }
        }
        if (dictionary.size() > 0) out.add("dictionary", dictionary);
        out.addProperty("success", true);
        return answer(SUCCESS, "成功", gson.toJson(out));
    }

    // Uploads and OCR: multipart in, the response is JSON text.

    private JsonObject upload(HttpExchange ex, byte[] in) {
        session(ex.getRequestHeaders().getFirst("token"));
        Map<String, Part> parts = multipart(ex, in);
        Part file = parts.get("file1");
        if (file == null || file.filename() == null) throw new Refusal(BAD_REQUEST, "未收到文件");
        Map<String, Object> attach = new LinkedHashMap<>();
        attach.put("filePath", store(file));
        attach.put("fileName", file.filename());
        attach.put("imageMd5", md5(file.bytes()));
        for (String key : new String[] {"filetype", "relaid", "relatable", "reqsource", "operate"}) {
            attach.put(key, parts.containsKey(key) ? parts.get(key).text() : "");
        }
        return answer(SUCCESS, "上传成功", gson.toJson(Map.of("success", true, "attach", attach)));
    }

    /**
     * Bank card (fileBankCard) gives mapData "1", an ID card's front and back "2" and "3". The
     * text on the card is not read: only the MD5, the stored path and a result id are filled.
     * oldCustomers is true when an image was read before.
     */
    private JsonObject ocr(HttpExchange ex, byte[] in) {
        session(ex.getRequestHeaders().getFirst("token"));
        Map<String, Part> parts = multipart(ex, in);
        JsonObject mapData = new JsonObject();
        boolean seen = false;
        String[][] kinds = {
                {"fileBankCard", "1", "bankName", "bankNo", "cardName", "cardNo", "cardType"},
                {"fileFront", "2", "address", "birthday", "idNo", "name", "nation", "sex"},
                {"fileBack", "3", "issueAuthority", "validPeriod"}};
        for (String[] kind : kinds) {
            Part part = parts.get(kind[0]);
            if (part == null || part.bytes().length == 0) continue;
            JsonObject result = new JsonObject();
            for (int i = 2; i < kind.length; i++) result.addProperty(kind[i], "");
            String md5 = md5(part.bytes());
            result.addProperty("imageMd5", md5);
            result.addProperty("imagePath", store(part));
            result.addProperty("ldOCRResultId", String.valueOf(nextId++));
            seen |= !ocrImages.add(md5);
            mapData.add(kind[1], result);
        }
        if (mapData.size() == 0) throw new Refusal(BAD_REQUEST, "未收到证件图片");
        return answer(SUCCESS, "识别成功", gson.toJson(Map.of("mapData", mapData, "oldCustomers", seen, "success", true)));
    }

    private String store(Part file) {
        String name = file.filename() == null ? "" : file.filename();
        String path = "/mssbasic/file/" + md5(file.bytes()) + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
        files.put(path, file.bytes());
        return path;
    }

    /** Parts by name; the bytes are cut on the boundary, read one char per byte. */
    private static Map<String, Part> multipart(HttpExchange ex, byte[] in) {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!b.find()) throw new Refusal(BAD_REQUEST, "不是 multipart 请求");
        Map<String, Part> parts = new HashMap<>();
        for (String chunk : new String(in, ISO_8859_1).split(Pattern.quote("--" + b.group(1)))) {
            int split = chunk.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(split < 0 ? "" : chunk.substring(0, split));
            if (!name.find()) continue; // the preamble and the closing "--"
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(chunk.substring(0, split));
            byte[] bytes = chunk.substring(split + 4, Math.max(split + 4, chunk.length() - 2)).getBytes(ISO_8859_1);
            parts.put(name.group(1), new Part(file.find() ? file.group(1) : null, bytes));
        }
        return parts;
    }

    // Face channel: {"packageList":{"packages":{"header","response","request"}}}, request and
    // response 3DES with SIGN_KEY; the URL carries sign = hex(keyed MD5 of the body) and com_id.

    private JsonObject faceChannel(HttpExchange ex, String body) {
        JsonObject packages = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("packageList").getAsJsonObject("packages");
        JsonObject header = packages.getAsJsonObject("header").deepCopy();
        String code = "0", error = "", response = "";
        try {
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            String sign = MD5Tool.byte2hex(new MD5Tool(SIGN_KEY.getBytes(UTF_8)).ComputeHash(body));
            if (!COM_ID.equals(query.get("com_id")) || !sign.equals(query.get("sign"))) throw new Refusal("1", "验签失败");
            var objects = gson.fromJson(ThreeDES.INSTANCE.decode(packages.get("request").getAsString(), SIGN_KEY),
                    RecognizeObjects.class).getObjects();
            session(objects.getCommonObject().getToken());
            RespDataX result;
            switch (str(header, "requestType")) {
                case "DOWNLOADSTANDARDIMAGE": {
                    // An unknown id gives an empty image, which the app handles.
                    byte[] image = standardPhotos.get(objects.getImageId());
                    result = new RespDataX("", "", image == null ? "" : Base64.getEncoder().encodeToString(image), null, null);
                    break;
                }
                case "GETAUTHORIZATIONOFTENCENT": {
                    String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
                    result = new RespDataX(timestamp, hex(16), "",
                            authorization("DetectLiveFace", objects.getFaceLiveHash(), timestamp),
                            authorization("CompareFace", objects.getFaceCompareHash(), timestamp));
                    break;
                }
                default:
                    throw new Refusal("1", "不支持的请求类型");
            }
            response = ThreeDES.INSTANCE.encode(gson.toJson(new RespData(result)), SIGN_KEY);
        } catch (Refusal r) {
            code = r.code;
            error = r.getMessage();
        } catch (Exception e) {
            code = "1";
            error = "请求报文无法解析";
        }
        header.addProperty("responseCode", code);
        header.addProperty("errorMessage", error);
        header.addProperty("responseTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        JsonObject reply = new JsonObject();
        reply.add("header", header);
        reply.addProperty("response", response);
        reply.addProperty("request", "");
        return wrap(wrap(reply, "packages"), "packageList");
    }

    private static JsonObject wrap(JsonElement inner, String key) {
        JsonObject o = new JsonObject();
        o.add(key, inner);
        return o;
    }

    /** The headers of a Tencent Cloud call whose body has the given SHA-256, or null without a hash. */
    private Authorization authorization(String action, String bodyHash, String timestamp) {
        if (bodyHash == null) return null;
        return new Authorization(tc3(bodyHash, timestamp, "application/json", TENCENT_HOST), action, "ap-guangzhou", timestamp, "2018-03-01");
    }

    /** A TC3-HMAC-SHA256 Authorization over content-type and host, for service iai. */
    private String tc3(String bodyHash, String timestamp, String contentType, String host) {
        String date = DateTimeFormatter.ISO_LOCAL_DATE.withZone(ZoneOffset.UTC).format(Instant.ofEpochSecond(number(timestamp)));
        String scope = date + "/iai/tc3_request";
        String canonical = "POST\n/\n\ncontent-type:" + contentType.trim().toLowerCase() + "\nhost:" + host.trim().toLowerCase()
                + "\n\ncontent-type;host\n" + bodyHash;
        String toSign = "TC3-HMAC-SHA256\n" + timestamp + "\n" + scope + "\n" + V3Sign.sha256Hex(canonical);
        byte[] key = hmac(("TC3" + secretKey).getBytes(UTF_8), date);
        for (String part : new String[] {"iai", "tc3_request", toSign}) key = hmac(key, part);
        return "TC3-HMAC-SHA256 Credential=" + secretId + "/" + scope + ", SignedHeaders=content-type;host, Signature="
                + MD5Tool.byte2hex(key);
    }

    // Tencent Cloud IAI: the Authorization must be one this server signed for this very body.

    private JsonObject tencent(Headers headers, byte[] in) {
        JsonObject r = new JsonObject();
        // Tencent Cloud requires an X-TC-Version header on every call and fails a call without it.
        // This stub reads only X-TC-Timestamp and X-TC-Action, so it accepts a call with no
        // version header or with any version.
        String timestamp = headers.getFirst("X-TC-Timestamp"), action = String.valueOf(headers.getFirst("X-TC-Action"));
        String expected = timestamp == null ? null : tc3(V3Sign.sha256Hex(new String(in, UTF_8)), timestamp,
                String.valueOf(headers.getFirst("Content-Type")), String.valueOf(headers.getFirst("Host")));
        JsonObject p = JsonParser.parseString(new String(in, UTF_8)).getAsJsonObject();
        // Tencent Cloud also refuses a request whose X-TC-Timestamp is more than five minutes from
        // its own clock, even when the signature is right. This stub only compares the
        // Authorization with the one it computes for the same body and timestamp, so an old
        // timestamp still passes.
        if (expected == null || !expected.equals(headers.getFirst("Authorization"))) {
            error(r, "AuthFailure.SignatureFailure", "The provided credentials could not be validated.");
        } else if (action.equals("DetectLiveFace")) {
            BufferedImage image = image(str(p, "Image"));
            if (image == null) error(r, "FailedOperation.ImageDecodeFailed", "图片解码失败");
            else r.addProperty("Score", liveness(image));
        } else if (action.equals("CompareFace")) {
            String a = str(p, "ImageA"), b = str(p, "ImageB");
            BufferedImage imageA = image(a), imageB = image(b);
            // Tencent Cloud's CompareFace fails when it finds no face in either image. This stub
            // gives a score for any pair of images that decode, faces or not. Two identical
            // non-empty base64 strings score 100 here even when they do not decode to an image.
            if (!a.isEmpty() && a.equals(b) && decode(a) != null) r.addProperty("Score", 100);
            else if (imageA == null || imageB == null) error(r, "FailedOperation.ImageDecodeFailed", "图片解码失败");
            else r.addProperty("Score", similarity(imageA, imageB));
        } else {
            error(r, "InvalidAction", "接口不存在");
        }
        r.addProperty("RequestId", UUID.randomUUID().toString());
        return wrap(r, "Response");
    }

    private static void error(JsonObject response, String code, String message) {
        response.add("Error", new Gson().toJsonTree(Map.of("Code", code, "Message", message)));
    }

    /** Liveness stand-in: the contrast of the frame, 0 for a blank frame up to 100. */
    private static long liveness(BufferedImage image) {
        int[] pixels = gray(image, 64);
        double sum = 0, squares = 0;
        for (int v : pixels) {
            sum += v;
            squares += (double) v * v;
        }
        double mean = sum / pixels.length;
        return Math.min(100, Math.round(Math.sqrt(Math.max(0, squares / pixels.length - mean * mean)) * 2));
    }

    /** Compare stand-in: 100 less the mean grey difference of 16x16 thumbnails, in percent. */
    private static double similarity(BufferedImage a, BufferedImage b) {
        int[] x = gray(a, 16), y = gray(b, 16);
        double diff = 0;
        for (int i = 0; i < x.length; i++) diff += Math.abs(x[i] - y[i]);
        return Math.round(10000 * (1 - diff / x.length / 255)) / 100.0;
    }

    private static int[] gray(BufferedImage image, int size) {
        BufferedImage thumb = new BufferedImage(size, size, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = thumb.createGraphics();
        g.drawImage(image, 0, 0, size, size, null);
        g.dispose();
        return thumb.getRaster().getPixels(0, 0, size, size, (int[]) null);
    }

    private static byte[] decode(String base64) {
        try {
            return Base64.getDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The image in bare base64 (as Tencent Cloud takes it), or null. */
    private static BufferedImage image(String base64) {
        byte[] bytes = decode(base64);
        try {
            return bytes == null || bytes.length == 0 ? null : ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            return null;
        }
    }

    // Helpers.

    private JsonObject json(byte[] in) {
        return JsonParser.parseString(new String(in, UTF_8)).getAsJsonObject();
    }

    /** A member as text, "" when absent or null. */
    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static long number(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Copies data, turning paths that start with "/" into URLs on this server. */
    private JsonElement withHost(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            e.getAsJsonArray().forEach(x -> a.add(withHost(x)));
            return a;
        }
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            e.getAsJsonObject().entrySet().forEach(x -> o.add(x.getKey(), withHost(x.getValue())));
            return o;
        }
        return e.isJsonPrimitive() && e.getAsString().startsWith("/") ? new JsonPrimitive(url() + e.getAsString().substring(1)) : e;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return map;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return MD5Tool.byte2hex(b);
    }

    private static String md5(byte[] bytes) {
        try {
            return MD5Tool.byte2hex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] hmac(byte[] key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(text.getBytes(UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
