/*
 * Lists message kinds: one-to-one and club messages, UI-only broadcast and tip entries made
 * locally, auto replies, and join-club request, approval and refusal notices.
 */
package com.garleto.garleto.enumerate;

public enum enum_msg_type {
    MDT_Main_Normal                 ,    // 普通消息--单人对单人的消息;
    MDT_Main_Club                   ,    // 聊组类消息:聊组、群组和广播;
    MDT_Main_Broadcast_OnlyForUI    ,    // 本地产生仅用于会话信息及UI显示的广播
    MDT_System_TIPS_OnlyForUI       ,    // 本地产生仅用于会话信息及UI显示的系统消息
    MDT_Main_AutoReply              ,    // 自动回复消息--单人对单人的消息;
    MDT_Notify_JoinClub             ,    // 加入群组请求
    MDT_Notify_JoinClub_OK          ,    // 加入群组同意
    MDT_Notify_JoinClub_ER          ,    // 加入群组拒绝
    /**
     * Its ordinal, 8, is the count of kinds above.
     */
    MDT_COUNT                       ,
}
