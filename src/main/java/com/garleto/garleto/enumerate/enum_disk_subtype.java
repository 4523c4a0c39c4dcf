package com.garleto.garleto.enumerate;

//网盘类别子目录
public enum enum_disk_subtype {
    /**
     * Ordinals follow declaration order, so reordering changes every later constant's ordinal
     * value.
     */
    CFT_Sub_Default ,  //默认缺省子目录 
    CFT_Sub_Share   ,  //共享文件目录(只有用户私人目录才有) 
    CFT_Sub_Received,  //接收文件目录(只有部门和聊组目录才有) 
};
