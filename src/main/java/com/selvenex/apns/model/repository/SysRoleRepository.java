package com.selvenex.apns.model.repository;

import com.selvenex.apns.model.domain.SysRole;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * SysRole repository
 *
 * <B>用于对SysRole表的操作</B>
 *
 * JpaRepository<实体类,ID类型>
 *
 */
public interface SysRoleRepository extends JpaRepository<SysRole,Long> {


    /**
     * 自定义方法命名
     * 自定义方法命名规则
     * <li>{@code find .. By .. }
     *      find ... 定义根据 ... 的实体（表）查询
     *      By .... 定义根据 ..这一列（变量实体名）进行查询
     *
     * 此方法用于根据name属性查询SysRole实体
     *
     * @return SysRole 实体
     */
    public SysRole findByName(String  name);


}
