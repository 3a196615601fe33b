/*
 * Sends one push to Apple's APNs gateway over HTTP/2 with TLS, using the app's PKCS#12 certificate
 * as the client identity. The constructor builds the HttpClient from the certificate. A mode
 * method then picks the production or sandbox host, and it must be called before any push because
 * the host is only set there. pushMessageAsync POSTs the payload to /3/device/<token> and maps the
 * HTTP status to a response object. disconnect drops the client, so later pushes fail fast.
 */
package com.selvenex.apns.apns.client;

import com.selvenex.apns.apns.data.ApnsPushNotification;
import com.selvenex.apns.apns.data.ApnsPushNotificationResponse;
import com.selvenex.apns.apns.exceptions.ClientNotConnectedException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.CompletableFuture;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * APNs provider client: HTTP/2 over TLS, authenticated by the app's PKCS#12 push certificate.
 */
public class ApnsHttp2 {

    /**
     * Production and sandbox hosts share port 443. Which one is used depends only on the last mode
     * method called.
     */
    private static final String PRODUCTION_HOST = "api.push.apple.com";
    private static final String SANDBOX_HOST = "api.sandbox.push.apple.com";
    private static final int PORT = 443;

    /**
     * Null after disconnect(); pushMessageAsync checks for null to detect that state.
     */
    private HttpClient httpClient;
    /**
     * Stays null until productMode() or sandboxMode() is called.
     */
    private String host;

    /**
     * Loads the certificate and closes its stream.
     */
    public ApnsHttp2(InputStream certificate, String password) throws IOException, GeneralSecurityException {
        // A null password fails with a NullPointerException at toCharArray before anything is
        // loaded.
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // The try-with-resources closes the caller's stream even when load fails on a wrong
        // password or a corrupt file.
        try (certificate) {
            keyStore.load(certificate, password.toCharArray());
        }
        // The same password unlocks both the keystore and the private key inside it, so both must
        // use it.
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, password.toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Passing null trust managers and null randomness uses the JDK defaults, so the gateway's
        // server certificate is checked against the default trust store.
        sslContext.init(keyManagerFactory.getKeyManagers(), null, null);
        // The client is pinned to HTTP/2, which APNs requires.
        httpClient = HttpClient.newBuilder().version(HttpClient.Version.HTTP_2).sslContext(sslContext).build();
    }

    /**
     * Returns this so the call chains after the constructor, as in new ApnsHttp2(in,
     * pw).productMode().
     */
    public ApnsHttp2 productMode() {
        host = PRODUCTION_HOST;
        return this;
    }

    /**
     * Also chainable; the last mode method called wins.
     */
    public ApnsHttp2 sandboxMode() {
        host = SANDBOX_HOST;
        return this;
    }

    /**
     * Sends the payload to the device; the future completes with the gateway's answer.
     *
     * @throws ClientNotConnectedException after {@link #disconnect()}
     */
    public CompletableFuture<ApnsPushNotificationResponse<ApnsPushNotification>> pushMessageAsync(String payload, String token, String pushType) {
        // Fails synchronously, before any future exists, so callers see the disconnected state as
        // a thrown exception rather than a failed future.
        if (httpClient == null) {
            throw new ClientNotConnectedException("The client is disconnected.");
        }
        ApnsPushNotification notification = new ApnsPushNotification(token, payload, pushType);
        HttpRequest request = HttpRequest.newBuilder(URI.create("https://" + host + ":" + PORT + "/3/device/" + notification.getToken()))
                .header("apns-push-type", notification.getPushType())
                .POST(HttpRequest.BodyPublishers.ofString(notification.getPayload()))
                .build();
        // The response body is discarded, so only the status code is kept. 200 gives accepted
        // true, and any other status, such as 400 or 410, gives false. A transport failure
        // completes the future exceptionally instead.
        return httpClient.sendAsync(request, HttpResponse.BodyHandlers.discarding())
                .thenApply(response -> new ApnsPushNotificationResponse<>(notification, response.statusCode() == 200));
    }

    /**
     * Drops the connection; pushes after this throw {@link ClientNotConnectedException}.
     */
    public void disconnect() {
        // Only the reference is cleared; nothing else is called on the client here.
        httpClient = null;
    }
}
