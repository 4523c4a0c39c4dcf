/*
 * Lists network connection kinds, with EUNT_NONE at ordinal 0 and EUNT_LTE kept apart from
 * EUNT_4G.
 */
package com.garleto.garleto.enumerate;

public enum enum_network_type {
    EUNT_NONE              ,         //未实现
    EUNT_2G                ,         //2G网络
    EUNT_3G                ,         //3G网络
    EUNT_4G                ,         //4G网络
    EUNT_LTE               ,         //4G_LTE
    EUNT_WiFi              ,         //wifi路由
}
