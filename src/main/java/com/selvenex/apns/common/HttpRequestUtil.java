/*
 * Builds URLs and paths from the current or a given servlet request and fills the model for an
 * error view. The Weixin link helpers read the request bound to the current thread, so they work
 * only while a request is being handled. They build links from the scheme and server name alone,
 * dropping both port and context path.
 */
package com.selvenex.apns.common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.ui.Model;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * HttpRequest Common.
 *
 */
public class HttpRequestUtil {

    public static final String ISSUE_PICTURE_PATH = "/upload/issue/";

    private HttpRequestUtil() {}

    /**
     * Get the base server path from HttpServletRequest.
     *
     * @param request HttpServletRequest
     * @return The server base path.
     */
    public static String getBasePath(HttpServletRequest request) {
        String portString = "";
        int port = request.getServerPort();
        if (port != 80 && port != 443) {
            portString = ":" + port;
        }

        return request.getScheme() + "://" + request.getServerName() + portString + request.getContextPath();
    }

    public static String getCurrentRequestUri(HttpServletRequest request) {
        String requestUri = request.getRequestURI();
        // A blank query string adds nothing, so /a with query b=1 becomes /a?b=1 and /a with no
        // query stays /a.
        if (StringUtils.isNotBlank(request.getQueryString())) {
            requestUri += "?" + request.getQueryString();
        }
        return requestUri;
    }

    public static String getCurrentRequestUrl(HttpServletRequest request) throws UnsupportedEncodingException {
        String requestUrl = request.getRequestURL().toString();
        if (StringUtils.isNotBlank(request.getQueryString())) {
            requestUrl += "?" + request.getQueryString();
        }
        return URLEncoder.encode(requestUrl, StandardCharsets.UTF_8.toString());
    }

    public static HttpServletRequest getHttpServletRequest() {
        // Yields null when no request is bound, and the next line then throws.
        ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        return servletRequestAttributes.getRequest();
    }

    public static String getWeixinReportDetailUrl(int reportId) {
        HttpServletRequest httpServletRequest = getHttpServletRequest();
        return httpServletRequest.getScheme() + "://" + httpServletRequest.getServerName() + "/weixin/report/" + reportId;
    }

    public static String getWeixinIssueDetailUrl(int issueId) {
        HttpServletRequest httpServletRequest = getHttpServletRequest();
        return httpServletRequest.getScheme() + "://" + httpServletRequest.getServerName() + "/weixin/issue/" + issueId;
    }

    public static String getWeixinAuthRedirectLink() {
        HttpServletRequest httpServletRequest = getHttpServletRequest();
        return String.format("<a href='%s'>%s</a>",
                httpServletRequest.getScheme() + "://" + httpServletRequest.getServerName() + "/weixin/auth",
                "Click me!"
        );
    }

    public static String returnWeixinErrorPage(Model model, String title, String desc) {
        model.addAttribute("errorTitle", title);
        model.addAttribute("errorMsg", desc);
        // Returns the view name for the caller to render, after putting the title and message into
        // the model.
        return "/weixin/weixin_error";
    }

    public static String returnWeixinErrorPage(Model model, String desc) {
        // Uses the fixed title Error.
        return returnWeixinErrorPage(model, "Error", desc);
    }
}
