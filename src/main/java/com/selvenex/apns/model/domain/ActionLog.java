/*
 * Maps one row of table action_log, which records an action taken by a user: who did it, their
 * role, the client IP and a text remark.
 */
package com.selvenex.apns.model.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * 操作日志 entity
 **/
@Entity
@Table(name = "action_log")
@Getter
@Setter
public class ActionLog {

    /**
     * The database assigns the id on insert (identity column), so new rows are saved with id 0.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long id;
    private String userName;
    private String roleName;
    private String operationIp;
    /**
     * Free text, for example "change password success" after a password change.
     */
    private String remark;

}
