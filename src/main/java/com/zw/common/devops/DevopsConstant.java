package com.zw.common.devops;

/**
 * 运维报警常量
 */
public class DevopsConstant {

    /**
     * 数据积压报警
     */
    public static final String WAIT_DATA_ALARM = "WAIT_DATA_ALARM";
}
