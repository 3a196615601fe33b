/*
 * Stand-in for Apple's push gateways (api.push.apple.com and api.sandbox.push.apple.com), for trying
 * the program here: pushy's mock APNs server, HTTP/2 over TLS (ALPN h2, as the real gateway offers).
 * It accepts each push to a well-formed device token (64 hex digits) and prints it, and refuses any
 * other token with BadDeviceToken, as the real gateway does. Started by run.sh:
 * java -cp <classpath> ApnsGatewayStub.java <keystore.p12> <password> <port>
 */

import com.eatthepath.pushy.apns.server.MockApnsServer;
import com.eatthepath.pushy.apns.server.MockApnsServerBuilder;
import com.eatthepath.pushy.apns.server.RejectedNotificationException;
import com.eatthepath.pushy.apns.server.RejectionReason;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.regex.Pattern;

public class ApnsGatewayStub {

    private static final Pattern DEVICE_TOKEN = Pattern.compile("[0-9a-fA-F]{64}");

    public static void main(String[] args) throws Exception {
        char[] password = args[1].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[0])) {
            keyStore.load(in, password);
        }
        String alias = keyStore.aliases().nextElement();
        Certificate[] chain = keyStore.getCertificateChain(alias);
        MockApnsServer server = new MockApnsServerBuilder()
                .setServerCredentials(Arrays.copyOf(chain, chain.length, X509Certificate[].class), (PrivateKey) keyStore.getKey(alias, password), null)
                .setUseAlpn(true)
                .setHandlerFactory(sslSession -> (headers, payload) -> {
                    String path = headers.path().toString();
                    String token = path.substring(path.lastIndexOf('/') + 1);
                    if (!DEVICE_TOKEN.matcher(token).matches()) {
                        System.out.printf("refused push to %s, device token %s: BadDeviceToken%n", headers.authority(), token);
                        throw new RejectedNotificationException(RejectionReason.BAD_DEVICE_TOKEN);
                    }
                    System.out.printf("accepted push to %s, device token %s, apns-push-type %s, payload %s%n",
                            headers.authority(), token, headers.get("apns-push-type"), payload.toString(StandardCharsets.UTF_8));
                })
                .build();
        int port = Integer.parseInt(args[2]);
        server.start(port).get();
        System.out.println("APNs gateway stand-in listening on port " + port);
    }
}
