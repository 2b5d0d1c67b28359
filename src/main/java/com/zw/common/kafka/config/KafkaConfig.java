package com.zw.common.kafka.config;

import lombok.Data;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * kafka配置
 */
@Component
@ConfigurationProperties(prefix = "system.kafka")
@Data
public class KafkaConfig {

    /**
     * kafka地址
     */
    private String bookers;

    /**
     * 生产者配置
     */
    @Autowired
    private MyProducers producers;
}
