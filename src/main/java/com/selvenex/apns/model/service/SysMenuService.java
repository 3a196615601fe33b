package com.selvenex.apns.model.service;

import com.selvenex.apns.model.domain.SysMenu;
import com.selvenex.apns.model.repository.SysMenuRepository;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * SysMenu service
 *
 **/
@Service
public class SysMenuService {

    @Autowired
    private SysMenuRepository sysMenuRepository;


    /**
     * 保存菜单信息
     * @param sysMenu 菜单实体
     */
    public void save(SysMenu sysMenu) {
        sysMenuRepository.save(sysMenu);
    }


    /**
     * 根据 菜单ID查询菜单
     * @param id 菜单ID
     * @return 未找到时返回 null
     */
    public SysMenu findOne(long id) {
        // Returns null rather than throwing when the id is absent.
        Optional<SysMenu> sysMenu = sysMenuRepository.findById(id);
        return sysMenu.orElse(null);
    }



    /**
     * 根据uri查询菜单
     * @param uri 请求uri
     */
    public SysMenu findByUri(String uri) {
        // Returns null when no menu has this uri, and throws if several do.
        return sysMenuRepository.findByUri(uri);
    }


    /**
     * 查询所有菜单
     */
    public List<SysMenu> findAllSysMenu() {
        // Unsorted and unpaged, so row order is whatever the database returns.
        return sysMenuRepository.findAll();
    }


    /**
     *根据等级查询菜单
     * @param level 菜单等级
     */
    public List<SysMenu> findByLevel(int level){ return sysMenuRepository.findByLevel(level); }

}
