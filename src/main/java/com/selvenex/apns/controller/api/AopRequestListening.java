/*
 * Wraps every method of classes in the controller.api package, logging the caller, method and
 * arguments before and after each call. Any Exception is turned into an error CommonResult with
 * code -3 instead of being propagated. The caller name is the subject of the JWT carried in the
 * request's Authorization header.
 */
package com.selvenex.apns.controller.api;

import io.jsonwebtoken.Jwts;

import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * <h1>Aop请求监听和异常统一处理</h1>
 */
@Aspect
@Component
public class AopRequestListening {

    private static final Logger log = LoggerFactory.getLogger(AopRequestListening.class);

    @Pointcut("execution(* com.selvenex.apns.controller.api.*.*(..))")
    public void restLog() {

    }

    @Around(value = "restLog()")
    public Object doConcurrentOperation(ProceedingJoinPoint pjp) throws Throwable {
        String method = pjp.getSignature().getDeclaringTypeName() + "." + pjp.getSignature().getName();
        List<Object> arg = Arrays.asList(pjp.getArgs());
        String user = getUserNameFromJWT();
        // Methods whose qualified name contains "upload", in any letter case, skip the start and
        // end logs, but their failures are still logged.
        boolean isNotUploadRequest = !method.toLowerCase().contains("upload");
        try {
            if (isNotUploadRequest) {
                log.info("{}: {} request start, arg {}", user, method, arg);
            }
            Object result = pjp.proceed();
            if (isNotUploadRequest) {
                log.info("{}: {} request end, arg {}, result: {}", user, method, arg, result);
            }
            return result;
        } catch (Exception e) {
            log.error("{}: {} request error, arg {}, error :", user, method, arg, e);
            return CommonResult.error(-3, "服务器繁忙，请稍后再试");
        }
    }

    /**
     * Returns the JWT subject, or an empty string when no token is left after removing "Bearer ".
     * Returns "unlogin" when anything fails, for example when a missing Authorization header makes
     * replace throw, or when the token does not parse or verify.
     */
    private String getUserNameFromJWT() {
        RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
        ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) requestAttributes;
        String user = "";
        try {
            HttpServletRequest request = servletRequestAttributes.getRequest();
            String authorization = request.getHeader("Authorization");
            String token = authorization.replace("Bearer ", "");
            // A header of "Bearer null" leaves "null" and a bare "Bearer" leaves "Bearer"; both
            // count as no token and keep the name empty.
            if (!"null".equals(token) && !"Bearer".equals(token)) {
                if (StringUtils.hasText(token)) {
                    user = Jwts.parser()
                            .setSigningKey("JWT_SECRET_PLACEHOLDER")
                            .parseClaimsJws(authorization.replace("Bearer ", ""))
                            .getBody()
                            .getSubject();
                }
            }
            return user;
        } catch (Exception ex) {
            return "unlogin";
        }

    }
}
