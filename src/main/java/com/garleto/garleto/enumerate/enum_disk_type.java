package com.garleto.garleto.enumerate;

/**
 * Ordinals follow declaration order, so inserting a type renumbers every later one.
 */
public enum enum_disk_type {
    CFT_User     ,   //用户私人目录  ID=Uid值
    CFT_Dept     ,   //部门目录      ID=Did值
    CFT_Share    ,   //共享目录      ID=Cid值，在chatid表中，但该目录为只读目录
    CFT_Club     ,   //聊组目录      ID=Cid值
}
