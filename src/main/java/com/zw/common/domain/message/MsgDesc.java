package com.zw.common.domain.message;

import lombok.Data;

/**
 * 消息描述
 */
@Data
public class MsgDesc {

    /**
     * 监控对象id
     */
    private String monitorId;

    /**
     * 809平台id
     */
    private String t809PlatId;

    /**
     * 发送类型，见MessageSendTypeEnum
     */
    private Integer sendType;
}
