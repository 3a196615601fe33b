/*
 * Spring service that stores action log entries by passing each one straight to the JPA
 * repository, with no extra checks.
 */
package com.selvenex.apns.model.service;

import com.selvenex.apns.model.domain.ActionLog;
import com.selvenex.apns.model.repository.ActionLogRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 操作日志 service
 *
 **/
@Service
public class ActionLogService {

    @Autowired private ActionLogRepository actionLogRepository;

    /**
     * 保存一条操作日志
     * @param actionLog 操作日志实体
     *
     */
    public void save(ActionLog actionLog) {
        // Spring Data decides between insert and update from the entity's state.
        actionLogRepository.save(actionLog);
    }
}
