/*
 * Runs the forgotten-password flow against a GreenMail SMTPS server that catches the reset mail.
 * It reads the token from the mailed link, then uses it once to set a new password. It also runs
 * the scheduled cleanup and checks that it removes only old tokens. The mail server is shared by
 * all tests here and started once.
 */
package com.selvenex.apns;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.selvenex.apns.model.domain.EmailToken;
import com.selvenex.apns.model.service.EmailTokenService;
import com.selvenex.apns.task.ScheduleTask;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jakarta.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The forgotten password: the reset mail, taken by GreenMail on smtp.qq.com's port 465 (the test hosts
 * file points smtp.qq.com at 127.0.0.1), the new password, and the removal of old tokens.
 */
class PasswordResetTest extends ApplicationTest {

    private static GreenMail mailServer;

    @Autowired
    private EmailTokenService emailTokenService;

    @Autowired
    private ScheduleTask scheduleTask;

    @BeforeAll
    static void startMailServer() {
        // GreenMail's SMTPS endpoint uses webcall_push.p12 from the working folder as its TLS key,
        // unlocked with the same password as for the pushes.
        System.setProperty("greenmail.tls.keystore.file", "webcall_push.p12");
        System.setProperty("greenmail.tls.keystore.password", "<cert-password>");
        // Authentication is disabled, so whatever login the program sends is accepted.
        mailServer = new GreenMail(new ServerSetup(465, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS))
                .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        mailServer.start();
    }

    @AfterAll
    static void stopMailServer() {
        mailServer.stop();
    }

    @Test
    void theMailedLinkCarriesTheTokenThatSetsTheAccountsNewPasswordOnce() throws Exception {
        addAccount("ann", "ann@example.com", 1).andExpect(succeeded());
        // An unknown email is refused, and no mail is sent for it.
        mvc.perform(post("/login/email").param("email", "nobody@example.com")).andExpect(refused("This email not exist!"));
        mvc.perform(post("/login/email").param("email", "ann@example.com")).andExpect(succeeded());
        // Waits up to 5 seconds for exactly one incoming mail.
        assertTrue(mailServer.waitForIncomingEmail(5000, 1));
        MimeMessage mail = mailServer.getReceivedMessages()[0];
        assertEquals("ann@example.com", mail.getAllRecipients()[0].toString());
        // The token is taken from the link as one run of word characters, and the link must name
        // account ann.
        Matcher link = Pattern.compile("href=\"http://localhost:8080/login/password\\?token=(\\w+)&account=ann\"")
                .matcher((String) mail.getContent());
        assertTrue(link.find());

        // A token that was never issued is refused.
        mvc.perform(post("/login/changepassword").param("username", "ann").param("password", "new-pw").param("token", "unknown"))
                .andExpect(refused("This token invalid!"));
        addAccount("bob", "bob@example.com", 1).andExpect(succeeded());
        // A real token used for another account is refused, because the token is tied to ann.
        mvc.perform(post("/login/changepassword").param("username", "bob").param("password", "new-pw").param("token", link.group(1)))
                .andExpect(refused("This token invalid!"));
        // The right account and the right token set the new password.
        mvc.perform(post("/login/changepassword").param("username", "ann").param("password", "new-pw").param("token", link.group(1)))
                .andExpect(succeeded());
        // Fails unless the new password now signs in.
        signIn("ann", "new-pw");
        // The token is used up
        mvc.perform(post("/login/changepassword").param("username", "ann").param("password", "other-pw").param("token", link.group(1)))
                .andExpect(refused("This token invalid!"));
    }

    @Test
    void theTaskRemovesTokensOlderThanFifteenMinutes() throws Exception {
        // 20 minutes old is past the 15-minute limit; 5 minutes old is within it.
        addToken("old", 20);
        addToken("new", 5);
        // Calls the scheduled method directly instead of waiting for its timer.
        scheduleTask.deleteTimeoutTokens();
        assertNull(emailTokenService.findByToken("old"));
        assertNotNull(emailTokenService.findByToken("new"));
    }

    private void addToken(String token, int minutesAgo) {
        // No username is set; only the token and its time matter to the cleanup.
        EmailToken emailToken = new EmailToken();
        emailToken.setToken(token);
        // For 20 minutes this gives 20 × 60,000 = 1,200,000 ms before now. The L makes the product
        // a long.
        emailToken.setAddTime(new Date(System.currentTimeMillis() - minutesAgo * 60_000L));
        emailTokenService.save(emailToken);
    }
}
