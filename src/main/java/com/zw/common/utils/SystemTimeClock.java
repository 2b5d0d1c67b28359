/*
 * Gives the current wall-clock time in whole seconds, dropping milliseconds.
 */
package com.zw.common.utils;

/**
 * 系统时间工具
 */
public class SystemTimeClock {

    /**
     * 当前时间戳（秒）
     */
    public static long nowSecondTimestamp() {
        return System.currentTimeMillis() / 1000;
    }
}
