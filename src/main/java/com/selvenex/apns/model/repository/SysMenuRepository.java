package com.selvenex.apns.model.repository;

import com.selvenex.apns.model.domain.SysMenu;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

/**
 * 系统菜单
 *
 */
public interface SysMenuRepository extends JpaRepository<SysMenu,Long> {


    //根据uri查询menu
    public SysMenu findByUri(String uri);

    //根据等级查询菜单
    @Query("select s  from SysMenu s where  s.level = ?1")
    List<SysMenu> findByLevel(int level);
}
