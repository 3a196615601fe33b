package com.selvenex.apns.apns.data;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * One push as sent to the gateway: the device token, the JSON payload and its apns-push-type.
 */
@Getter
@AllArgsConstructor
public class ApnsPushNotification {

    private final String token;
    private final String payload;
    private final String pushType;
}
