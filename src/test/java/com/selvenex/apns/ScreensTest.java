/*
 * Checks the console pages through MockMvc. An anonymous visitor is sent to sign-in. A session
 * whose role holds only apnsManage sees the APNs link but no admin link, and the admin and role
 * pages refuse it. A session created with role id 1 opens each listed view.
 */
package com.selvenex.apns;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrlPattern;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * The console's pages: the sign-in page, the menu by role, and every view.
 */
class ScreensTest extends ApplicationTest {

    @Test
    void pagesShowTheUsersMenuAndRefuseAMissingAuthority() throws Exception {
        mvc.perform(get("/")).andExpect(redirectedUrlPattern("**/login"));
        mvc.perform(get("/login")).andExpect(content().string(containsString("<form method=\"post\" action=\"/login\">")));
        MockHttpSession session = signInNewAccount("ann", addRole("apps", "apnsManage"));
        // Both pages carry the menu, so each is checked for the link that must show and the one
        // that must not.
        for (String uri : List.of("/", "/help")) {
            mvc.perform(get(uri).session(session)).andExpect(status().isOk())
                    .andExpect(content().string(containsString("<a href=\"/apns/list\">APNs</a>")))
                    .andExpect(content().string(not(containsString("/admin/list"))));
        }
        // Hiding the menu link is not enough: requesting these URLs directly must also answer 403.
        mvc.perform(get("/admin/list").session(session)).andExpect(status().isForbidden());
        mvc.perform(get("/role").session(session)).andExpect(status().isForbidden());
    }

    @Test
    void everyViewRendersForTheSuperRole() throws Exception {
        MockHttpSession session = signInNewAccount("ann", 1);
        // ann's own id is looked up so the admin edit page opens an existing record.
        String ann = String.valueOf(idOf("sys_admin", "username", "ann"));
        for (String uri : List.of("/apns/list", "/apns/edit", "/admin/list", "/admin/edit?id=" + ann, "/role",
                "/role/toedit/1", "/role/toedit/0", "/password", "/login/password", "/login/password?token=t&account=ann")) {
            mvc.perform(get(uri).session(session)).andExpect(status().isOk());
        }
    }
}
