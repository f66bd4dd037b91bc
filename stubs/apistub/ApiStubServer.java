/*
 * Stand-in for the app's API server, which can't be had here: a small working replacement on the
 * JDK's built-in HTTP server. It keeps its data in memory, starting from seed.json beside it, and
 * answers every URL of defines.Constants with {"code":1,"msg":...,"content":...}, or code 0 and a
 * message a user can read. The SMS gateway is a stand-in too: each captcha it sends is printed.
 */
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiStubServer {

    public static final int PORT = 18080;
    private static final String PREFIX = "/cargo/";
    private static final String WAIT_PAY = ",confirmed,waitPay,paying,";
    private static final String FINISHED = ",signed,completed,closed,revoked,";

    /** A request the server refuses; its message goes to the app as msg. */
    private static class ApiError extends Exception {
        ApiError(String szMsg) {
            super(szMsg);
        }
    }

    private final HttpServer mServer;
    private final String mBaseUrl;
    private final JSONObject mData;
    private final Map<String, byte[]> mFiles = new HashMap<String, byte[]>();
    private final Random mRandom = new Random();
    private int mNextId = 5000;

    private ApiStubServer(int nPort) throws IOException, JSONException {
        mData = new JSONObject(new String(readResource("seed.json"), StandardCharsets.UTF_8));
        JSONArray files = mData.getJSONArray("files");
        for (int i = 0; i < files.length(); i++) {
            JSONObject file = files.getJSONObject(i);
            mFiles.put(file.getString("fileId"), readResource("images/" + file.getString("resource")));
        }
        mBaseUrl = "http://localhost:" + nPort + PREFIX;
        mServer = HttpServer.create(new InetSocketAddress("localhost", nPort), 0);
        mServer.createContext(PREFIX, this::handle);
        mServer.start();
    }

    /** Starts a server on a fresh copy of the seed data. */
    public static ApiStubServer start(int nPort) throws IOException, JSONException {
        return new ApiStubServer(nPort);
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The server's data as it stands: users, cargos, transactions, captchas, deposits, ... */
    public JSONObject getData() {
        return mData;
    }

    public static void main(String[] args) throws Exception {
        ApiStubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("API stub server listening at " + server.mBaseUrl);
    }

    private static byte[] readResource(String szName) throws IOException {
        try (InputStream in = ApiStubServer.class.getResourceAsStream(szName)) {
            return in.readAllBytes();
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String szPath = exchange.getRequestURI().getPath().substring(PREFIX.length());
            String szMethod = exchange.getRequestMethod();
            byte[] body = exchange.getRequestBody().readAllBytes();
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            String szType = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] upload = null;
            if (szType != null && szType.startsWith("multipart/form-data")) {
                upload = parseMultipart(body, szType.substring(szType.indexOf("boundary=") + 9), params);
            } else {
                params.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            }
            String[] parts = szPath.split("/");
            if (szMethod.equals("GET") && parts.length == 2 && (parts[0].equals("images") || parts[0].equals("files"))) {
                byte[] data = parts[0].equals("images") ? readResource("images/" + parts[1]) : mFiles.get(parts[1]);
                send(exchange, 200, "image/png", data);
            } else if (szMethod.equals("GET") && parts[0].equals("pages")) {
                String szPage = mData.getJSONObject("pages").getString(parts[1]);
                send(exchange, 200, "text/html; charset=utf-8", szPage.getBytes(StandardCharsets.UTF_8));
            } else {
                Object content;
                JSONObject reply = new JSONObject();
                try {
                    content = route(szMethod, parts, params, upload);
                    reply.put("code", 1).put("msg", "成功").put("content", content == null ? JSONObject.NULL : content);
                } catch (ApiError e) {
                    reply.put("code", 0).put("msg", e.getMessage()).put("content", JSONObject.NULL);
                }
                send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int nStatus, String szType, byte[] data) throws IOException {
        if (data == null) {
            nStatus = 404;
            data = new byte[0];
        }
        exchange.getResponseHeaders().set("Content-Type", szType);
        exchange.sendResponseHeaders(nStatus, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static Map<String, String> parseForm(String szForm) {
        Map<String, String> params = new HashMap<String, String>();
        if (szForm != null && !szForm.isEmpty()) {
            for (String szPair : szForm.split("&")) {
                int n = szPair.indexOf('=');
                String szKey = n < 0 ? szPair : szPair.substring(0, n);
                String szValue = n < 0 ? "" : szPair.substring(n + 1);
                params.put(URLDecoder.decode(szKey, StandardCharsets.UTF_8), URLDecoder.decode(szValue, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** Puts each text field into params and returns the bytes of the part that carries a filename. */
    private static byte[] parseMultipart(byte[] body, String szBoundary, Map<String, String> params) {
        // ISO-8859-1 maps each byte to one char, so positions in the string are positions in body.
        String szBody = new String(body, StandardCharsets.ISO_8859_1);
        byte[] file = null;
        for (String szPart : szBody.split("--" + szBoundary)) {
            int nHeaderEnd = szPart.indexOf("\r\n\r\n");
            if (nHeaderEnd < 0) {
                continue;
            }
            String szHeaders = szPart.substring(0, nHeaderEnd);
            byte[] value = szPart.substring(nHeaderEnd + 4, szPart.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            int nName = szHeaders.indexOf("name=\"") + 6;
            if (szHeaders.contains("filename=\"")) {
                file = value;
            } else {
                params.put(szHeaders.substring(nName, szHeaders.indexOf('"', nName)), new String(value, StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    private Object route(String szMethod, String[] parts, Map<String, String> p, byte[] upload)
            throws ApiError, JSONException {
        // Ids in the path are matched as "*": "PUT cargos/c1/cancel" is "PUT cargos/*/cancel".
        boolean bId = parts.length > 1 && !parts[1].equals("trace") && !parts[1].equals("history");
        String szRoute = szMethod + " " + parts[0] + (parts.length > 1 ? "/" + (bId ? "*" : parts[1]) : "")
                + (parts.length > 2 ? "/" + parts[2] : "");
        switch (szRoute) {
            case "POST captcha":
                return sendCaptcha(required(p, "mobilePhone", "请输入手机号"));
            case "POST register":
                return register(p);
            case "POST login":
                return login(p);
            case "PUT password":
                return resetPassword(p);
            case "GET notices":
                return mData.getJSONArray("notices");
            case "GET sysdics":
                return absolute(mData.getJSONArray("dics"), "cdNm");
            case "GET sysparams":
                return absolute(sysParams(p.get("paramCds")), "paramValue");
            case "GET regions":
                return regions(p.get("regionType"), p.get("parentCode"));
            case "POST files":
                return saveFile(p, upload);
            case "GET files":
                return photos(p.get("fileBusinessType"), p.get("businessId"));
            case "POST cargos":
                return postCargo(p);
            case "GET cargos/trace":
                return ownerCargos(p.get("createUserId"), true);
            case "GET cargos/history":
                return history(p.get("createUserId"), p.get("pagesize"), p.get("page"));
            case "GET cargos/history/detail":
                return cargoBy("transportId", p.get("transportId"));
            case "PUT cargos/*/cancel":
                return cancelCargo(parts[1], p.get("createUserId"));
            case "POST cargos/*/pay":
                return payCargo(parts[1], p.get("userId"));
            case "POST deposits":
                return deposit(p);
            case "GET owners/*":
                return ownerInfo(user(parts[1]));
            case "PUT owners/*":
                return updateOwner(user(parts[1]), p);
            case "GET accounts/*":
                JSONObject user = user(parts[1]);
                return new JSONObject().put("availableFunds", user.getString("availableFunds"))
                        .put("frozenFunds", user.getString("frozenFunds"));
            case "POST accounts/*/withdraw":
                return withdraw(user(parts[1]), p.get("amount"));
            case "GET accounts/*/transactions":
                return transactions(parts[1], p.get("type"), p.get("pagesize"), p.get("page"));
            case "GET transports/*/location":
                JSONObject cargo = cargoBy("transportId", parts[1]);
                if (!cargo.has("location")) {
                    throw new ApiError("暂无车辆位置");
                }
                return cargo.getJSONObject("location");
            default:
                break;
        }
        throw new ApiError("接口不存在");
    }

    private static String required(Map<String, String> p, String szKey, String szMsg) throws ApiError {
        String szValue = p.get(szKey);
        if (szValue == null || szValue.trim().isEmpty()) {
            throw new ApiError(szMsg);
        }
        return szValue;
    }

    private String newId(String szPrefix) {
        return szPrefix + (mNextId++);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String money(double fValue) {
        return String.format("%.2f", fValue);
    }

    /** Rows of the given array with its own paths ("/...") in szKey made into full addresses. */
    private JSONArray absolute(JSONArray rows, String szKey) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = new JSONObject(rows.getJSONObject(i).toString());
            String szValue = row.getString(szKey);
            if (szValue.startsWith("/")) {
                row.put(szKey, mBaseUrl + szValue.substring(1));
            }
            out.put(row);
        }
        return out;
    }

    /** The system parameters whose codes are asked for, as in "paramCds=A,B"; none when none is. */
    private JSONArray sysParams(String szCds) throws JSONException {
        JSONArray rows = mData.getJSONArray("params");
        JSONArray out = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            if (("," + szCds + ",").contains("," + rows.getJSONObject(i).getString("paramCd") + ",")) {
                out.put(rows.getJSONObject(i));
            }
        }
        return out;
    }

    private JSONObject find(String szArray, String szKey, String szValue) throws JSONException {
        JSONArray rows = mData.getJSONArray(szArray);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).optString(szKey).equals(szValue)) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject user(String szUserId) throws ApiError, JSONException {
        JSONObject user = find("users", "userId", szUserId);
        if (user == null) {
            throw new ApiError("用户不存在");
        }
        return user;
    }

    private JSONObject sendCaptcha(String szPhone) throws JSONException {
        String szCode = String.format("%06d", mRandom.nextInt(1000000));
        mData.getJSONObject("captchas").put(szPhone, szCode);
        // The SMS gateway stand-in: the message goes to the console.
        System.out.println("[SMS] to " + szPhone + ": 验证码 " + szCode);
        return new JSONObject();
    }

    private void checkCaptcha(Map<String, String> p) throws ApiError, JSONException {
        String szPhone = required(p, "mobilePhone", "请输入手机号");
        JSONObject captchas = mData.getJSONObject("captchas");
        if (!captchas.optString(szPhone, "-").equals(p.get("verificationCode"))) {
            throw new ApiError("验证码错误");
        }
        captchas.remove(szPhone);
    }

    private JSONObject register(Map<String, String> p) throws ApiError, JSONException {
        checkCaptcha(p);
        if (find("users", "mobilePhone", p.get("mobilePhone")) != null) {
            throw new ApiError("该手机号已注册");
        }
        JSONObject user = new JSONObject()
                .put("userId", newId("u"))
                .put("mobilePhone", p.get("mobilePhone"))
                .put("password", required(p, "password", "请输入密码"))
                .put("userType", "cargo")
                .put("userName", required(p, "userName", "请输入名称"))
                .put("certificateType", p.get("certificateType"))
                .put("certificateNo", required(p, "certificateNo", "请输入证件号"))
                .put("contactPerson", p.containsKey("contactPerson") ? p.get("contactPerson") : "")
                .put("userStatus", "waitAudit")
                .put("availableFunds", "0.00")
                .put("frozenFunds", "0.00");
        mData.getJSONArray("users").put(user);
        return new JSONObject().put("userId", user.getString("userId"));
    }

    private JSONObject login(Map<String, String> p) throws ApiError, JSONException {
        JSONObject user = find("users", "mobilePhone", p.get("mobilePhone"));
        if (user == null || !user.getString("password").equals(p.get("password"))) {
            throw new ApiError("手机号或密码错误");
        }
        return new JSONObject().put("userId", user.getString("userId"))
                .put("mobilePhone", user.getString("mobilePhone"))
                .put("userType", user.getString("userType"));
    }

    private JSONObject resetPassword(Map<String, String> p) throws ApiError, JSONException {
        checkCaptcha(p);
        JSONObject user = find("users", "mobilePhone", p.get("mobilePhone"));
        if (user == null) {
            throw new ApiError("该手机号未注册");
        }
        user.put("password", required(p, "password", "请输入新密码"));
        return new JSONObject();
    }

    private JSONObject ownerInfo(JSONObject user) throws JSONException {
        JSONObject info = new JSONObject();
        for (String szKey : new String[] {"userId", "mobilePhone", "userName", "certificateType", "certificateNo",
                "userStatus", "contactPerson"}) {
            info.put(szKey, user.getString(szKey));
        }
        return new JSONObject().put("user", info);
    }

    private JSONObject updateOwner(JSONObject user, Map<String, String> p) throws ApiError, JSONException {
        if (user.getString("userStatus").equals("through")) {
            throw new ApiError("已认证的资料不能修改");
        }
        user.put("userName", required(p, "userName", "请输入名称"))
                .put("certificateNo", required(p, "certificateNo", "请输入证件号"))
                .put("certificateType", p.get("certificateType"));
        // Changed details of a refused owner go back for review.
        if (user.getString("userStatus").equals("invalid")) {
            user.put("userStatus", "waitAudit");
        }
        return ownerInfo(user);
    }

    private JSONArray regions(String szType, String szParent) throws JSONException {
        JSONArray rows = mData.getJSONArray("regions");
        JSONArray out = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.getString("regionType").equals(szType) && row.getString("parentCode").equals(szParent)) {
                out.put(row);
            }
        }
        return out;
    }

    private JSONObject saveFile(Map<String, String> p, byte[] upload) throws ApiError, JSONException {
        if (upload == null || upload.length == 0) {
            throw new ApiError("请选择图片");
        }
        user(required(p, "businessId", "缺少业务编号"));
        String szFileId = newId("f");
        mFiles.put(szFileId, upload);
        JSONObject file = new JSONObject().put("fileId", szFileId).put("businessId", p.get("businessId"))
                .put("fileBusinessType", p.get("fileBusinessType")).put("fileType", Integer.parseInt(p.get("fileType")));
        mData.getJSONArray("files").put(file);
        return new JSONObject().put("fileId", szFileId).put("httpPath", mBaseUrl + "files/" + szFileId);
    }

    /** The owner's latest photo of each file type: type 0 under "1", type 1 under "2". */
    private JSONObject photos(String szBusinessType, String szBusinessId) throws JSONException {
        JSONArray files = mData.getJSONArray("files");
        JSONObject out = new JSONObject();
        for (int i = 0; i < files.length(); i++) {
            JSONObject file = files.getJSONObject(i);
            if (file.getString("businessId").equals(szBusinessId) && file.getString("fileBusinessType").equals(szBusinessType)) {
                out.put(Integer.toString(file.getInt("fileType") + 1), new JSONObject()
                        .put("fileType", file.getInt("fileType"))
                        .put("httpPath", mBaseUrl + "files/" + file.getString("fileId")));
            }
        }
        return out;
    }

    private JSONObject postCargo(Map<String, String> p) throws ApiError, JSONException {
        String szUserId = required(p, "createUserId", "请先登录");
        user(szUserId);
        String szCargoId = newId("c");
        JSONObject cargo = new JSONObject()
                .put("cargoId", szCargoId)
                .put("cargoCd", "HY" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + szCargoId.substring(1))
                .put("createUserId", szUserId)
                .put("cargoName", required(p, "cargoName", "请输入货物名称"))
                .put("loadPlace", required(p, "loadPlace", "请选择装货地"))
                .put("destinationPlace", required(p, "destinationPlace", "请选择卸货地"))
                .put("cargoStatus", "waitConfirmed")
                .put("createDate", now())
                .put("freightFeeStr", "")
                .put("transportId", newId("t"));
        for (String szKey : new String[] {"weight", "volume", "carType", "bodyLength", "earliestDate", "latestDate",
                "otherReq", "deliverUserName", "deliverPhone", "createUser"}) {
            cargo.put(szKey, p.containsKey(szKey) ? p.get(szKey) : "");
        }
        for (String szKey : new String[] {"transportCd", "startDate", "signDate", "driverId", "driverMobilePhone",
                "driverName", "licensePlateNo"}) {
            cargo.put(szKey, "");
        }
        prepend(mData.getJSONArray("cargos"), cargo);
        return new JSONObject().put("cargoId", szCargoId).put("cargoCd", cargo.getString("cargoCd"));
    }

    private JSONArray ownerCargos(String szUserId, boolean bInProgressOnly) throws JSONException {
        JSONArray cargos = mData.getJSONArray("cargos");
        JSONArray out = new JSONArray();
        for (int i = 0; i < cargos.length(); i++) {
            JSONObject cargo = cargos.getJSONObject(i);
            if (cargo.getString("createUserId").equals(szUserId)
                    && !(bInProgressOnly && FINISHED.contains("," + cargo.getString("cargoStatus") + ","))) {
                out.put(cargo);
            }
        }
        return out;
    }

    /**
     * Rows of one page; a page past the end gives the last page again, which the app takes as the
     * end of the list.
     */
    private static JSONArray page(JSONArray rows, String szPageSize, String szPage) throws JSONException {
        int nSize = Integer.parseInt(szPageSize);
        int nLastPage = Math.max(0, (rows.length() - 1) / nSize);
        int nStart = Math.min(Integer.parseInt(szPage), nLastPage) * nSize;
        JSONArray out = new JSONArray();
        for (int i = nStart; i < Math.min(rows.length(), nStart + nSize); i++) {
            out.put(rows.get(i));
        }
        return out;
    }

    private JSONObject history(String szUserId, String szPageSize, String szPage) throws JSONException {
        JSONArray cargos = ownerCargos(szUserId, false);
        return new JSONObject().put("total", cargos.length()).put("data", page(cargos, szPageSize, szPage));
    }

    private JSONObject cargoBy(String szKey, String szValue) throws ApiError, JSONException {
        JSONObject cargo = find("cargos", szKey, szValue);
        if (cargo == null) {
            throw new ApiError("运单不存在");
        }
        return cargo;
    }

    private JSONObject cancelCargo(String szCargoId, String szUserId) throws ApiError, JSONException {
        JSONObject cargo = cargoBy("cargoId", szCargoId);
        if (!cargo.getString("createUserId").equals(szUserId) || !cargo.getString("cargoStatus").equals("waitConfirmed")) {
            throw new ApiError("只能撤销自己待确认的货物");
        }
        cargo.put("cargoStatus", "revoked");
        return new JSONObject();
    }

    private void addTransaction(JSONObject user, String szType, String szRemark, double fAmount) throws JSONException {
        JSONObject row = new JSONObject().put("id", newId("tr")).put("userId", user.getString("userId"))
                .put("createDate", now()).put("remark", szRemark).put("amount", money(fAmount)).put("transactionType", szType);
        prepend(mData.getJSONArray("transactions"), row);
    }

    /** Lists keep the newest row first. */
    private static void prepend(JSONArray rows, JSONObject row) throws JSONException {
        for (int i = rows.length(); i > 0; i--) {
            rows.put(i, rows.get(i - 1));
        }
        rows.put(0, row);
    }

    /** A positive amount of money, or the message for a missing one. */
    private static double amount(String szAmount, String szMsg) throws ApiError {
        try {
            double fAmount = Double.parseDouble(szAmount);
            if (fAmount > 0) {
                return fAmount;
            }
        } catch (NumberFormatException | NullPointerException e) {
            // reported below
        }
        throw new ApiError(szMsg);
    }

    private JSONObject payCargo(String szCargoId, String szUserId) throws ApiError, JSONException {
        JSONObject cargo = cargoBy("cargoId", szCargoId);
        JSONObject user = user(szUserId);
        if (!cargo.getString("createUserId").equals(szUserId) || !WAIT_PAY.contains("," + cargo.getString("cargoStatus") + ",")) {
            throw new ApiError("该运单不是待支付状态");
        }
        double fFee = Double.parseDouble(cargo.getString("freightFeeStr"));
        double fAvailable = Double.parseDouble(user.getString("availableFunds"));
        if (fAvailable < fFee) {
            throw new ApiError("可用资金不足，请先充值");
        }
        user.put("availableFunds", money(fAvailable - fFee));
        cargo.put("cargoStatus", "waitPushed");
        addTransaction(user, "2", "支付运费 " + cargo.getString("cargoCd"), -fFee);
        return new JSONObject().put("availableFunds", user.getString("availableFunds"));
    }

    private JSONObject withdraw(JSONObject user, String szAmount) throws ApiError, JSONException {
        double fAmount = amount(szAmount, "请输入提现金额");
        double fAvailable = Double.parseDouble(user.getString("availableFunds"));
        if (fAmount > fAvailable) {
            throw new ApiError("提现金额不能超过可用资金");
        }
        user.put("availableFunds", money(fAvailable - fAmount));
        user.put("frozenFunds", money(Double.parseDouble(user.getString("frozenFunds")) + fAmount));
        addTransaction(user, "1", "提现", -fAmount);
        return new JSONObject().put("availableFunds", user.getString("availableFunds"));
    }

    /** Type "99" lists every transaction, "0" recharges and "1" withdrawals. */
    private JSONArray transactions(String szUserId, String szType, String szPageSize, String szPage) throws JSONException {
        JSONArray rows = mData.getJSONArray("transactions");
        JSONArray out = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.getString("userId").equals(szUserId)
                    && (szType.equals("99") || row.getString("transactionType").equals(szType))) {
                out.put(row);
            }
        }
        return page(out, szPageSize, szPage);
    }

    private JSONObject deposit(Map<String, String> p) throws ApiError, JSONException {
        JSONObject user = user(required(p, "userId", "请先登录"));
        double fAmount = amount(p.get("amount"), "请输入充值金额");
        String szTradeNo = "D" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + newId("");
        mData.getJSONArray("deposits").put(new JSONObject().put("tradeNo", szTradeNo)
                .put("userId", user.getString("userId")).put("amount", money(fAmount)).put("status", "pending"));
        return new JSONObject().put("tradeNo", szTradeNo);
    }
}
