/*
 * Starts the Spring Boot application with its configuration scanned from this package down, and
 * turns on Spring's scheduling so that methods marked @Scheduled run on their timers.
 */
package com.selvenex.apns;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * <h1>启动类</h1>
 */
@SpringBootApplication
@EnableScheduling
public class ApnsApplication {

    public static void main(String[] args) {
        SpringApplication.run(ApnsApplication.class, args);
    }

}
