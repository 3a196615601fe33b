/*
 * Back-office pages and actions, limited to holders of the apnsManage authority, for listing,
 * adding and removing APNs app records. Saving moves an uploaded certificate from the temp
 * directory into a per-appid folder under the cert directory, then stores the record. Deleting
 * removes those files and the folder before the record. Directory roots are picked by operating
 * system from four configured paths and joined by plain string concatenation, so each configured
 * path must end with a separator.
 */
package com.selvenex.apns.controller.manage;

import com.selvenex.apns.common.DESUtil;
import com.selvenex.apns.common.PlatformUtils;
import com.selvenex.apns.component.BackSupport;
import com.selvenex.apns.controller.api.CommonResult;
import com.selvenex.apns.model.domain.Apns;
import com.selvenex.apns.model.service.ApnsService;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.aspectj.util.FileUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/apns")
@PreAuthorize("hasAuthority('apnsManage')")
public class ApnsController extends SysBaseController {

    private static final Logger log = LoggerFactory.getLogger(ApnsController.class);

    @Autowired
    private ApnsService apnsService;

    @Value("${file.save-path.temp}")
    private String tempUploadPath;

    @Value("${file.save-path.cert}")
    private String certUploadPath;

    @Value("${file.save-path.linux_temp}")
    private String linuxTempUploadPath;

    @Value("${file.save-path.linux_cert}")
    private String linuxCertUploadPath;

    @GetMapping("list")
    @BackSupport
    public String index(@RequestParam(required = false, defaultValue = "0") int pageNumber, Model model) {
        Page<Apns> pages = apnsService.findApnsByPage(pageNumber);
        model.addAttribute("page", pages);
        return "apns/apns_index";
    }

    @GetMapping("edit")
    public String add(@RequestParam(required = false, defaultValue = "0") long id, Model model) {
        model.addAttribute("title", "Add");
        return "apns/apns_edit";
    }


    @PostMapping("save")
    @ResponseBody
    public CommonResult save(@RequestParam(required = false, defaultValue = "0") long userId, String appid, String pushFile, @RequestParam(required = false) String password, String username) {
        Apns apns = new Apns();
        // Both names become path components below, so anything that is not a single plain file
        // name is rejected before any lookup or file access.
        if (!isPlainFileName(appid) || !isPlainFileName(pushFile)) {
            return CommonResult.error("Invalid appid or cert file name!");
        }
        if (apnsService.findByAppId(appid) != null) {
            return CommonResult.error("This appid is exist!");
        }
        if (apnsService.findByPushFile(pushFile) != null) {
            return CommonResult.error("This cert file name is exist!");
        }
        apns.setAppId(appid);
        apns.setPushFile(pushFile);
        // The password is stored DES-encrypted; ApnsApiController decodes it with the same key to
        // check checksums and send pushes.
        apns.setPassword(DESUtil.encode(password, "DES_KEY_PLACEHOLDER", false));
        apns.setAddTime(new Date());
        apns.setUsername(username);
        String certPath = "";
        String tempPath = "";
        if (PlatformUtils.getOSName().equalsIgnoreCase("windows")) {
            certPath = certUploadPath;
            tempPath = tempUploadPath;
        } else {
            certPath = linuxCertUploadPath;
            tempPath = linuxTempUploadPath;
        }
        try {
            // mkdir creates only the last directory level, and because its result is ignored, an
            // existing folder is reused.
            File dir = new File(certPath + appid);
            dir.mkdir();
            FileUtil.copyFile(new File(tempPath + pushFile), new File(certPath + appid + File.separator + pushFile));
            // The temp file is removed only after the copy succeeds, and the record is stored only
            // once the certificate is in place.
            new File(tempPath + pushFile).delete();
        } catch (IOException | IllegalArgumentException e) {
            // No uploaded cert by that name, or the copy failed: the app is not saved
            e.printStackTrace();
            return CommonResult.error("Cert file save fail!");
        }
        apnsService.save(apns);
        return CommonResult.success();
    }

    @PostMapping("delete")
    @ResponseBody
    public CommonResult delete(long id) {
        Apns apns = apnsService.findOne(id);
        String certPath = "";
        String tempPath = "";
        if (PlatformUtils.getOSName().equalsIgnoreCase("windows")) {
            certPath = certUploadPath;
            tempPath = tempUploadPath;
        } else {
            certPath = linuxCertUploadPath;
            tempPath = linuxTempUploadPath;
        }
        // Files are removed before the record, and every delete result is ignored. File.delete on
        // the folder succeeds only if the folder is empty.
        new File(tempPath + apns.getPushFile()).delete();
        new File(certPath + apns.getAppId() + File.separator + apns.getPushFile()).delete();
        new File(certPath + apns.getAppId()).delete();
        apnsService.deleteById(id);
        return CommonResult.success();
    }

    /**
     * Accepts a name only if it is non-empty, is not "." or "..", has no forward or back slash,
     * and is its own last path element per File.getName. For example, "cert.p12" passes, while
     * "../cert.p12" and "a/b" fail.
     */
    private static boolean isPlainFileName(String name) {
        if (name == null || name.isEmpty() || ".".equals(name) || "..".equals(name)) {
            return false;
        }
        if (name.indexOf('/') >= 0 || name.indexOf('\\') >= 0) {
            return false;
        }
        return new File(name).getName().equals(name);
    }

}
