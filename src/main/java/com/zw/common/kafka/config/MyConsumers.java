package com.zw.common.kafka.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * kafka消费者配置
 */

@Component
@ConfigurationProperties(prefix = "system.kafka.consumer.topic")
@Data
public class MyConsumers {

    /**
     * 808指令
     */
    private String platformToF3;

    /**
     * 数据采集指令
     */
    private String platformMessage;
}
