/*
 * Sends a push notification to one device of a registered app after checking a checksum. The JSON
 * body must hold appid, pushToken and checksum. The app's stored record supplies the certificate
 * file and the DES-encrypted certificate password, and the whole body is passed on as the push
 * payload.
 */
package com.selvenex.apns.controller.manage;

import com.selvenex.apns.apns.utils.ApnsUtil;
import com.selvenex.apns.common.DESUtil;
import com.selvenex.apns.common.PlatformUtils;
import com.selvenex.apns.controller.api.CommonResult;
import com.selvenex.apns.model.domain.Apns;
import com.selvenex.apns.model.service.ApnsService;

import java.io.File;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/apns_api")
public class ApnsApiController extends SysBaseController {

    private static final Logger log = LoggerFactory.getLogger(ApnsApiController.class);

    @Autowired
    private ApnsService apnsService;

    @Value("${file.save-path.cert}")
    private String certUploadPath;

    @Value("${file.save-path.linux_cert}")
    private String linuxCertUploadPath;

    @PostMapping("send")
    @ResponseBody
    public CommonResult send(@RequestBody String apnsBody) {
        try {
            JSONObject jsonObject = new JSONObject(apnsBody);

            // getString throws when a key is missing, and the catch turns that into an error
            // result carrying the parser's message.
            String appid = jsonObject.getString("appid");
            String pushToken = jsonObject.getString("pushToken");
            String checksum = jsonObject.getString("checksum");

            Apns apns = apnsService.findByAppId(appid);
            if (apns == null) {
                return CommonResult.error("This appid not exist!");
            }
            String pushCert = certUploadPath + appid + File.separator + apns.getPushFile();
            // The certificate sits under the cert directory chosen by operating system, in a
            // subdirectory named after the appid, as written by ApnsController.save.
            if (PlatformUtils.getOSName().equalsIgnoreCase("windows")) {
                pushCert = certUploadPath + appid + File.separator + apns.getPushFile();
            } else {
                pushCert = linuxCertUploadPath + appid + File.separator + apns.getPushFile();
            }
            String certPassword = DESUtil.decode(apns.getPassword(), "DES_KEY_PLACEHOLDER", false);
            // The expected checksum is appid followed by pushToken, DES-encoded with the decrypted
            // certificate password as the key; the comparison ignores letter case.
            String content = appid + pushToken;
            String encodeContent = DESUtil.encode(content, certPassword, false);
            log.debug("appid={},pushToken={},apnsJson={}", appid, pushToken, apnsBody);
            if (!encodeContent.equalsIgnoreCase(checksum)) {
                log.debug("encodeContent={},checksum={}", encodeContent, checksum);
                return CommonResult.error("Checksun verify fail!");
            }
            ApnsUtil.sendPush(pushCert, certPassword, pushToken, apnsBody);
        } catch (Exception e) {
            log.error(e.getMessage());
            return CommonResult.error(e.getMessage());
        }
        return CommonResult.success();
    }

}
