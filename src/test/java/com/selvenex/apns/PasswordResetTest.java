package com.selvenex.apns;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.selvenex.apns.model.domain.EmailToken;
import com.selvenex.apns.model.service.EmailTokenService;
import com.selvenex.apns.task.ScheduleTask;

import java.util.Date;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The forgotten password: the reset token, the new password, and the removal of old tokens.
 */
class PasswordResetTest extends ApplicationTest {

    @Autowired
    private EmailTokenService emailTokenService;

    @Autowired
    private ScheduleTask scheduleTask;

    @Test
    void theMailedTokenSetsANewPassword() throws Exception {
        addAccount("ann", "ann@example.com", 1).andExpect(succeeded());
        mvc.perform(post("/login/email").param("email", "nobody@example.com")).andExpect(refused("This email not exist!"));
        mvc.perform(post("/login/email").param("email", "ann@example.com")).andExpect(succeeded());
        String token = jdbc.queryForObject("select token from email_token", String.class);

        mvc.perform(post("/login/changepassword").param("username", "ann").param("password", "new-pw").param("token", "unknown"))
                .andExpect(refused("This token invalid!"));
        mvc.perform(post("/login/changepassword").param("username", "ann").param("password", "new-pw").param("token", token))
                .andExpect(succeeded());
        signIn("ann", "new-pw");
    }

    @Test
    void theTaskRemovesTokensOlderThanFifteenMinutes() throws Exception {
        addToken("old", 20);
        addToken("new", 5);
        scheduleTask.configureTasks();
        assertNull(emailTokenService.findByToken("old"));
        assertNotNull(emailTokenService.findByToken("new"));
    }

    private void addToken(String token, int minutesAgo) {
        EmailToken emailToken = new EmailToken();
        emailToken.setToken(token);
        emailToken.setAddTime(new Date(System.currentTimeMillis() - minutesAgo * 60_000L));
        emailTokenService.save(emailToken);
    }
}
