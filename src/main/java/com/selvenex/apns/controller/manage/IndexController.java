/*
 * Serves the root path with the home/home_index view; as a SysBaseController, it receives the
 * shared menu and user model attributes.
 */
package com.selvenex.apns.controller.manage;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;

@Controller
public class IndexController extends SysBaseController {

    @GetMapping("/")
    public String index() {
        return "home/home_index";
    }

}
