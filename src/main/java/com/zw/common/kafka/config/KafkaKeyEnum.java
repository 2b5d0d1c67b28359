/*
 * Names the Kafka tasks whose status and activity times are tracked; each constant carries a
 * string label.
 */
package com.zw.common.kafka.config;

public enum  KafkaKeyEnum {
    COMMON_KAFKA_PRODUCTER_STATUS("COMMON_KAFKA_PRODUCTER_STATUS"),//通用kafka状态
    GET_KAFKA_STATUS("to_kafka_status");

    private String name;

    KafkaKeyEnum(String name) {
        this.name = name;
    }
}
