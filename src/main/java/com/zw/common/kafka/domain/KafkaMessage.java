/*
 * Plain holder for one Kafka record: topic, partition, timestamp, key and raw bytes.
 */
package com.zw.common.kafka.domain;

import lombok.Data;

/**
 * 待发送的kafka消息
 */
@Data
public class KafkaMessage {
    private String topic;
    private Integer partition;
    private Long timestamp;
    private String key;
    private byte[] value;
}
