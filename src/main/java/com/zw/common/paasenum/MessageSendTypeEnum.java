/*
 * Maps the one send type named here to its integer code, 10.
 */
package com.zw.common.paasenum;

/**
 * 消息发送类型
 */
public enum MessageSendTypeEnum {
    TO_ACTIVE_SAFETY_NO_STORGE(10);//只推送安全监管，不存储

    public final int value;

    MessageSendTypeEnum(int value) {
        this.value = value;
    }
}
