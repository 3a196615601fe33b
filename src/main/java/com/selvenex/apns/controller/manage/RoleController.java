/*
 * Manages roles for users holding the roleManage authority: listing, an add/edit form, saving a
 * name and rights string, and deletion. toEdit and edit share initRole, which loads the role for a
 * given id or falls back to a new one. This lets the same form and endpoint serve both adding and
 * updating. Changes are recorded through saveActionLog from the base controller.
 */
package com.selvenex.apns.controller.manage;

import com.selvenex.apns.controller.api.CommonResult;
import com.selvenex.apns.model.domain.SysMenu;
import com.selvenex.apns.model.domain.SysRole;
import com.selvenex.apns.model.service.SysMenuService;
import com.selvenex.apns.model.service.SysRoleService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 角色
 */
@Controller
@RequestMapping("/role")
@PreAuthorize("hasAuthority('roleManage')")
public class RoleController extends SysBaseController {

    @Autowired
    private SysRoleService sysRoleService;

    @Autowired
    private SysMenuService sysMenuService;

    /**
     * 角色列表
     */
    @GetMapping
    public String index(Model model) {
        List<SysRole> roleList = sysRoleService.findAllSysRoles();
        model.addAttribute("roleList", roleList);
        return "/role/role_index";
    }

    /**
     * 跳转到编辑页面
     */
    @GetMapping("toedit/{id}")
    public String toEdit(Model model, @PathVariable Integer id) {
        // Path id 0 gets the Add title; initRole returns a new role whenever the lookup yields
        // null.
        SysRole role = initRole(id);
        // Only level-0 menus are fetched for the form.
        List<SysMenu> sysMenus = sysMenuService.findByLevel(0);
        //所有的权限菜单信息
        model.addAttribute("menus", sysMenus);
        model.addAttribute("role", role);
        if (id != 0) {
            model.addAttribute("title", "Update");
        } else {
            model.addAttribute("title", "Add");
        }
        return "/role/role_edit";
    }

    /**
     * 编辑角色
     */
    @PostMapping("edit")
    @ResponseBody
    public CommonResult edit(Integer id, String name, String rights) {
        // The duplicate-name check runs only when id is absent, that is when adding; an update
        // saves whatever name is sent.
        if (null == id && null != sysRoleService.findSysRoleByName(name)) {
            return CommonResult.error("Role name is exist!");
        }
        SysRole role = initRole(id);
        role.setName(name);
        // rights is stored as the raw string submitted by the form.
        role.setRights(rights);
        sysRoleService.save(role);
        // The remark reads, for example, AddRole:editor or UpdateRole:editor, with no space
        // between the words.
        saveActionLog((null == id ? "Add" : "Update") + "Role:" + name);
        return CommonResult.success();
    }

    /**
     * Returns the stored role for id, or a new unsaved SysRole when id is null or no role is
     * found, so the result is never null.
     */
    private SysRole initRole(Integer id) {
        SysRole role = null;
        if (null != id) {
            role = sysRoleService.findOne(id);
        }
        if (null == role) {
            role = new SysRole();
        }
        return role;
    }

    /**
     * 删除角色
     */
    @PostMapping("delete")
    @ResponseBody
    public CommonResult delete(int id) {
        SysRole role = sysRoleService.findOne(id);
        if (null != role) {
            // A role still assigned to any user is refused and left in place.
            if (!role.getUsers().isEmpty()) {
                return CommonResult.error("Role is using, can't delete.");
            }
            sysRoleService.delete(role);
        }
        // The log entry and success result are also produced when no role has that id.
        saveActionLog("Delete role:" + id);

        return CommonResult.success();
    }
}
