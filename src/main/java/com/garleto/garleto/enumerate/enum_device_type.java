/*
 * Lists client device kinds in declaration order, from EUDT_NONE at ordinal 0 to EUDT_WinPhone at
 * 5, so reordering them changes every ordinal.
 */
package com.garleto.garleto.enumerate;

public enum enum_device_type {
    EUDT_NONE              ,         //未实现
    EUDT_PC                ,         //PC客户端
    EUDT_iPhone            ,         //iphone客户端
    EUDT_iPad              ,         //ipad客户端
    EUDT_Android           ,         //android系统客户端
    EUDT_WinPhone          ,         //windows手机客户端
}
