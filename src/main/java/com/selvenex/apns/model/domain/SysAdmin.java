/*
 * Maps one console account in sys_admin: login name, password hash, role, status, email and phone.
 * The role is a many-to-one link through the role_id column, and status decides whether sign-in is
 * allowed.
 */
package com.selvenex.apns.model.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * 后台管理员 entity
 **/
@Entity
@Table(name = "sys_admin")
@Getter
@Setter
public class SysAdmin {

    /**
     * Assigned by the database on insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long id;
    /**
     * The sign-in name; sign-up and save refuse a name that is already taken.
     */
    private String username;
    /** BCrypt hash */
    private String password;
    /**
     * Each account has one role, and many accounts can share it.
     */
    @ManyToOne
    @JoinColumn(name = "role_id")
    private SysRole role;
    /** 1 active, 0 locked */
    private int status = 1;
    /**
     * Sign-up and save also refuse an email that is already used by another account.
     */
    private String email;
    private String phone;

}
