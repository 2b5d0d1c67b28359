package com.zw.common.kafka.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * kafka生产者配置
 */
@Component
@ConfigurationProperties(prefix = "system.kafka.producer.topic")
@Data
public class MyProducers {

    /**
     * 808队列
     */
    private String output808;


    /**
     * 809队列
     */
    private String output809;


    /**
     * 存储分发队列
     */
    private String outputstorage;

    /**
     * 安全监管队列
     */
    private String outputsafety;

    /**
     * 入库指令队列
     */
    private String instructStorage;
}
