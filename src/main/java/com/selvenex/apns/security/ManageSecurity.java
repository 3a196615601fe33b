/*
 * Configures Spring Security for the admin site: which paths are open, which are exempt from CSRF,
 * form login at /login, and where the security context is stored. Login looks up the admin by
 * username, rejects unknown or disabled accounts, and checks the password with BCrypt, producing a
 * ManageLoginUser. The context is kept in the HTTP session under a dedicated key, and the two
 * static helpers read that same key to tell whether the request is logged in and who the user is.
 */
package com.selvenex.apns.security;

import com.selvenex.apns.common.CommonUtil;
import com.selvenex.apns.model.domain.SysAdmin;
import com.selvenex.apns.model.service.SysAdminService;
import com.selvenex.apns.model.service.SysMenuService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.security.SecurityProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.core.context.SecurityContextImpl;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.web.context.HttpSessionSecurityContextRepository;
import org.springframework.security.web.context.SecurityContextRepository;

/**
 * 后台管理员登录与权限认证
 */
@Configuration
@EnableGlobalMethodSecurity(prePostEnabled = true)// 全局鉴权
@Order(SecurityProperties.BASIC_AUTH_ORDER)
public class ManageSecurity extends WebSecurityConfigurerAdapter {


    /** SESSION值*/
    private static final String SYS_SESSION_CONTEXT_KEY = "MANAGE_LOGIN_USER.SPRING_SECURITY_CONTEXT";

    @Autowired
    private SysAdminService sysAdminService;

    @Autowired
    private SysMenuService sysMenuService;


    /**
     * Cache-Control and X-Frame-Options headers are turned off, so pages may be cached and framed.
     * Paths in the permitAll list need no login. CSRF is waived only for the api, login and upload
     * paths, so other POSTs must carry a token. Every other request must be authenticated.
     */
    @Override
    protected void configure(HttpSecurity http) throws Exception {
        // 取消CacheControl头内置
        http.headers().cacheControl().disable().frameOptions().disable();
        // 后台的POST需带CSRF token; 开放的接口不靠登录会话, 不需要
        http.csrf().ignoringAntMatchers("/apns_api/**", "/login/**", "/upload/**").and().authorizeRequests()
                .antMatchers("/js/**", "/file/**", "/help/**", "/apns_api/**", "/login/**", "/upload/**", "/images/**", "/MP_verify_PLACEHOLDER.txt", "/favicon.ico")
                .permitAll().anyRequest().authenticated().and().securityContext().securityContextRepository(securityContextRepository()).and()
                .formLogin().loginPage("/login").permitAll().and().logout().permitAll();
    }


    /**
     * SecurityContextRepository替换为Session
     * @return 使用自定义SESSION值的SecurityContextRepository
     */
    @Bean
    public SecurityContextRepository securityContextRepository() {
        HttpSessionSecurityContextRepository repo = new HttpSessionSecurityContextRepository();
        // The context is stored under this key instead of the default one, and isAuthenticated and
        // getCurrentSysLoginUser read the same constant. If the two disagree, the helpers see no
        // login.
        repo.setSpringSecurityContextKey(SYS_SESSION_CONTEXT_KEY);
        return repo;
    }


    /**
     * 查询用户信息
     * @return 用户信息查询服务
     */
    @Bean
    UserDetailsService sysLoginService() {
        return username -> {
            // 查询用户
            SysAdmin user = sysAdminService.findSysAdminByUsername(username);

            // Both checks throw BadCredentialsException, so the login fails the same way as with a
            // wrong password. A status of 0 marks the account as disabled.
            if (user == null) {
                throw new BadCredentialsException("用户名不存在");
            }
            if (user.getStatus() == 0) {
                throw new BadCredentialsException("该用户被禁用");
            }

            // The full menu list is loaded again on every login and held by the principal.
            return new ManageLoginUser(user, sysMenuService.findAllSysMenu());
        };
    }


    /**
     * Stored passwords must be BCrypt hashes, because the encoder compares the submitted password
     * against them.
     */
    @Override
    protected void configure(AuthenticationManagerBuilder auth) throws Exception {
        // 密码加密
        auth.userDetailsService(sysLoginService()).passwordEncoder(new BCryptPasswordEncoder());
    }


    /**
     * 判断用户是否已经登录
     * @return 是否已经登录
     */
    public static boolean isAuthenticated() {
        // getSession() creates a session when none exists. A missing attribute means the user is
        // not logged in.
        SecurityContextImpl securityContextImpl = (SecurityContextImpl) CommonUtil.getCurrentRequest().getSession().getAttribute(SYS_SESSION_CONTEXT_KEY);
        return securityContextImpl != null && securityContextImpl.getAuthentication().isAuthenticated();
    }


    /**
     * 获取管理后台当前登录用户
     * @return 当前登录用户，未登录时为null
     */
    public static ManageLoginUser getCurrentSysLoginUser() {
        SecurityContextImpl securityContextImpl = (SecurityContextImpl) CommonUtil.getCurrentRequest().getSession().getAttribute(SYS_SESSION_CONTEXT_KEY);

        // The cast holds because the principal is the ManageLoginUser built by sysLoginService.
        return securityContextImpl == null ? null : (ManageLoginUser) securityContextImpl.getAuthentication().getPrincipal();
    }


}
