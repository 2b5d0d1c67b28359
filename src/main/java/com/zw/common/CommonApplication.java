/*
 * Spring Boot entry point that starts the application context from this package, with scheduled
 * tasks enabled, passing the command-line arguments through.
 */
package com.zw.common;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * 程序启动类，开启定时任务
 */
@SpringBootApplication
@EnableScheduling
public class CommonApplication {

    public static void main(String[] args) {
        SpringApplication.run(CommonApplication.class, args);
    }
}
