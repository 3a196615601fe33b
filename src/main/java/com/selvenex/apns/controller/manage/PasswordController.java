/*
 * Lets the logged-in admin change their own password. index returns the edit view. save verifies
 * the old password against the stored BCrypt hash, stores a hash of the new one and records an
 * action log entry.
 */
package com.selvenex.apns.controller.manage;

import com.selvenex.apns.controller.api.CommonResult;
import com.selvenex.apns.model.domain.SysAdmin;
import com.selvenex.apns.model.service.SysAdminService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/password")
public class PasswordController extends SysBaseController {
    @Autowired
    private SysAdminService sysAdminService;

    /**
     * 修改密码页面
     */
    @GetMapping
    public String index(Model model) {
        return "/password/password_edit";
    }

    @PostMapping("save")
    @ResponseBody
    public CommonResult save(@RequestParam("newPassword") String newPassword, @RequestParam("oldPassword") String oldPassword) {
        // The account is reloaded by the session user's id, so the check and the save work on the
        // persisted entity.
        SysAdmin sysAdmin = sysAdminService.findOne(getCurrentSysLoginUser().getId());
        PasswordEncoder encoder = new BCryptPasswordEncoder();
        // BCrypt matching rehashes the raw old password with the salt kept in the stored hash; a
        // mismatch returns an error and changes nothing.
        if (!encoder.matches(oldPassword, sysAdmin.getPassword())) {
            return CommonResult.error("wrong old password！");
        }
        // The new password is hashed as given, without the trimming the reset path applies.
        sysAdmin.setPassword(encoder.encode(newPassword));
        sysAdminService.save(sysAdmin);
        // The log entry is written only after the save.
        saveActionLog("change password success");
        return CommonResult.success();
    }
}
