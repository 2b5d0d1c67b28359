package com.zw.common.component;

/**
 * 全局变量
 */
public class CommonVariable {

    /**
     * 接收数据级别：0 允许接收，1 报警，2 停止接收
     */
    public static int ALLOW_RECEIVE_LEVEL = 0;
}
