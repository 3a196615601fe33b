/*
 * Serves the login-side pages and actions: the login and password-reset views, direct account
 * creation, and a two-step password reset by email. A reset request goes from email() to
 * sendChangePasswordMail. That method builds a link carrying a random token and the account name
 * and fills an HTML template through sendTemplateMail. Only if the mail went out does it store the
 * token with the account name. changepassword later accepts a new password only with a stored
 * token for that same account, then deletes the token. Passwords are hashed with BCrypt before
 * they reach SysAdminService.
 */
package com.selvenex.apns.controller.manage;

import com.selvenex.apns.component.BackSupport;
import com.selvenex.apns.controller.api.CommonResult;
import com.selvenex.apns.model.domain.EmailToken;
import com.selvenex.apns.model.domain.SysAdmin;
import com.selvenex.apns.model.service.EmailTokenService;
import com.selvenex.apns.model.service.SysAdminService;
import com.selvenex.apns.model.service.SysRoleService;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.ResourceLoader;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.util.FileCopyUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/login")
public class LoginController extends SysBaseController {
    private static final Logger log = LoggerFactory.getLogger(LoginController.class);

    /**
     * Base address of the password-change page; sendChangePasswordMail appends the token and
     * account query string to it.
     */
    @Value("${file.url.changepassword}")
    private String changepasswordLink;
    /**
     * Substituted for the {{cmnd_link}} placeholder in the reset mail.
     */
    @Value("${file.url.domain}")
    private String apnsDomainLink;
    @Autowired
    private SysAdminService sysAdminService;

    @Autowired
    private EmailTokenService emailTokenService;

    @Autowired
    private SysRoleService sysRoleService;

    /**
     * Resolves the classpath: location of mail templates in sendTemplateMail.
     */
    private ResourceLoader resourceLoader = new DefaultResourceLoader();

    /**
     * 登录页面
     */
    @GetMapping
    public String login() {
        return "login/login";
    }

    @GetMapping("password")
    @BackSupport
    public String index(@RequestParam(required = false, defaultValue = "0") int pageNumber, Model model) {

        return "login/password_index";
    }

    /**
     * Creates a new admin account; both the username and the email must be unused, otherwise an
     * error result is returned and nothing is saved.
     */
    @PostMapping("save")
    @ResponseBody
    public CommonResult save(@RequestParam(required = false, defaultValue = "0") long userId, String username,
                              @RequestParam(required = false) String password, @RequestParam("role") int roleId,
                             String phone, String email) {
        SysAdmin sysAdmin = new SysAdmin();
        if (null != sysAdminService.findSysAdminByUsername(username)) {
            return CommonResult.error("This account already exist!");
        }
        if (null != sysAdminService.findSysAdminByEmail(email)) {
            return CommonResult.error("This email already exist!");
        }
        sysAdmin.setUsername(username);
        PasswordEncoder encoder = new BCryptPasswordEncoder();
        // The password is set only when it has non-whitespace content, and it is trimmed and
        // BCrypt-hashed first; a blank value leaves the password unset by this method.
        if (StringUtils.isNoneBlank(password)) {
            sysAdmin.setPassword(encoder.encode(password.trim()));
        }
        // The role entity is fetched by the id from the required role parameter.
        sysAdmin.setRole(sysRoleService.findOne(roleId));
        sysAdmin.setEmail(email);
        sysAdmin.setPhone(phone);
        sysAdminService.save(sysAdmin);
        return CommonResult.success();
    }

    /**
     * 重置密码
     * @param email 管理员自己邮箱
     */
    @PostMapping("email")
    @ResponseBody
    public CommonResult email(String email) {
        // Rejects unknown addresses before any token is generated or mail sent.
        if (null == sysAdminService.findSysAdminByEmail(email)) {
            return CommonResult.error("This email not exist!");
        }
        // The helper repeats the lookup, so it also guards itself when called on its own.
        return sendChangePasswordMail(email);
    }

    /**
     * @return whether the mail was sent
     */
    private boolean sendTemplateMail(
            String to, String subject, String templateName,
            Map<String, String> variables
    ) {
        // Templates live under mailTemplates/ on the classpath; a missing resource or read failure
        // is logged and reported as false rather than thrown.
        String templateClasspath = "classpath:mailTemplates/" + templateName;
        String template;
        try {
            InputStreamReader reader = new InputStreamReader(
                    resourceLoader.getResource(templateClasspath).getInputStream(),
                    StandardCharsets.UTF_8
            );
            template = FileCopyUtils.copyToString(reader);
        } catch (IOException | NullPointerException e) {
            log.error(
                    String.format("Send template mail to: %s with subject: %s.", to, subject),
                    "Exception while loading email template. Email not sent.",
                    e
            );
            return false;
        }

        // Replaces each {{key}} in the template with the matching value from variables;
        // placeholders with no entry are left as they are.
        String emailmessage = StringSubstitutor.replace(template, variables, "{{", "}}");

        try{
            // SMTP settings are rebuilt on each call: authenticated SMTP over an SSL socket on
            // port 465, with the socket factory port matching the SMTP port.
            Properties properties = new Properties();
            properties.setProperty("mail.host", "smtp.qq.com");
            properties.setProperty("mail.transport.protocol", "smtp");
            properties.setProperty("mail.smtp.auth", "true");
            // 安全模式开启后，这里的赋值 465
            properties.setProperty("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
            properties.setProperty("mail.smtp.port", "465");
            properties.setProperty("mail.smtp.socketFactory.port", "465");

            // Session.getDefaultInstance returns a JVM-wide shared session, so the properties and
            // authenticator from the first call are the ones that stay in use.
            Session session = Session.getDefaultInstance(properties, new Authenticator() {
                @Override
                public PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication("noreply@mail.example", "YOUR_SMTP_AUTH_CODE"); //邮箱的名字与smtp授权码
                }
            });
            // Debug mode makes the session print the SMTP exchange to standard output.
            session.setDebug(true);

            Message message = new MimeMessage(session);
            message.setFrom(new InternetAddress("noreply@mail.example"));
            message.setRecipient(Message.RecipientType.TO, new InternetAddress(to));
            // Set Subject + body
            message.setSubject(subject);
            // The body is sent as UTF-8 HTML, matching how the template was read.
            message.setContent(emailmessage,"text/html;charset=UTF-8");
            // Any messaging failure, including connection or authentication errors, is logged by
            // its message only and turns into false.
            Transport.send(message);
        } catch (Exception e) {
            log.error(e.getMessage());
            return false;
        }
        return true;
    }

    private CommonResult sendChangePasswordMail(String email) {
        if (null == sysAdminService.findSysAdminByEmail(email)) {
            return CommonResult.error("This email not exist!");
        }
        SysAdmin admin =sysAdminService.findSysAdminByEmail(email);
        String account = admin.getUsername();
        //generate email token
        String generatedToken = RandomStringUtils.random(25, 0, 0, true, true, null, new SecureRandom());
        // Example: with changepasswordLink set to P and account admin1, the link becomes
        // P?token=<25 chars>&account=admin1.
        StringBuilder changepasswordEmailLink = new StringBuilder(changepasswordLink);
        changepasswordEmailLink.append("?token=").append(generatedToken);
        changepasswordEmailLink.append("&account=").append(account);
        HashMap<String, String> variables = new HashMap<>();
        variables.put("registration_link", changepasswordEmailLink.toString());
        variables.put("cmnd_link", apnsDomainLink);
        // The token is saved only after the mail was sent, so a failed send leaves no stored token
        // behind.
        if (!sendTemplateMail(email, "Change password", "changepassword.html", variables)) {
            return CommonResult.error("Send mail fail!");
        }
        EmailToken emailToken = new EmailToken();
        emailToken.setToken(generatedToken);
        emailToken.setUsername(account);
        emailToken.setAddTime(new Date());
        emailTokenService.save(emailToken);
        return CommonResult.success();
    }


    /**
     * Completes the reset: the account must exist and the token must be stored for that exact
     * username.
     */
    @PostMapping("changepassword")
    @ResponseBody
    public CommonResult changepassword(String username,String password,String token) {

        //check account
        if (null == sysAdminService.findSysAdminByUsername(username)) {
            return CommonResult.error("This account not exist!");
        }
        //check token, which is for this account and used once
        EmailToken emailToken = emailTokenService.findByToken(token);
        // A token issued for another account is rejected the same way as an unknown one.
        if (null == emailToken || !username.equals(emailToken.getUsername())) {
            return CommonResult.error("This token invalid!");
        }
        PasswordEncoder encoder = new BCryptPasswordEncoder();
        // The new password is trimmed and hashed the same way as in save.
        sysAdminService.updatePasswordByName(username,
                encoder.encode(password.trim()));
        // Deleting the token after the update makes each reset link usable once.
        emailTokenService.delete(emailToken);
        return CommonResult.success();
    }
}
