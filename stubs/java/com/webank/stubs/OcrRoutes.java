package com.webank.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

/**
 * Stand-in for the OCR SDK's servers, as routes on a StandInServer: the CDN's phone-control file
 * and the login. Plain fixed answers; what a run varies is in the public fields.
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

    private int logins;

    /**
     * Adds the OCR routes to the server.
     */
    public static OcrRoutes on(StandInServer server) {
        final OcrRoutes routes = new OcrRoutes();
        server.route("/faceid/cloudocr_newest.json", exchange -> StandInServer.answer(exchange, 200, PHONE_CONTROL));
        server.route("/api/idap/ssoLogin", routes::login);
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
}
