package com.zw.common.domain.instruct;

import lombok.Data;

/**
 * 下发的设备指令
 */
@Data
public class DeviceInstruct {

    /**
     * 终端在线号
     */
    private String onlineNum;
}
