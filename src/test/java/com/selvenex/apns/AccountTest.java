/*
 * Runs the account flows end to end through MockMvc against the real database, with the tables
 * emptied by the base class before each test. Accounts come from the public sign-up, so every
 * password is "pw-" plus the username. Role 1 is the seeded role with the full account list. Admin
 * actions post with csrf() on the session returned by a successful sign-in. Checks read JSON codes
 * and messages, redirects after the sign-in form, and rows through JdbcTemplate.
 */
package com.selvenex.apns;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestBuilders.formLogin;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.selvenex.apns.model.domain.SysAdmin;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.data.domain.Page;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.ResultActions;

/**
 * Sign-in, sign-up, the password change and the accounts pages.
 */
class AccountTest extends ApplicationTest {

    /**
     * Each check runs the real sign-in form: a success redirects to "/", and a refusal redirects
     * to "/login?error".
     */
    @Test
    void signInRefusesAWrongPasswordAndALockedAccount() throws Exception {
        addAccount("ann", "ann@example.com", 1).andExpect(succeeded());
        // Proves the account works before the two refusals, so those fail only because of the
        // wrong password or the lock.
        signIn("ann", "pw-ann");
        mvc.perform(formLogin().user("ann").password("wrong")).andExpect(redirectedUrl("/login?error"));
        // Status is set to 0 straight in the table, bypassing the console, so only the sign-in
        // check itself is tested.
        jdbc.update("update sys_admin set status = 0 where username = ?", "ann");
        mvc.perform(formLogin().user("ann").password("pw-ann")).andExpect(redirectedUrl("/login?error"));
    }

    @Test
    void signUpRefusesATakenUsernameOrEmail() throws Exception {
        // The first sign-up succeeds. The next two reuse its username or its email and must each
        // be refused.
        addAccount("ann", "ann@example.com", 1).andExpect(succeeded());
        addAccount("ann", "other@example.com", 1).andExpect(refused("This account already exist!"));
        addAccount("bob", "ann@example.com", 1).andExpect(refused("This email already exist!"));
        // Only ann's row exists, so neither refused sign-up wrote anything.
        assertEquals(1, jdbc.queryForObject("select count(*) from sys_admin", Integer.class));
    }

    @Test
    void passwordChangeNeedsTheOldPasswordAndIsLogged() throws Exception {
        // The password change needs a signed-in session, and its form also needs the CSRF token.
        MockHttpSession session = signInNewAccount("ann", 1);
        // A wrong old password must be refused without changing anything.
        mvc.perform(post("/password/save").session(session).with(csrf()).param("oldPassword", "wrong").param("newPassword", "new-pw"))
                .andExpect(refused("wrong old password！"));
        mvc.perform(post("/password/save").session(session).with(csrf()).param("oldPassword", "pw-ann").param("newPassword", "new-pw"))
                .andExpect(succeeded());
        // The new password now signs in; signIn fails the test otherwise.
        signIn("ann", "new-pw");
        // Exactly one log row for ann, so the refused attempt logged nothing.
        assertEquals(List.of("change password success"),
                jdbc.queryForList("select remark from action_log where user_name = ?", String.class, "ann"));
    }

    @Test
    void theSuperRoleListsAllAccountsAndAnotherRoleOnlyItself() throws Exception {
        // A second role whose rights hold only userManage, so it is not the seeded role 1.
        long managers = addRole("managers", "userManage");
        MockHttpSession admin = signInNewAccount("ann", 1);
        MockHttpSession manager = signInNewAccount("bob", managers);
        addAccount("cat", "cat@example.com", managers).andExpect(succeeded());
        // Role 1 sees every account, newest first: cat was added last and ann first.
        assertEquals(List.of("cat", "bob", "ann"), listedAccounts(admin));
        // The other role lists only its own account, not cat, even though cat holds the same role.
        assertEquals(List.of("bob"), listedAccounts(manager));
    }

    @Test
    void accountsAreAddedEditedLockedAndDeleted() throws Exception {
        MockHttpSession admin = signInNewAccount("ann", 1);
        // userId "0" means add; both the taken name and the taken email are refused.
        saveAccount(admin, "0", "ann", "new@example.com").andExpect(refused("This account already exist!"));
        saveAccount(admin, "0", "bob", "ann@example.com").andExpect(refused("This email already exist!"));
        saveAccount(admin, "0", "bob", "bob@example.com").andExpect(succeeded());
        // The added account signs in with the password given in the form.
        signIn("bob", "pw-bob");
        // Editing needs the row's real id, sent as text in the userId field.
        String bob = String.valueOf(idOf("sys_admin", "username", "bob"));
        // The password field is blank, so bob keeps pw-bob while only the email changes.
        saveAccount(admin, bob, "bob", "bob@example.org").andExpect(succeeded());
        // Renaming bob to an existing name is refused, and the email check below shows the row is
        // unchanged.
        saveAccount(admin, bob, "ann", "bob@example.org").andExpect(refused("This account already exist!"));
        assertEquals(List.of("bob@example.org"), jdbc.queryForList("select email from sys_admin where username = ?", String.class, "bob"));

        // A form posted from another site carries the session but not the page's token
        mvc.perform(post("/admin/lock").session(admin).param("id", bob)).andExpect(status().isForbidden());
        // The same post with the CSRF token is accepted and locks bob.
        mvc.perform(post("/admin/lock").session(admin).with(csrf()).param("id", bob)).andExpect(succeeded());
        // The locked account can no longer sign in.
        mvc.perform(formLogin().user("bob").password("pw-bob")).andExpect(redirectedUrl("/login?error"));
        // Locking again unlocks: the same call toggles the status, as the successful sign-in next
        // shows.
        mvc.perform(post("/admin/lock").session(admin).with(csrf()).param("id", bob)).andExpect(succeeded());
        signIn("bob", "pw-bob");

        // Deletion removes bob, so only ann is left in the list.
        mvc.perform(post("/admin/delete").session(admin).with(csrf()).param("id", bob)).andExpect(succeeded());
        assertEquals(List.of("ann"), listedAccounts(admin));
    }

    /**
     * Adds an account (userId 0) or edits one, with a blank password that keeps the old one.
     */
    private ResultActions saveAccount(MockHttpSession session, String userId, String username, String email) throws Exception {
        // Role 1 and a fixed phone are sent for every save; only the id, name, email and (for
        // adds) the password vary.
        return mvc.perform(post("/admin/save").session(session).with(csrf()).param("userId", userId).param("username", username)
                .param("password", userId.equals("0") ? "pw-" + username : "").param("role", "1").param("phone", "13800000000")
                .param("email", email));
    }

    @SuppressWarnings("unchecked")
    private List<String> listedAccounts(MockHttpSession session) throws Exception {
        // The list page puts a Spring Data Page under the model key "page". The cast is unchecked,
        // which is why the warning is suppressed.
        Page<SysAdmin> page = (Page<SysAdmin>) mvc.perform(get("/admin/list").session(session))
                .andReturn().getModelAndView().getModel().get("page");
        return page.getContent().stream().map(SysAdmin::getUsername).collect(Collectors.toList());
    }
}
