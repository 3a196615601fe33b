package com.selvenex.apns.apns.data;

import org.json.JSONObject;

/**
 * Builds the APNs JSON payload: the aps dictionary (alert title and body, badge, sound,
 * content-available) with each added field beside it. What is never set is left out.
 */
public class PayloadBuilder {

    private final JSONObject payload = new JSONObject();
    private final JSONObject aps = new JSONObject();
    private final JSONObject alert = new JSONObject();

    public PayloadBuilder alertBody(String body) {
        alert.put("body", body);
        return this;
    }

    public PayloadBuilder alertTitle(String title) {
        alert.put("title", title);
        return this;
    }

    public PayloadBuilder badge(int badge) {
        aps.put("badge", badge);
        return this;
    }

    public PayloadBuilder contentAvailable(int contentAvailable) {
        aps.put("content-available", contentAvailable);
        return this;
    }

    public PayloadBuilder sound(String sound) {
        aps.put("sound", sound);
        return this;
    }

    public PayloadBuilder addField(String key, Object value) {
        payload.put(key, value);
        return this;
    }

    public String build() {
        if (!alert.isEmpty()) {
            aps.put("alert", alert);
        }
        return payload.put("aps", aps).toString();
    }
}
