package com.zw.common.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 系统配置
 */
@Component
@ConfigurationProperties(prefix = "system")
@Data
public class SystemConfig {

    /**
     * kafka数据积压报警值
     */
    private int alarmSize;

    /**
     * kafka数据积压最大值，达到后停止接收数据
     */
    private int maxAlarmSize;

    /**
     * kafka数据积压恢复值，降到后恢复接收数据
     */
    private int minAlarmSize;

    /**
     * 是否存储下发指令
     */
    private boolean saveInstructEnable;
}
