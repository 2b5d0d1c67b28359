/*
 * Spring component that takes alarm pushes and records each one as a single warn log line holding
 * the key and the alarm's fields.
 */
package com.zw.common.devops;

import com.zw.common.devops.models.DevOpsAlarmInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 运维报警推送：本仓库没有运维平台，报警写入warn日志。
 */
@Component
public class DevOpsUtil {

    private static final Logger log = LoggerFactory.getLogger(DevOpsUtil.class);

    /**
     * 推送报警
     *
     * @param alarmInfo 报警信息
     * @param key       报警key
     */
    public void pushAlarmInfo(DevOpsAlarmInfo alarmInfo, String key) {
        // The alarm is printed through its Lombok-generated toString, so content, cause and type
        // all appear.
        log.warn("运维报警[{}]:{}", key, alarmInfo);
    }
}
