/*
 * Spring Data JPA access to EmailToken rows: lookup by token value, plus a native SQL bulk delete
 * of rows whose add_time is more than 15 minutes old.
 */
package com.selvenex.apns.model.repository;

import com.selvenex.apns.model.domain.EmailToken;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

/**
 * email token repository
 *
 */
public interface EmailTokenRepository extends JpaRepository<EmailToken, Long> {

    /**
     * Returns null when no token matches.
     */
    EmailToken findByToken(String token);

    //删除大于15分钟的emailtoken
    @Transactional
    @Modifying
    @Query(value = "delete From email_token where " +
            "add_time < DATE_SUB(NOW(),INTERVAL 15 minute)",
            nativeQuery = true)
    int deleteTokenTimeout();



}
