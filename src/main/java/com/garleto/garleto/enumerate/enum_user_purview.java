/*
 * Lists the per-user permissions, grouped by blank lines into login and profile editing, sending
 * messages and files, broadcasting, creating clubs, viewing IP and personal info, and remote
 * control or assistance. Ordinals follow declaration order from 0, so EM_USER_PERMISSION_LOGIN is
 * 0 and EM_USER_PERMISSION_REMOTE_ACCEPT is 23.
 */
package com.garleto.garleto.enumerate;

public enum enum_user_purview {
    EM_USER_PERMISSION_LOGIN                ,                       // 允许内部登录
    EM_USER_PERMISSION_LOGIN_FROMNAT        ,                       // 允许外部NAT登录
    EM_USER_PERMISSION_HIDE                 ,                       // 允许隐身
    EM_USER_PERMISSION_VIEW_HIDE            ,                       // 允许查看隐身状态
    EM_USER_PERMISSION_EDIT_NAME            ,                       // 允许修改昵称
    EM_USER_PERMISSION_EDIT_SHOW            ,                       // 允许修改显示名称
    EM_USER_PERMISSION_EDIT_INFO            ,                       // 允许修改用户原始信息
    EM_USER_PERMISSION_EDIT_PSWD            ,                       // 允许自己修改密码

    EM_USER_PERMISSION_SEND_MESSAGE         ,                       // 允许单发文字(会话内容、接收文件消息和创建/加入聊组消息等)
    EM_USER_PERMISSION_SEND_FILE            ,                       // 允许单发文件
    EM_USER_PERMISSION_SEND_CLUB_MESSAGE    ,                       // 允许群发文字(会话内容、接收文件消息和创建/加入聊组消息等)
    EM_USER_PERMISSION_SEND_CLUB_FILE       ,                       // 允许群发文件
    EM_USER_PERMISSION_SEND_IMAGE           ,                       // 允许发送图片
    EM_USER_PERMISSION_SEND_FLASHSCREEN     ,                       // 允许发送窗口震动
    EM_USER_PERMISSION_SEND_SYSMSG          ,                       // 允许发送系统公告

    EM_USER_PERMISSION_BD_MESSAGE           ,                       // 允许广播文字
    EM_USER_PERMISSION_BD_FILE              ,                       // 允许广播文件

    EM_USER_PERMISSION_CREATE_CLUB          ,                       // 允许创建聊组
    EM_USER_PERMISSION_CREATE_MINICLUB      ,                       // 允许创建小聊组

    EM_USER_PERMISSION_VIEW_IP              ,                       // 允许查看IP
    /**
     * Its name lacks the PERMISSION part, but it still holds its place in the sequence, at ordinal
     * 20.
     */
    EM_USER_DISPLAY_SELF_PERMISSION        ,                       // 是否显示好友的个人信息的修改(密码和签名)

    EM_USER_PERMISSION_REMOTE_SERVER_MGR   ,                       // 远程服务器控制控制
    EM_USER_PERMISSION_REMOTE_ASK          ,                       // 要求远程协助
    EM_USER_PERMISSION_REMOTE_ACCEPT       ,                       // 远程协助接收
    /**
     * Its ordinal, 24, equals the number of permissions above it. Adding a permission anywhere
     * before it raises that value and shifts every later ordinal.
     */
    EM_USER_PERMISSION_COUNT                                     , // 用户权限总数
}
