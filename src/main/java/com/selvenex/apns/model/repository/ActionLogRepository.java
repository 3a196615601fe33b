package com.selvenex.apns.model.repository;

import com.selvenex.apns.model.domain.ActionLog;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * 操作日志 repository
 *
 **/
public interface ActionLogRepository extends JpaRepository<ActionLog,Long> {

}
