package com.zw.common.devops.models;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 运维报警信息
 */
@Data
@AllArgsConstructor
public class DevOpsAlarmInfo {

    /**
     * 报警内容
     */
    private String content;

    /**
     * 报警原因
     */
    private String cause;

    /**
     * 报警类型
     */
    private String type;
}
