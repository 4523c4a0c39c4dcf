/*
 * Lists cloud-disk permissions for share, department and user-switch actions.
 * EM_CLOUD_PERMISSION_COUNT comes last, so its ordinal, 7, equals the number of permissions.
 */
package com.garleto.garleto.enumerate;

public enum enum_cloud_purview {
    EM_CLOUD_PERMISSION_EDISK_SHARE_READ,
    EM_CLOUD_PERMISSION_EDISK_SHARE_WRITE,
    EM_CLOUD_PERMISSION_EDISK_SHARE_DEL,

    EM_CLOUD_PERMISSION_EDISK_DEPT_READ,
    EM_CLOUD_PERMISSION_EDISK_DEPT_WRITE,
    EM_CLOUD_PERMISSION_EDISK_DEPT_DEL,

    EM_CLOUD_PERMISSION_EDISK_USER_SWITCH,
    EM_CLOUD_PERMISSION_COUNT,
};
