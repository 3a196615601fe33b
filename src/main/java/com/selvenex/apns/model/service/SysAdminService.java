package com.selvenex.apns.model.service;

import com.selvenex.apns.model.domain.SysAdmin;
import com.selvenex.apns.model.repository.SysAdminRepository;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Example;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

/**
 * SysAdmin service
 *
 **/
@Service
public class SysAdminService {


    @Autowired
    SysAdminRepository sysAdminRepository;

    /**
     * 根据 username 查询 SysAdmin 实体
     *
     * @param username 用户用户名
     * @return SysAdmin
     */
    public SysAdmin findSysAdminByUsername(String username) {
        return sysAdminRepository.findByUsername(username);
    }


    /**
     * 根据email 查询 SysAdmin 实体
     *
     * @param email 用户邮箱
     * @return {@code SysAdmin}
     */
    public SysAdmin findSysAdminByEmail(String email){
        return sysAdminRepository.findByEmail(email);
    }


    /**
     * 根据 id 查询 SysAdmin 实体
     *
     * @param id 用户 id
     * @return 未找到时返回 null
     */
    public SysAdmin findOne(Long id) {
        Optional<SysAdmin> sysAdminOptional = sysAdminRepository.findById(id);
        return sysAdminOptional.orElse(null);
    }


    /**
     * 根据用户id删除用户
     *
     * @param id 用户 id
     */
    public void deleteById(Long id) {
        // A native delete. A missing id just deletes nothing, and JPA cascades and entity
        // callbacks do not run.
        sysAdminRepository.deleteAdminById(id);
    }


    /**
     * 根据用户名字修改密码
     *
     * @param username 用户名字
     * @param newPassword 加密之后的新密码
     * @return 更新的行数
     */
    public int updatePasswordByName(String username,String newPassword){
        // Callers pass the password already encoded; it is stored as given. A result of 0 means no
        // admin has this username.
        return sysAdminRepository.updatePasswordByName(username,newPassword);
    }


    /**
     * 分页查询用户
     *
     * 角色 id 为 1 时查询所有用户，否则按示例实体查询
     *
     * @param pageNumber 分页页数
     * @param sysAdmin 查询示例实体
     */
    public Page<SysAdmin> findSysAdminByPage(int pageNumber, SysAdmin sysAdmin) {
        // Ten per page, zero-based, newest id first. Page 0 holds the ten highest ids.
        Pageable pageable = PageRequest.of(pageNumber, 10, Sort.Direction.DESC, "id");
        // sysAdmin and its role must both be non-null, or this throws NullPointerException.
        if (sysAdmin.getRole().getId()==1){//角色 id 为 1，查询所有用户
            return sysAdminRepository.findAll(pageable);
        }else {//按示例实体查询
            // Every non-null property of the example, including its role, becomes an equality
            // filter. Primitive fields are never null, so they always filter too.
            return sysAdminRepository.findAll(Example.of(sysAdmin),pageable);
        }
    }


    /**
     * 新增/修改 用户实体
     *
     * @param sysAdmin 用户实体
     */
    public void save(SysAdmin sysAdmin){
        sysAdminRepository.save(sysAdmin);
    }


    // 加载所有admin
    public List<SysAdmin> loadAllAdmins(){
        return sysAdminRepository.findAll();
    }

}
