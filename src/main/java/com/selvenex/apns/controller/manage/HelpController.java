/*
 * Serves /help with the help/help_index view; as a SysBaseController, it receives the shared menu
 * and user model attributes.
 */
package com.selvenex.apns.controller.manage;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;

@Controller
public class HelpController extends SysBaseController {

    @GetMapping("/help")
    public String index() {
        return "help/help_index";
    }

}
