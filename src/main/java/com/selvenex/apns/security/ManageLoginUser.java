/*
 * Builds the logged-in admin principal for Spring Security from an admin record and the full menu
 * list. The constructor copies the identity fields, turns the role's rights string into granted
 * authorities, and then works out whether each top-level menu is shown by testing menu authorities
 * against that list. hasRights and isShowMenu are the lookups used after login. The account-status
 * methods all return true, so disabled accounts have to be rejected before this object is built.
 */
package com.selvenex.apns.security;

import com.selvenex.apns.model.domain.SysAdmin;
import com.selvenex.apns.model.domain.SysMenu;
import com.selvenex.apns.model.domain.SysRole;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Data;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * 管理后台登录用户
 */
@Data
public class ManageLoginUser implements UserDetails {

    private static final long serialVersionUID = 1L;

    /**id*/
    private long id;

    /**用户名*/
    private String username;

    /**密码*/
    private String password;

    /**权限列表*/
    private List<GrantedAuthority> authList;

    /**所有菜单*/
    private List<SysMenu> sysMenus;

    /**角色*/
    private SysRole sysRole;

    /**一级菜单显示*/
    private Map<Long, Boolean> levelOneMenuShowMap;


    /**
     * 构造
     * @param sysAdmin 管理员
     * @param sysMenuList 所有菜单
     */
    ManageLoginUser(SysAdmin sysAdmin, List<SysMenu> sysMenuList) {
        this.id = sysAdmin.getId();
        this.username = sysAdmin.getUsername();
        this.password = sysAdmin.getPassword();
        this.sysRole = sysAdmin.getRole();
        this.sysMenus = sysMenuList;

        // A role whose rights equal ALL_MENU, in any letter case, gets the authority of every menu
        // that has non-blank authority text. Otherwise rights are a comma list, so "menu:a,menu:b"
        // gives two authorities; the split pieces are not trimmed.
        String[] authArray;
        if ("ALL_MENU".equalsIgnoreCase(sysAdmin.getRole().getRights())) {
            List<String> authStringList = new ArrayList<>();
            sysMenuList.stream().filter(sysMenu -> StringUtils.hasText(sysMenu.getAuthority())).forEach(sysMenu -> {
                authStringList.add(sysMenu.getAuthority());
            });
            authArray = authStringList.toArray(new String[0]);
        } else {
            authArray = sysAdmin.getRole().getRights().split(",");
        }
        this.authList = AuthorityUtils.createAuthorityList(authArray);
        // Must run after authList is set, because createMenuShow checks each menu through
        // hasRights.
        this.levelOneMenuShowMap = createMenuShow(sysMenuList);
    }


    /**
     * 是否有权限
     * @param right 权限
     * @return 是否有权限
     */
    public boolean hasRights(String right) {
        // Compares exactly and case-sensitively against the authorities built in the constructor,
        // so a null right never matches.
        for (GrantedAuthority auth : this.getAuthorities()) {
            if (auth.getAuthority().equals(right)) {
                return true;
            }
        }

        return false;
    }


    /**
     * 判断菜单是否显示
     * @param id 菜单id
     * @return 是否显示
     */
    public boolean isShowMenu(Long id) {
        // Only the ids of level-0 menus are keys in this map.
        return this.levelOneMenuShowMap.get(id);
    }


    /**
     * 创建一级菜单显示
     * @param sysMenuList 所有菜单
     * @return 一级菜单id与是否显示
     */
    public Map<Long, Boolean> createMenuShow(List<SysMenu> sysMenuList) {
        // Only level-0 menus are kept. A menu with children is shown when any child's authority is
        // held. A childless menu is shown when its own authority is held or its id is 1. The
        // result is also written into each menu object, so the shared menu list is changed. Two
        // level-0 menus with the same id make toMap throw IllegalStateException.
        return sysMenuList.stream().filter(sysMenu -> sysMenu.getLevel() == 0).map(sysMenu -> {
            // 一级菜单权限
            boolean isHasChildrenInAuthList = false;
            if (!CollectionUtils.isEmpty(sysMenu.getChildMenus())) {
                // 判断是否有子菜单权限
                isHasChildrenInAuthList = sysMenu.getChildMenus().stream().anyMatch(match -> hasRights(match.getAuthority()));
            } else {
                // 一级菜单是否显示
                isHasChildrenInAuthList = (sysMenu.getId() == 1 || hasRights(sysMenu.getAuthority()));
            }
            sysMenu.setHasChildrenInAuthList(isHasChildrenInAuthList);
            return sysMenu;
        }).collect(Collectors.toMap(SysMenu::getId, SysMenu::isHasChildrenInAuthList));
    }


    @Override
    public Collection<? extends GrantedAuthority> getAuthorities() {
        return this.authList;
    }

    @Override
    public String getPassword() {
        return this.password;
    }

    @Override
    public String getUsername() {
        return this.username;
    }

    @Override
    public boolean isAccountNonExpired() {
        return true;
    }

    @Override
    public boolean isAccountNonLocked() {
        return true;
    }

    @Override
    public boolean isCredentialsNonExpired() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
