/*
 * Lists three visibility settings, ordinals 0 to 2, that control whether a user takes part in
 * department visibility and agrees to or refuses communication.
 */
package com.garleto.garleto.enumerate;

//用户个人=----对外可见权限状态--对二级部门可见,但两个部门间的人员无法互相查看,IM确保无论是自己还是好友都能互相收到消息
public enum enum_visible_purview {
    EM_VISIBLE_PERMISSION_NONE   ,                        // 是否参与部门用户可见性计算
    EM_VISIBLE_PERMISSION_AGREE  ,                        // 不加控制,同意通信
    EM_VISIBLE_PERMISSION_UNAGREE,                        // 不加控制,拒绝通信
}
