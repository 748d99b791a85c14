package com.webank.stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the OCR SDK's servers, as routes on a StandInServer: the CDN's phone-control file,
 * the login and the four card uploads. No card is read: an upload whose image does not decode is
 * refused (400101), the others answer plain fixed values for the side asked, echoing the order
 * number, side and ocrId the request carried. What a run varies is in the public fields.
 */
public class OcrRoutes {
    /**
     * The phone-control file: a special entry for Robolectric's model on any SDK ("0"), one for
     * a model on one SDK only, and the values of all other phones.
     */
    public static final String PHONE_CONTROL = "{\"special_phones\":["
            + "{\"phoneModel\":\"robolectric\",\"phoneSDK\":\"0\",\"idCardBlur\":\"0.45\",\"bankCardBlur\":\"0.5\","
            + "\"sizePercent\":\"0.35\",\"frameCount\":\"3\",\"timeLimit\":\"500\"},"
            + "{\"phoneModel\":\"Pixel 8\",\"phoneSDK\":\"34\",\"idCardBlur\":\"0.6\",\"frameCount\":\"4\"}],"
            + "\"other_phones\":{\"idCardBlur\":\"0.5\",\"bankCardBlur\":\"0.55\",\"sizePercent\":\"0.4\","
            + "\"frameCount\":\"5\",\"timeLimit\":\"1000\",\"autofocus\":\"MI 5,SM-G9300\"}}";

    /** The login's code; any other than "0" fails the login with it. */
    public volatile String loginCode = "0";
    /** "1" has the SDK show the authorization guide before a scan. */
    public volatile String needAuth = "0";

    /** The uploads' code; any other than "0" answers with uploadMsg and uploadRetry. */
    public volatile String uploadCode = "0";
    public volatile String uploadMsg = "请重试";
    /** The retry field of an upload's result, left out when null. */
    public volatile String uploadRetry;
    /** The bank card number the bank card upload reads. */
    public volatile String bankcardNo = "6222020200112233445";
    /** The plate numbers the vehicle licence's original and transcript pages read, left out when null. */
    public volatile String plateNo = "京A12345";
    public volatile String licensePlateNum = "京A12345";

    /** A 2x2 PNG, the card-number image of the bank card answer. */
    private static final String NUMBER_PHOTO = "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR42mNQcGgAIgYIBQAXDgOBSbbajgAAAABJRU5ErkJggg==";

    private int logins;
    private int uploads;

    /**
     * Adds the OCR routes to the server.
     */
    public static OcrRoutes on(StandInServer server) {
        final OcrRoutes routes = new OcrRoutes();
        server.route("/faceid/cloudocr_newest.json", exchange -> StandInServer.answer(exchange, 200, PHONE_CONTROL));
        server.route("/api/idap/ssoLogin", routes::login);
        server.route("/api/ocrapp/upload", exchange -> routes.upload(exchange, "idcardImage"));
        server.route("/api/bankcardocrapp/upload", exchange -> routes.upload(exchange, "bankcardImage"));
        server.route("/api/driverlicenseocrapp/upload", exchange -> routes.upload(exchange, "driverLicenseImage"));
        server.route("/api/vehiclelicenseocrapp/upload", exchange -> routes.upload(exchange, "vehicleLicenseImage"));
        return routes;
    }

    private synchronized void login(HttpExchange exchange) throws IOException {
        logins++;
        String code = loginCode;
        StandInServer.answer(exchange, 200, "{\"code\":\"" + code + "\",\"msg\":\""
                + ("0".equals(code) ? "success" : "login refused") + "\",\"bizSeqNo\":\"biz-" + logins
                + "\",\"csrfToken\":\"csrf-" + logins + "\",\"result\":{\"needAuth\":\"" + needAuth
                + "\",\"protocolName\":\"证件识别服务协议\",\"protocolCorpName\":\"示例科技有限公司\"}}");
    }

    public synchronized int uploads() {
        return uploads;
    }

    private synchronized void upload(HttpExchange exchange, String imagePart) throws IOException {
        uploads++;
        Map<String, byte[]> parts = StandInServer.multipart(exchange);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("orderNo", part(parts, "orderNo"));
        result.put("ocrId", parts.containsKey("ocrId") ? part(parts, "ocrId") : "ocr-" + uploads);
        result.put("sign", "sign-" + uploads);
        if (uploadRetry != null) {
            result.put("retry", uploadRetry);
        }
        boolean image = parts.containsKey(imagePart) && decodes(parts.get(imagePart));
        if (!image) {
            result.put("retry", "0");
        } else if (imagePart.startsWith("idcard") && "0".equals(part(parts, "cardType"))) {
            put(result, "name", "张三", "sex", "男", "nation", "汉", "birth", "19900101",
                    "address", "北京市海淀区示例路1号", "idcard", "110101199001011234", "clarity", "90");
        } else if (imagePart.startsWith("idcard")) {
            put(result, "authority", "北京市公安局海淀分局", "validDate", "2015.01.01-2035.01.01", "clarity", "90");
        } else if (imagePart.startsWith("bankcard")) {
            put(result, "bankcardNo", bankcardNo, "bankcardValidDate", "12/30", "bankcardNoPhoto", NUMBER_PHOTO,
                    "warningCode", "", "warningMsg", "", "clarity", "90");
        } else if (imagePart.startsWith("driver")) {
            put(result, "name", "张三", "sex", "男", "nationality", "中国", "birth", "1990-01-01",
                    "address", "北京市海淀区示例路1号", "fetchDate", "2015-06-01", "driveClass", "C1",
                    "validDateFrom", "2015-06-01", "validDateTo", "2025-06-01", "licenseNo", "110101199001011234");
        } else if ("1".equals(part(parts, "vehicleLicenseSide"))) {
            put(result, "vehicleLicenseSide", "1", "plateNo", plateNo, "vehicleType", "小型普通客车",
                    "owner", "张三", "address", "北京市海淀区示例路1号", "useCharacter", "非营运", "model", "示例牌SL7150",
                    "vin", "LSVAA4182E2123456", "engineNo", "123456", "registeDate", "2018-01-01", "issueDate", "2018-01-01");
        } else {
            put(result, "vehicleLicenseSide", part(parts, "vehicleLicenseSide"), "licensePlateNum", licensePlateNum,
                    "fileNumber", "110001234567", "total", "5人", "authorizedCarryCapacity", "5人",
                    "curbWeright", "1400kg", "externalDimensions", "4600x1800x1450mm", "inspectionRecord", "检验有效期至2026年01月");
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", image ? uploadCode : "400101");
        answer.put("msg", !image ? "no image" : "0".equals(uploadCode) ? "success" : uploadMsg);
        answer.put("result", result);
        StandInServer.answer(exchange, 200, new Gson().toJson(answer));
    }

    private static boolean decodes(byte[] image) {
        try {
            return ImageIO.read(new ByteArrayInputStream(image)) != null;
        } catch (IOException e) {
            return false;
        }
    }

    private static String part(Map<String, byte[]> parts, String name) {
        byte[] value = parts.get(name);
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    private static void put(Map<String, Object> result, String... keysAndValues) {
        for (int i = 0; i < keysAndValues.length; i += 2) {
            result.put(keysAndValues[i], keysAndValues[i + 1]);
        }
    }
}
