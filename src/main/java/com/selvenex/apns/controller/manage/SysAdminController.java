/*
 * Account management for holders of the userManage authority: a paged list, an add/edit form,
 * saving with duplicate checks, toggling a status flag and deleting. One save endpoint handles
 * both cases, keyed on userId being 0 for a new account or an existing id for an edit. Passwords
 * are BCrypt-hashed and replaced only when a non-blank one is sent.
 */
package com.selvenex.apns.controller.manage;

import com.selvenex.apns.component.BackSupport;
import com.selvenex.apns.controller.api.CommonResult;
import com.selvenex.apns.model.domain.SysAdmin;
import com.selvenex.apns.model.domain.SysRole;
import com.selvenex.apns.model.service.SysAdminService;
import com.selvenex.apns.model.service.SysRoleService;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.security.access.prepost.PreAuthorize;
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
@RequestMapping("/admin")
@PreAuthorize("hasAuthority('userManage')")
public class SysAdminController extends SysBaseController {
    private static final Logger log = LoggerFactory.getLogger(SysAdminController.class);

    @Autowired
    private SysAdminService sysAdminService;

    @Autowired
    private SysRoleService sysRoleService;

    /**
     * 账号列表
     */
    @GetMapping("list")
    @BackSupport
    public String index(@RequestParam(required = false, defaultValue = "0") int pageNumber, Model model) {
        // The current admin entity is loaded and handed to the paging query together with the page
        // number (default 0).
        SysAdmin sysAdmin = sysAdminService.findOne(getCurrentSysLoginUser().getId());
        Page<SysAdmin> pages = sysAdminService.findSysAdminByPage(pageNumber, sysAdmin);
        model.addAttribute("page", pages);
        return "admin/admin_index";
    }

    /**
     * 添加和修改管理员页面
     *
     * @param id    管理员id
     */
    @GetMapping("edit")
    public String add(@RequestParam(required = false, defaultValue = "0") long id, Model model) {
        SysAdmin sysAdmin = null;
        // id 0, the default, leaves user null, so the form renders empty with the Add title.
        if (id != 0) {
            sysAdmin = sysAdminService.findOne(id);
        }
        List<SysRole> roleList = sysRoleService.findAllSysRoles();
        model.addAttribute("roleList", roleList);
        model.addAttribute("user", sysAdmin);
        if (id != 0) {
            model.addAttribute("title", "Update");
        } else {
            model.addAttribute("title", "Add");
        }
        return "admin/admin_edit";
    }

    @PostMapping("save")
    @ResponseBody
    public CommonResult save(@RequestParam(required = false, defaultValue = "0") long userId, String username,
                             @RequestParam(required = false) String password, @RequestParam("role") int roleId,
                             String phone, String email) {
        // userId 0 adds an account, another edits that account
        SysAdmin sysAdmin = userId == 0 ? new SysAdmin() : sysAdminService.findOne(userId);
        // A match on the edited account itself is allowed: editing id 7 while resending its own
        // username finds id 7, which equals userId, so the check passes; for a new account userId
        // is 0, so a match with any nonzero id is rejected.
        SysAdmin sameUsername = sysAdminService.findSysAdminByUsername(username);
        if (null != sameUsername && sameUsername.getId() != userId) {
            return CommonResult.error("This account already exist!");
        }
        // The email check follows the same self-exclusion rule.
        SysAdmin sameEmail = sysAdminService.findSysAdminByEmail(email);
        if (null != sameEmail && sameEmail.getId() != userId) {
            return CommonResult.error("This email already exist!");
        }
        sysAdmin.setUsername(username);
        PasswordEncoder encoder = new BCryptPasswordEncoder();
        // A blank password keeps the current hash when editing.
        if (StringUtils.isNoneBlank(password)) {
            sysAdmin.setPassword(encoder.encode(password.trim()));
        }
        sysAdmin.setRole(sysRoleService.findOne(roleId));
        sysAdmin.setEmail(email);
        sysAdmin.setPhone(phone);
        sysAdminService.save(sysAdmin);
        return CommonResult.success();
    }


    /**
     * 禁用/解禁修改管理员
     *
     * @param id    管理员id
     */
    @PostMapping("lock")
    @ResponseBody
    public CommonResult lock(long id) {
        // Id 0 is rejected with code 250 before any lookup.
        if (id == 0) {
            return CommonResult.error(250, "Parameter error");
        }
        SysAdmin sysAdmin = sysAdminService.findOne(id);
        if (null == sysAdmin) {
            return CommonResult.error("Account not exist");
        }
        // Status 1 becomes 0 and any other value becomes 1, so repeated calls flip between the
        // two.
        if (sysAdmin.getStatus() == 1) {
            sysAdmin.setStatus(0);
        } else {
            sysAdmin.setStatus(1);
        }
        sysAdminService.save(sysAdmin);
        return CommonResult.success();
    }

    @PostMapping("delete")
    @ResponseBody
    public CommonResult delete( long id) {
        // Id 0 is rejected; any other id is passed straight to deleteById without an existence
        // check here.
        if (id == 0) {
            return CommonResult.error(250, "Parameter error");
        }
        System.out.println("delete id="+id);
        sysAdminService.deleteById(id);
        return CommonResult.success();
    }

}
