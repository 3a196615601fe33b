/*
 * Runs a scheduled cleanup that deletes expired email tokens through EmailTokenService.
 */
package com.selvenex.apns.task;

import com.selvenex.apns.model.service.EmailTokenService;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 定时任务
 */
@Component
public class ScheduleTask {

    private static final Logger log = LoggerFactory.getLogger(ScheduleTask.class);

    @Autowired
    private EmailTokenService emailTokenService;

    /**
     * 每10分钟删除过期的邮件TOKEN
     */
    @Scheduled(cron = "50 */10 * * * ?")
    public void deleteTimeoutTokens() {
        // The cron fires at second 50 of minutes 0, 10, 20 and so on, for example 12:00:50 and
        // then 12:10:50.
        System.out.println("test"+new Date());
        emailTokenService.deleteTokenTimeout();
    }


}
