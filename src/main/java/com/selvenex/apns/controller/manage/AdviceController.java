/*
 * Adds the menu entry matching the request, and the logged-in back-office user, to the model of
 * every SysBaseController handler.
 */
package com.selvenex.apns.controller.manage;

import com.selvenex.apns.model.domain.SysMenu;
import com.selvenex.apns.model.service.SysMenuService;
import com.selvenex.apns.security.ManageLoginUser;
import com.selvenex.apns.security.ManageSecurity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@ControllerAdvice(assignableTypes = SysBaseController.class)
public class AdviceController {

    private static final Logger log = LoggerFactory.getLogger(AdviceController.class);

    @Autowired
    private SysMenuService sysMenuService;

    /**
     * Static and shared across requests, this maps a user id to the id of the last menu that
     * matched one of that user's requests, and is used when nothing matches.
     */
    private static Map<Long, Long> lastMenuIds = new ConcurrentHashMap<Long, Long>();

    //根据访问URI产生菜单(访问方法 ${sysRequestMenu.xxxx(例如:enName)})
    @ModelAttribute("sysRequestMenu")
    public SysMenu injectSysMenu() {
        if (ManageSecurity.isAuthenticated()) {
            RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
            HttpServletRequest request = ((ServletRequestAttributes) attributes).getRequest();
            Assert.notNull(ManageSecurity.getCurrentSysLoginUser(), "用户授权失败");
            Long id = ManageSecurity.getCurrentSysLoginUser().getId();
            String requestUri = StringUtils.hasText(request.getRequestURI()) ? request.getRequestURI() : "/index";
            SysMenu sysMenu = sysMenuService.findByUri(requestUri);
            // Falls back to the first path segment, so "/apns/edit" becomes "/apns". For a request
            // to "/", the split yields no elements, so indexing throws, the error is only logged,
            // and the menu stays null.
            if (sysMenu == null) {
                try {
                    String uri = "/" + request.getRequestURI().split("/")[1];
                    sysMenu = sysMenuService.findByUri(uri);
                } catch (Exception e) {
                    log.error("生成菜单数据错误", e);
                }
            }
            // If there is still no match, menu 1 is used unless this user has a remembered menu; a
            // successful match instead updates the remembered id.
            if (sysMenu == null) {
                sysMenu = sysMenuService.findOne(1L);
                if (lastMenuIds.get(id) != null) {
                    sysMenu = sysMenuService.findOne(lastMenuIds.get(id));
                }
            } else {
                lastMenuIds.put(id, sysMenu.getId());
            }
            return sysMenu;
        } else {
            return null;
        }
    }

    //当前登录的后台用户
    @ModelAttribute("sysUser")
    public ManageLoginUser injectSysUser() {
        return ManageSecurity.getCurrentSysLoginUser();
    }

}
