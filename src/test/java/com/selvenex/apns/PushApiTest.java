package com.selvenex.apns;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.selvenex.apns.apns.data.Payload;
import com.selvenex.apns.common.DESUtil;
import com.selvenex.apns.model.domain.Apns;
import com.selvenex.apns.model.service.ApnsService;

import java.util.Date;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.skyscreamer.jsonassert.JSONAssert;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;

/**
 * POST /apns_api/send and the payload it sends.
 */
class PushApiTest extends ApplicationTest {

    private static final String TOKEN = "ab".repeat(32);

    @Autowired
    private ApnsService apnsService;

    @Test
    void sendRefusesAnUnknownAppidAndAWrongChecksum() throws Exception {
        Apns apns = new Apns();
        apns.setAppId("com.example.app");
        apns.setPushFile("app.p12");
        apns.setPassword(DESUtil.encode("certpw", "DES_KEY_PLACEHOLDER", false));
        apns.setAddTime(new Date());
        apnsService.save(apns);
        String checksum = DESUtil.encode("com.example.app" + TOKEN, "certpw", false);

        send("com.example.none", checksum).andExpect(refused("This appid not exist!"));
        send("com.example.app", DESUtil.encode("com.example.app" + TOKEN, "other", false)).andExpect(refused("Checksun verify fail!"));
        send("com.example.app", checksum.toUpperCase()).andExpect(succeeded());
    }

    @Test
    void thePayloadIsWhatApnsExpects() throws Exception {
        // The calls ApnsUtil.sendPush makes from the request's fields
        String payload = Payload.newPayload().alertBody("Hi").alertTitle("Hello").badge(2).contentAvailable(1).sound("default")
                .addField("orderId", 42).build();
        JSONAssert.assertEquals("{\"aps\": {\"alert\": {\"title\": \"Hello\", \"body\": \"Hi\"}, \"badge\": 2, \"sound\": \"default\","
                + " \"content-available\": 1}, \"orderId\": 42}", payload, true);
        JSONAssert.assertEquals("{\"aps\": {\"content-available\": 1}}", Payload.newPayload().contentAvailable(1).build(), true);
    }

    private ResultActions send(String appid, String checksum) throws Exception {
        JSONObject body = new JSONObject().put("appid", appid).put("pushToken", TOKEN).put("checksum", checksum)
                .put("type", "alert").put("alertBody", "Hi").put("sound", "default").put("badge", 1).put("contentAvailable", 0)
                .put("fileds", new JSONObject().put("orderId", 42));
        return mvc.perform(post("/apns_api/send").contentType(MediaType.APPLICATION_JSON).content(body.toString()));
    }
}
