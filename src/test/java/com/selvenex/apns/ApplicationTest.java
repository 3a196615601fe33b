/*
 * Gives every integration test the full Spring context against the apns_test database, with
 * MockMvc and JdbcTemplate injected. Before each test it empties the tables, keeping only role 1.
 * Its helpers make accounts through the public sign-up, sign them in with the real login form and
 * match JSON answers. Subclasses chain these helpers, and each test must make its own accounts
 * because none survive between tests.
 */
package com.selvenex.apns;

import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestBuilders.formLogin;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.ResultMatcher;

/**
 * The whole program as it starts (Spring context, MockMvc, MariaDB's apns_test database, upload
 * folders under target/), with the tables emptied but for the seed rows before each test.
 */
@SpringBootTest(properties = {
        "spring.datasource.url=jdbc:mariadb://localhost:3306/apns_test",
        "file.save-path.temp=../test-upload/temp/",
        "file.save-path.cert=../test-upload/cert/",
        "file.save-path.linux_temp=../test-upload/temp/",
        "file.save-path.linux_cert=../test-upload/cert/"})
@AutoConfigureMockMvc
public abstract class ApplicationTest {

    // Drives the real filter chain, so security and CSRF checks apply as in production.
    @Autowired
    protected MockMvc mvc;

    // Used to set up and inspect rows directly, around the controllers.
    @Autowired
    protected JdbcTemplate jdbc;

    // Accounts are deleted before roles so that no account is left pointing at a removed role
    // through role_id.
    @BeforeEach
    void emptyTables() {
        jdbc.update("delete from sys_admin");
        // Role 1 is kept: tests sign up with roleId 1 and rely on it existing.
        jdbc.update("delete from sys_role where id <> 1");
        jdbc.update("delete from apns");
        jdbc.update("delete from email_token");
        jdbc.update("delete from action_log");
    }

    // Matches the code 0 that CommonResult's success factories always set.
    protected static ResultMatcher succeeded() {
        return jsonPath("$.code").value(0);
    }

    // Checks only the message, not the code, so refusals with any code match.
    protected static ResultMatcher refused(String msg) {
        return jsonPath("$.msg").value(msg);
    }

    // Role names must be unique within a test, because the id is read back by name.
    protected long addRole(String name, String rights) {
        jdbc.update("insert into sys_role (name, rights) values (?, ?)", name, rights);
        return idOf("sys_role", "name", name);
    }

    // The table and column are pasted into the SQL, so only fixed names from the tests go here;
    // the value is bound. queryForObject throws unless exactly one row matches.
    protected long idOf(String table, String column, String value) {
        return jdbc.queryForObject("select id from " + table + " where " + column + " = ?", Long.class, value);
    }

    /**
     * Makes an account with the public POST /login/save; its password is "pw-" + username.
     */
    protected ResultActions addAccount(String username, String email, long roleId) throws Exception {
        // Sent with no session and no CSRF token: sign-up is open to anyone.
        return mvc.perform(post("/login/save").param("username", username).param("password", "pw-" + username)
                .param("role", String.valueOf(roleId)).param("phone", "13800000000").param("email", email));
    }

    /**
     * Signs in with the sign-in form, which must succeed, and gives the signed-in session.
     */
    protected MockHttpSession signIn(String username, String password) throws Exception {
        // A refused sign-in redirects to /login?error and fails here. The session returned is the
        // one the later requests must carry.
        return (MockHttpSession) mvc.perform(formLogin().user(username).password(password))
                .andExpect(redirectedUrl("/")).andReturn().getRequest().getSession();
    }

    protected MockHttpSession signInNewAccount(String username, long roleId) throws Exception {
        addAccount(username, username + "@example.com", roleId).andExpect(succeeded());
        return signIn(username, "pw-" + username);
    }
}
