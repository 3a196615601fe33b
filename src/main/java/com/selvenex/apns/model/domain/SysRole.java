package com.selvenex.apns.model.domain;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * 角色 entity
 **/
@Entity
@Table(name = "sys_role")
@Getter
@Setter
public class SysRole {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long id;
    private String name;
    /** Comma-separated authorities, or ALL_MENU for the authority of every menu. */
    private String rights;
    /** The accounts holding this role. */
    @OneToMany(mappedBy = "role")
    private List<SysAdmin> users;

}
