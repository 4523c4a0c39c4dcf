package com.garleto.garleto.enumerate;

public enum enum_user_state {
    EIM_STATE_Online  ,//在线状态
    EIM_STATE_Away    ,//离开状态
    EIM_STATE_Busy    ,//忙碌状态
    EIM_STATE_Hide    ,//隐身状态
    EIM_STATE_Offline ,//离线状态
    EIM_STATE_COUNT   ,//用于计算用户状态总数
    /**
     * Declared after the count, so it is never included in EIM_STATE_COUNT, which is 5.
     */
    EIM_STATE_FROM_SDK,//临时值，表示使用从SDK中返回总得用户状态值
}
