/*
 * Lists the states a message can be in: sending, failed, stored, received and read, then
 * file-transfer outcomes, revoked and destroyed.
 */
package com.garleto.garleto.enumerate;

public enum enum_msg_data_state {
    MDS_Sending             ,           //发送中
    MDS_Faild               ,           //发送失败
    MDS_Stored              ,           //已存储
    MDS_Received            ,           //已接收
    MDS_Read                ,           //已读取
    MDS_File_Recver_Refused ,           //接收端拒绝接收
    MDS_File_Recver_Canceled,           //接收端主动取消
    MDS_File_Recver_Finished,           //文件接收完成
    MDS_File_Sender_Canceled,           //发送端主动取消
    MDS_Revoked             ,           //已撤回
    MDS_Destroyed           ,           //阅后即焚
    /**
     * Not a state itself: its ordinal, 11, equals the number of states declared above it.
     */
    MDS_Count
}
