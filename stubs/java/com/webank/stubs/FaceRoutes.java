package com.webank.stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the face SDK's servers, on a StandInServer: the light-score config file, the
 * login and the compare upload. The login unwraps the AES key with the project's private key and
 * decrypts the name and ID number it was sent; what it decrypted is kept for a look afterwards.
 * The compare upload needs the login's token and a photo; no face is compared here: it answers
 * the plain code and similarity a run sets in the public fields, echoing the order number in the
 * sign.
 */
public class FaceRoutes {
    public static final String CONFIG = "{\"androidLightScore\":\"180\",\"androidFaceAreaMinNew\":\"0.15\","
            + "\"androidFaceAreaMaxNew\":\"0.6\",\"androidFaceYawMin\":\"-20\",\"androidFaceYawMax\":\"20\","
            + "\"androidFacePitchMin\":\"-20\",\"androidFacePitchMax\":\"20\",\"androidFaceRollMin\":\"-15\","
            + "\"androidFaceRollMax\":\"15\",\"androidFacePointsVis\":\"0.4\",\"androidFacePointsPercent\":\"0.6\","
            + "\"androidFaceLux\":\"20\",\"androidEmulatorScore\":\"4\",\"androidUseHighPixel\":false,"
            + "\"highPixelAndroidVersionThresgold\":21,\"androidLightControlList\":[\"GreyPhone 1\"],"
            + "\"androidRolateControlList\":[],\"androidLightRecordList\":[\"NoRecord 2\"]}";

    /** The parts of the last compare upload. */
    public java.util.Map<String, byte[]> lastUpload;

    /** The compare's code; any other than "0" answers a failure with retry. */
    public volatile String compareCode = "0";
    /** The similarity the compare answers. */
    public volatile String similarity = "90";
    /** When set, the compare answers only once this opens (its answer still on the way). */
    public volatile CountDownLatch compareHeld;

    /** What the login asks for: "1" shows the protocol page first. */
    public String needAuth = "0";
    /** The name and ID number the last login carried, decrypted. */
    public String lastName;
    public String lastIdNo;

    public FaceRoutes(StandInServer server) {
        server.route("/faceid/WbLightScore.json", exchange -> StandInServer.answer(exchange, 200, CONFIG));
        server.route("/api/idap/v2/ssoLogin", exchange -> {
            JsonObject body = JsonParser.parseString(new String(StandInServer.body(exchange), StandardCharsets.UTF_8)).getAsJsonObject();
            String answer;
            if (!body.has("orderNo") || body.get("orderNo").isJsonNull()) {
                answer = "{\"code\":\"66660001\",\"msg\":\"订单号为空\"}";
            } else if (body.has("encryptedAESKey") && !decrypt(body)) {
                answer = "{\"code\":\"66660002\",\"msg\":\"身份信息解密失败\"}";
            } else {
                answer = "{\"code\":\"0\",\"msg\":\"成功\",\"bizSeqNo\":\"" + System.nanoTime() + "\",\"csrfToken\":\"token-"
                        + body.get("orderNo").getAsString() + "\",\"result\":{\"needAuth\":\"" + needAuth
                        + "\",\"protocolName\":\"人脸识别服务协议\",\"protocolCorpName\":\"示例科技有限公司\",\"lightDiffType\":\"1\"}}";
            }
            StandInServer.answer(exchange, 200, answer);
        });
        server.route("/api/idap/v2/faceCompare", exchange -> {
            lastUpload = StandInServer.multipart(exchange);
            CountDownLatch held = compareHeld;
            try {
                if (held != null) {
                    held.await(10, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            StandInServer.answer(exchange, 200, compare(lastUpload));
        });
    }

    private static String text(java.util.Map<String, byte[]> parts, String name) {
        return parts.containsKey(name) ? new String(parts.get(name), StandardCharsets.UTF_8) : "";
    }

    private String compare(java.util.Map<String, byte[]> parts) {
        String orderNo = text(parts, "orderNo");
        if (!text(parts, "csrfToken").equals("token-" + orderNo)) {
            return "{\"code\":\"66660003\",\"msg\":\"登录态失效\"}";
        }
        byte[] photo = parts.get("photoFile");
        if (photo == null || photo.length == 0) {
            return "{\"code\":\"66660004\",\"msg\":\"未收到照片\"}";
        }
        boolean pass = "0".equals(compareCode);
        return "{\"code\":\"" + compareCode + "\",\"msg\":\"" + (pass ? "成功" : "活体检测未通过;请正对屏幕;保持光线充足")
                + "\",\"result\":{\"sign\":\"sign-" + orderNo + "\",\"retry\":\"" + (pass ? "0" : "1") + "\",\"liveRate\":\"99\",\"similarity\":\""
                + similarity + "\"}}";
    }

    private boolean decrypt(JsonObject body) {
        try {
            String pem = new String(Files.readAllBytes(Paths.get("stubs/server/idap_rsa_private_key.pem")), StandardCharsets.US_ASCII);
            String der = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(der)));
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, key);
            byte[] aesKey = rsa.doFinal(Base64.getMimeDecoder().decode(body.get("encryptedAESKey").getAsString()));
            lastName = decryptField(aesKey, body.get("encryptedName").getAsString());
            lastIdNo = decryptField(aesKey, body.get("encryptedIdNo").getAsString());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static String decryptField(byte[] aesKey, String field) throws Exception {
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(aesKey));
        byte[] base64 = aes.doFinal(Base64.getMimeDecoder().decode(field));
        return new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
    }
}
