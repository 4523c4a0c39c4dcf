/*
 * Lists the kinds of file a message can carry: configuration updates and notices, cached user,
 * club and sort data, user photos, cloud-disk objects and files, APK updates and channel menu
 * settings. Constants take ordinals in declaration order, so a kind added before MFT_Count raises
 * the count by one.
 */
package com.garleto.garleto.enumerate;

public enum enum_msg_file_type {
    MFT_Config_Update                   ,           //系统配置更新请求
    MFT_Config_AdText                   ,           //企业文字公告
    MFT_Config_AdImage                  ,           //企业图片公告
    MFT_Config_Logo                     ,           //客户显示LOGO
    MFT_Config_Channel                  ,           //自定义频道菜单文件
    MFT_Memory_DeptUser                 ,           //用户列表文件
    MFT_Memory_UserState                ,           //用户状态列表文件
    MFT_Memory_UserExte                 ,           //用户扩展属性文件
    MFT_Memory_Clubs                    ,           //用户聊组信息列表文件
    MFT_Memory_SortCache                ,           //用户消息排序缓存文件
    MFT_Memory_CloudsDisk               ,           //用户云端网盘缓存
    MFT_Memory_Find_Club                ,           //用户创建和所在聊组远程搜索
    MFT_Memory_Registry_DeptList        ,           //注册时,获取部门列表和用户信息返回结果
    MFT_Memory_GroupUser                ,           //查询群成员时返回结果
    MFT_User_Photo                      ,           //远程用户头像文件
    MFT_Cloud_Object                    ,           //网盘对象查询
    MFT_Cloud_File                      ,           //获取网盘文件
    MFT_Cloud_Broadcast_UserList        ,           //获取广播用户
    MFT_Cloud_Received                  ,           //网盘中的收件箱缓存用户私人网盘中的收件箱缓存列表文件
    MFT_Cloud_Message_Roam              ,           //云端文件(云端消息中心/历史消息查询)
    MFT_UPDATE_APK_FILE                 ,           //远程APK更新文件
    MFT_Config_Channel_Ini              ,           //自定义频道菜单配置文件
    /**
     * Its ordinal, 22, equals the number of file kinds above it. MFT_Config_Channel_Ini sits after
     * MFT_UPDATE_APK_FILE, so moving it next to MFT_Config_Channel would renumber every constant
     * in between.
     */
    MFT_Count                           ,
}
