package com.zw.common.domain.message;

import lombok.Data;

/**
 * 平台消息
 */
@Data
public class Message {

    /**
     * 消息描述
     */
    private MsgDesc desc;
}
