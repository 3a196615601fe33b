/*
 * Spring Data JPA repository for Apns rows, adding derived single-row lookups.
 */
package com.selvenex.apns.model.repository;

import com.selvenex.apns.model.domain.Apns;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * apns repository
 *
 **/
public interface ApnsRepository extends JpaRepository<Apns,Long> {

    /**
     * Returns null when nothing matches.
     */
    Apns findByAppId(String appId);
    Apns findByPushFile(String pushFile);





}
