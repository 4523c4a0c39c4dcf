package com.garleto.garleto.enumerate;

public enum enum_object_data_type {
    EOT_TT      ,           //只有文字的信息
    EOT_AU      ,           //语音类信息
    EOT_AV      ,           //视频类信息
    EOT_FF      ,           //文件信息
    /**
     * ECOT_Count is not a type. Keep it last so that it equals four.
     */
    ECOT_Count  ,           //对象类型个数
}
