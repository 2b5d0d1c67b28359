/*
 * Holds process-wide Kafka task state in two static concurrent maps keyed by the enum constant's
 * name(): a status code (absent means no task, 1 created, 2 working) and the last activity time in
 * seconds.
 */
package com.zw.common.kafka.config;

import com.zw.common.utils.SystemTimeClock;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class KafkaVarible {
    private static ConcurrentMap<String, Integer> KAFKA_WORK_STATUS = new ConcurrentHashMap<>();
    private static ConcurrentMap<String, Long> LAST_KAFKA_TIME = new ConcurrentHashMap<>();

    /**
     * 判断对应是否开启任务
     *
     * @param type dataType类型
     **/
    public static boolean isWorkerStatusByEnum(KafkaKeyEnum type) {
        // Both 1 and 2 count as started; only a missing key gives false.
        return KAFKA_WORK_STATUS.getOrDefault(type.name(), -1) != -1;
    }

    /**
     * 创建对应缓存组
     *
     * @param type dataType类型
     **/
    public static void createKafkaStatusWork(KafkaKeyEnum type) {
        KAFKA_WORK_STATUS.put(type.name(), 1);
    }


    /**
     * 设置任务为执行中
     *
     * @param type dataType类型
     **/
    public static void setKafkaStatusWorking(KafkaKeyEnum type) {
        KAFKA_WORK_STATUS.put(type.name(), 2);
    }

    /**
     * 停止任务
     *
     * @param type dataType类型
     **/
    public static void stopKafkaStatusWork(KafkaKeyEnum type) {
        // Clears only the status, so the last activity time stays stored.
        KAFKA_WORK_STATUS.remove(type.name());
    }

    /**
     * 刷新任务活动时间
     **/
    public static void setLastTime(KafkaKeyEnum type) {
        LAST_KAFKA_TIME.put(type.name(), SystemTimeClock.nowSecondTimestamp());
    }

    /**
     * 上次任务活动时间是否在阈值内
     *
     * @param type          dataType类型
     * @param thresholdTime 任务时间阈值
     **/
    public static boolean isKafkaWorkWithinThreshold(KafkaKeyEnum type, Integer thresholdTime) {

        // A task never refreshed defaults to 0 and reports false.
        Long lastTime = LAST_KAFKA_TIME.getOrDefault(type.name(), 0L);
        if (lastTime < 1) {
            return Boolean.FALSE;
        }
        Long nowTime = SystemTimeClock.nowSecondTimestamp();
        // The comparison is strict: with threshold 60, a refresh exactly 60 seconds ago counts as
        // outside.
        return nowTime - lastTime < thresholdTime;
    }
}
