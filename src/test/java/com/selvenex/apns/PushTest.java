/*
 * Checks the pushes as Apple's gateways would receive them, using pushy's mock APNs server on port
 * 443. The server presents webcall_push.p12 and records each push's client certificate, host,
 * path, type and payload in a shared queue. Each test drives POST /apns_api/send or ApnsUtil's
 * ring and silent pushes. It then takes the expected pushes from the queue: one to the production
 * gateway and one to the sandbox gateway. The queue is static and shared, so every test must take
 * all the pushes it causes or they leak into the next test.
 */
package com.selvenex.apns;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.eatthepath.pushy.apns.server.MockApnsServer;
import com.eatthepath.pushy.apns.server.MockApnsServerBuilder;
import com.selvenex.apns.apns.utils.ApnsUtil;
import com.selvenex.apns.common.DESUtil;
import com.selvenex.apns.model.domain.Apns;
import com.selvenex.apns.model.service.ApnsService;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.skyscreamer.jsonassert.JSONAssert;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;

/**
 * POST /apns_api/send and the ring and silent pushes, as Apple's gateways get them: pushy's mock APNs
 * server on port 443, where the test hosts file points both gateway hosts, records every push. The
 * working folder holds webcall_push.p12, the certificate of the ring and silent pushes, which is
 * also the server's own.
 */
class PushTest extends ApplicationTest {

    /**
     * 64 hex characters: "cd" repeated 32 times.
     */
    private static final String TOKEN = "cd".repeat(32);

    /**
     * Unlocks webcall_push.p12. It is also the DES key of the request checksum.
     */
    private static final String CERT_PASSWORD = "<cert-password>";

    /**
     * Filled by the mock server's handler threads and drained by the tests with timed polls.
     */
    private static final BlockingQueue<Push> pushes = new LinkedBlockingQueue<>();

    /**
     * One server for all tests, started before them and shut down after.
     */
    private static MockApnsServer gateway;

    /**
     * The certificate the server presents; it is also the client certificate each push must arrive
     * with.
     */
    private static X509Certificate certificate;

    @Autowired
    private ApnsService apnsService;

    /**
     * A push as the gateway got it: the client certificate, the host it was sent to, the path,
     * apns-push-type and payload.
     */
    private record Push(Certificate client, String host, String path, String type, String payload) {
    }

    @BeforeAll
    static void startGateway() throws Exception {
        // The same keystore gives both the server's certificate and its private key.
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("webcall_push.p12")) {
            keyStore.load(in, CERT_PASSWORD.toCharArray());
        }
        // Uses the keystore's first alias, which assumes the key and certificate sit under it.
        String alias = keyStore.aliases().nextElement();
        certificate = (X509Certificate) keyStore.getCertificate(alias);
        // The server uses the same certificate the clients send. The null is the private key's own
        // password.
        gateway = new MockApnsServerBuilder()
                .setServerCredentials(new X509Certificate[]{certificate}, (PrivateKey) keyStore.getKey(alias, CERT_PASSWORD.toCharArray()), null)
                .setUseAlpn(true)
                .setHandlerFactory(sslSession -> (headers, payload) -> {
                    // The handler records every push without throwing, so each push is accepted.
                    pushes.add(new Push(clientCertificate(sslSession), headers.authority().toString(), headers.path().toString(),
                            String.valueOf(headers.get("apns-push-type")), payload.toString(StandardCharsets.UTF_8)));
                })
                .build();
        // Binds port 443 and waits until the server is listening.
        gateway.start(443).get();
    }

    @AfterAll
    static void stopGateway() throws Exception {
        gateway.shutdown().get();
    }

    @Test
    void theApiRefusesAnUnknownAppidAWrongChecksumAndAMissingField() throws Exception {
        addApp();
        // The checksum is the DES hex of appid plus token, keyed by the certificate password. Here
        // the appid itself is unknown.
        send(body("com.example.none", DESUtil.encode("com.example.none" + TOKEN, CERT_PASSWORD, false))).andExpect(refused("This appid not exist!"));
        // Right appid, but the checksum was made with another key.
        send(body("com.example.app", DESUtil.encode("com.example.app" + TOKEN, "other", false))).andExpect(refused("Checksun verify fail!"));
        JSONObject noBadge = body("com.example.app", DESUtil.encode("com.example.app" + TOKEN, CERT_PASSWORD, false));
        noBadge.remove("badge");
        // A missing field is refused with the JSON library's own message.
        send(noBadge).andExpect(refused("JSONObject[\"badge\"] not found."));
        // None of the refused requests reached a gateway within one second.
        assertNull(pushes.poll(1, TimeUnit.SECONDS));
    }

    @Test
    void theApiSendsThePayloadAndTypeToBothGateways() throws Exception {
        addApp();
        // The hex checksum is upper-cased and still accepted.
        send(body("com.example.app", DESUtil.encode("com.example.app" + TOKEN, CERT_PASSWORD, false).toUpperCase())).andExpect(succeeded());
        // The request's type becomes apns-push-type. The fields under "fileds" end up beside aps
        // at the top of the payload.
        assertBothGatewaysGet("voip", "{\"aps\": {\"alert\": {\"title\": \"Hello\", \"body\": \"Hi\"}, \"badge\": 2,"
                + " \"sound\": \"default\", \"content-available\": 1}, \"orderId\": 42, \"kind\": \"order\"}");
    }

    @Test
    void theRingPushNamesTheCallerInTheirScriptAndNeedsAToken() throws Exception {
        // An empty token sends nothing; the final poll checks this.
        ApnsUtil.sendRingPush("", "1001", "Bob", "2002");
        // A caller name in Chinese characters gets the Chinese wording.
        ApnsUtil.sendRingPush(TOKEN, "1001", "张三", "2002");
        assertBothGatewaysGet("alert", ringPayload("张三 1001 来电 ..."));
        // A Latin name gets the English wording.
        ApnsUtil.sendRingPush(TOKEN, "1001", "Bob", "2002");
        assertBothGatewaysGet("alert", ringPayload("Bob 1001 Call in ..."));
        // Nothing came of the empty token
        assertNull(pushes.poll(1, TimeUnit.SECONDS));
    }

    @Test
    void theSilentPushIsABackgroundPushWithOnlyContentAvailable() throws Exception {
        // A background push whose aps holds only content-available, plus type, from and to.
        ApnsUtil.sendSilentPush(TOKEN, "hangup", "1001", "2002");
        assertBothGatewaysGet("background", "{\"aps\": {\"content-available\": 1}, \"type\": \"hangup\", \"from\": \"1001\", \"to\": \"2002\"}");
    }

    /**
     * Saves the app com.example.app with webcall_push.p12 as its certificate, where the console puts it.
     */
    private void addApp() throws Exception {
        // The console's cert folder from the base class's properties, then the appid, then the
        // file name.
        Path cert = Path.of("../test-upload/cert/com.example.app/app.p12");
        Files.createDirectories(cert.getParent());
        Files.copy(Path.of("webcall_push.p12"), cert, StandardCopyOption.REPLACE_EXISTING);
        Apns apns = new Apns();
        apns.setAppId("com.example.app");
        apns.setPushFile("app.p12");
        // The password is stored the way the console's save stores it, so the API can decode it.
        apns.setPassword(DESUtil.encode(CERT_PASSWORD, "DES_KEY_PLACEHOLDER", false));
        apns.setAddTime(new Date());
        apnsService.save(apns);
    }

    private ResultActions send(JSONObject body) throws Exception {
        return mvc.perform(post("/apns_api/send").contentType(MediaType.APPLICATION_JSON).content(body.toString()));
    }

    /**
     * Every field the API reads. Tests remove one to check the refusal for a missing field.
     */
    private static JSONObject body(String appid, String checksum) {
        return new JSONObject().put("appid", appid).put("pushToken", TOKEN).put("checksum", checksum)
                .put("type", "voip").put("alertTitle", "Hello").put("alertBody", "Hi").put("sound", "default").put("badge", 2)
                .put("contentAvailable", 1).put("fileds", new JSONObject().put("orderId", 42).put("kind", "order"));
    }

    /**
     * Null when the client presented no certificate, which then fails the certificate check in
     * assertBothGatewaysGet.
     */
    private static Certificate clientCertificate(SSLSession sslSession) {
        try {
            return sslSession.getPeerCertificates()[0];
        } catch (SSLPeerUnverifiedException e) {
            return null;
        }
    }

    /**
     * Ring pushes carry badge 0, ring.mp3 and content-available 1, with the body given here.
     */
    private static String ringPayload(String body) {
        return "{\"aps\": {\"alert\": {\"body\": \"" + body + "\"}, \"badge\": 0, \"sound\": \"ring.mp3\", \"content-available\": 1},"
                + " \"type\": \"ring\", \"from\": \"1001\", \"to\": \"2002\"}";
    }

    /**
     * Takes the next two pushes, waiting up to 10 seconds for each: the same push to each gateway.
     */
    private static void assertBothGatewaysGet(String type, String payload) throws Exception {
        // The two pushes may arrive in either order, so their hosts are compared as a set.
        Set<String> hosts = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            Push push = pushes.poll(10, TimeUnit.SECONDS);
            assertNotNull(push, "no push reached a gateway");
            hosts.add(push.host());
            assertEquals(certificate, push.client());
            assertEquals("/3/device/" + TOKEN, push.path());
            assertEquals(type, push.type());
            // Strict comparison: the payload may carry no fields beyond those expected, though key
            // order does not matter.
            JSONAssert.assertEquals(payload, push.payload(), true);
        }
        // The authority carries the port, so the hosts read host:443.
        assertEquals(Set.of("api.push.apple.com:443", "api.sandbox.push.apple.com:443"), hosts);
    }
}
