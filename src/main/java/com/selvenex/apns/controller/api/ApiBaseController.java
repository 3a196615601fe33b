/*
 * Gives API controllers the current account name, taken as the string form of the Spring Security
 * principal.
 */
package com.selvenex.apns.controller.api;

import org.springframework.security.core.context.SecurityContextHolder;

public class ApiBaseController {

    protected String getCurrentAccount() {
        return SecurityContextHolder.getContext().getAuthentication().getPrincipal().toString();
    }

}
