package com.selvenex.apns.model.service;

import com.selvenex.apns.model.domain.SysRole;
import com.selvenex.apns.model.repository.SysRoleRepository;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

/**
 * <B>SysRole service</B>
 *
 */
@Service
public class SysRoleService {

    @Autowired private SysRoleRepository sysRoleRepository;

    /**
     * 保存角色信息
     *
     * @param sysRole 角色实例
     */
    public void save(SysRole sysRole) {
        sysRoleRepository.save(sysRole);
    }

    /**
     * 根据 角色ID查询角色
     *
     * @param id 角色id
     * @return 未找到时返回 null
     */
    public SysRole findOne(long id) {
        // Returns null when no role has this id.
        Optional<SysRole> sysRole = sysRoleRepository.findById(id);
        return sysRole.orElse(null);
    }


    /**
     * 查询所有角色，按 id 升序
     */
    public List<SysRole> findAllSysRoles() {
        // Ascending id keeps the role list in a stable order between calls.
        return sysRoleRepository.findAll(Sort.by(Sort.Direction.ASC, "id"));
    }



    /**
     * 删除角色
     *
     *
     * @param sysRole 角色实例
     */
    public void delete(SysRole sysRole){
        // Deletes by the entity's id, so the given role must carry its id.
        sysRoleRepository.delete(sysRole);
    }


    /**
     * 根据 name 查询角色
     * @param name 角色名
     */
    public SysRole findSysRoleByName(String name){
        // Returns null when no role has this name, and throws if the name is duplicated.
        return sysRoleRepository.findByName(name);
    }

}
