/*
 * Advice scoped to SysBaseController subclasses, declaring no handler methods.
 */
package com.selvenex.apns.controller.manage;

import org.springframework.web.bind.annotation.ControllerAdvice;

@ControllerAdvice(assignableTypes = SysBaseController.class)
public class DefaultExceptionHandler {
}
