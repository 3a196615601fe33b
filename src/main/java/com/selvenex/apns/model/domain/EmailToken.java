/*
 * Maps one password-reset token row in email_token. It holds the random token sent in the reset
 * mail, the account it resets and the time it was made, which is used to expire it.
 */
package com.selvenex.apns.model.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * 重置密码邮件 token entity
 **/
@Entity
@Table(name = "email_token")
@Getter
@Setter
public class EmailToken {

    /**
     * Assigned by the database on insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long id;
    /**
     * The value carried in the mailed link's token parameter and looked up on the password change.
     */
    private String token;
    /** the account whose password the token resets */
    private String username;
    /**
     * When the token was made; scheduled cleanup removes tokens older than fifteen minutes by this
     * time.
     */
    @Column(name = "add_time")
    private Date addTime;

}
