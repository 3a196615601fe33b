/*
 * Static helpers for servlet requests and simple value checks. They find the client's IP address,
 * tell whether a request came from XMLHttpRequest, and reach the request bound to the current
 * thread through Spring's RequestContextHolder. They also test strings against phone and password
 * patterns and turn second-based times into Dates.
 */
package com.selvenex.apns.common;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.springframework.util.StringUtils;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.context.request.WebRequest;

public class CommonUtil {
    private CommonUtil() {}

    public static final String LOCAL_IP = "127.0.0.1";

    public static final String X_REQUESTED_WITH_HEADER_NAME = "X-Requested-With";
    public static final String XML_HTTP_REQUEST_HEADER_VALUE = "XMLHttpRequest";

    /**
     * Used with matches(), so the whole string must be 11 digits starting with 1. For example,
     * 12345678901 passes and 1234567890 does not.
     */
    private static final Pattern MOBILE_PATTERN = Pattern.compile("1[0-9]\\d{9}");

    /**
     * Allows only letters, digits and underscore, and also accepts the empty string.
     */
    private static final Pattern PASSWORD_PATTERN= Pattern.compile("^\\w*$");

    public static String getClientIp(HttpServletRequest request) {
        String ipAddress = getRequestIpAddress(request);

        // An address starting with 0 is reported as the local IP address.
        if (ipAddress.startsWith("0")) {
            return LOCAL_IP;
        }

        return ipAddress;
    }

    private static String getRequestIpAddress(HttpServletRequest request) {
        // A header that is null, empty or only whitespace falls back to the socket's remote
        // address. Otherwise the first comma-separated entry is returned untrimmed, so "a, b"
        // yields "a".
        if(StringUtils.hasText(request.getHeader("x-forwarded-for"))) {
            String xff=request.getHeader("x-forwarded-for");
            if(xff.contains(",")) {
                return xff.substring(0, xff.indexOf(','));
            } else  {
                return xff;
            }
        } else {
            return request.getRemoteAddr();
        }
    }

    public static HttpServletRequest getCurrentRequest() {
        // Throws IllegalStateException when no request is bound to this thread, unlike
        // getRequestAttributes, which returns null.
        RequestAttributes ra = RequestContextHolder.currentRequestAttributes();
        if (!(ra instanceof ServletRequestAttributes)) {
            throw new IllegalStateException("Current request is not a servlet request");
        }
        return ((ServletRequestAttributes)ra).getRequest();
    }

    /**
     * check current request is ajax request or not
     *
     * @return true if request is ajax, else false.
     */
    public static boolean isAjax() {
        return isAjax(getCurrentRequest());
    }

    /**
     * check request is ajax request or not
     *
     * @param request the request
     * @return true if request is ajax, else false.
     */
    public static boolean isAjax(HttpServletRequest request) {
        return XML_HTTP_REQUEST_HEADER_VALUE.equals(request.getHeader(X_REQUESTED_WITH_HEADER_NAME));
    }

    public static boolean isAjax(WebRequest request) {
        return XML_HTTP_REQUEST_HEADER_VALUE.equals(request.getHeader(X_REQUESTED_WITH_HEADER_NAME));
    }

    public static boolean isMobile(String string) {
        Matcher matcher = MOBILE_PATTERN.matcher(string);
        return matcher.matches();
    }
    /**
     * Takes seconds since the epoch and multiplies by 1000, so 1 becomes a Date 1000 ms after the
     * epoch. Values above about 9.2e15 seconds overflow the multiplication.
     */
    public static Date fromUnixLongToDate(long time) {
        time = fromServerTimeToTimeStamp(time);
        return new Date(time);
    }
    public static long fromServerTimeToTimeStamp(long serverTime) {
        return serverTime * 1000;
    }
    public static String getClientIp() {
        // Repeats the header logic of getRequestIpAddress but without the mapping of 0-prefixed
        // addresses. It requires a servlet request bound to the current thread.
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        HttpServletRequest request = ((ServletRequestAttributes) attributes).getRequest();
        String head = request.getHeader("x-forwarded-for");
        if (StringUtils.hasText(head)) {
            if (head.contains(",")) {
                return head.substring(0, head.indexOf(','));
            } else {
                return head;
            }
        } else {
            return request.getRemoteAddr();
        }
    }


    public static boolean isUsePassword(String string) {
        Matcher matcher = PASSWORD_PATTERN.matcher(string);
        return matcher.matches();
    }



}
