/*
 * Wraps a Kafka producer record with a retry counter that starts at zero; Lombok generates the
 * accessors.
 */
package com.zw.common.kafka.domain;

import lombok.Data;
import org.apache.kafka.clients.producer.ProducerRecord;

@Data
public class RetryMessage {
    private int retry;
    ProducerRecord<String, byte[]> record;

    public RetryMessage(ProducerRecord<String, byte[]> record) {
        this.record = record;
        this.retry = 0;
    }
}
