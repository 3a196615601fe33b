/*
 * Gives JSON controller answers one shape: a numeric code, a message and optional data. The
 * private constructor forces callers through the factories. Success always carries code 0 and
 * message "success", and errors carry no data. The tests match these fields through $.code and
 * $.msg.
 */
package com.selvenex.apns.controller.api;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * <h1>JSON 返回结果</h1> code 0 on success, with its message and the data if any.
 */
@Getter
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class CommonResult {

    /**
     * 0 means success. error(msg) uses -1, and other codes come from callers, for example 500 or
     * 211 on uploads.
     */
    private final int code;
    private final String msg;
    private final Object data;

    /**
     * Produces {code: 0, msg: "success", data: null}.
     */
    public static CommonResult success() {
        return successData(null);
    }

    public static CommonResult successData(Object data) {
        return new CommonResult(0, "success", data);
    }

    /**
     * -1 is the default code for a refusal that gives only a message.
     */
    public static CommonResult error(String msg) {
        return error(-1, msg);
    }

    /**
     * Data is always null on errors.
     */
    public static CommonResult error(int code, String msg) {
        return new CommonResult(code, msg, null);
    }
}
