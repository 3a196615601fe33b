package com.selvenex.apns.apns.data;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The gateway's answer to a push.
 *
 * @param <T> the push answered
 */
@Getter
@AllArgsConstructor
public class ApnsPushNotificationResponse<T> {

    private final T pushNotification;
    /** True when the gateway answered HTTP 200. */
    private final boolean accepted;
}
