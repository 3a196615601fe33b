package com.selvenex.apns.model.repository;

import com.selvenex.apns.model.domain.SysAdmin;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

/**
 * SysAdmin repository
 *
 * <B>用于对SysAdmin表的操作</B>
 */
public interface SysAdminRepository extends JpaRepository<SysAdmin,Long> {

    /**
     * 自定义方法命名 {@code SysAdmin findByUsername}<br/>
     *         <li>{@code find .. By .. }
     *             find ... 定义根据 ... 的实体（表）查询
     *             By .... 定义根据 ..这一列进行查询
     *
     * @return {@code SysAdmin}用户实体
     */
    public SysAdmin findByUsername(String username);

    /**
     * Returns null when no admin has this email, and throws if more than one does.
     */
    public SysAdmin findByEmail(String email);

    /**
     * 自定义原生sql语句<br/>
     * <li>{@code @Query("sql语句")} 自定义sql语句</li>
     * <li>{@code @Modifying} 注解用于声明 更新（删除,修改）语句</li>
     * <li>{@code @Transactional} 因为更新语句操作要执行事务，此注解进行事务操作</li>
     * nativeQuery 表示使用原生sql 语句
     *
     * <br/><h3>方法对应sql<br/></h3>
     * delete from sys_admin where id=?
     *
     * */
    @Transactional
    @Modifying
    @Query(value = "delete from sys_admin where id=?1",
            nativeQuery = true)
    int deleteAdminById(Long id);

    /**
     * In the SQL, ?1 is the username and ?2 the password. This native update skips the persistence
     * context, so SysAdmin entities already loaded keep the old password. It returns 0 when no
     * username matches.
     */
    @Transactional
    @Modifying
    @Query(value = "update sys_admin set password=?2 " +
            "where username=?1",
            nativeQuery = true)
    int updatePasswordByName(String username,String password);





}
