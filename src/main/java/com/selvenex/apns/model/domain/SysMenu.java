package com.selvenex.apns.model.domain;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Getter;
import lombok.Setter;

/**
 * 系统菜单 entity
 **/
@Entity
@Table(name = "sys_menu")
@Getter
@Setter
public class SysMenu {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long id;
    private String enName;
    private String uri;
    /** The authority that shows this menu; none for the home menu. */
    private String authority;
    /** 0 for a top menu. */
    private int level;
    /** Loaded with the menu: the sign-in reads them outside any session. */
    @OneToMany(fetch = FetchType.EAGER)
    @JoinColumn(name = "parent_id")
    private List<SysMenu> childMenus;
    /** Set for the signed-in user: whether this top menu is shown. */
    @Transient
    private boolean hasChildrenInAuthList;

}
