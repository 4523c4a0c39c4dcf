/*
 * Serializes one client's app and device details: app name and version, device identifiers, model
 * and system version, three push switches, a language string, the current user ID and a push host.
 * pack() writes the thirteen fields through a ptl_put, and unpack() reads the same thirteen in the
 * same order through a ptl_get. Only the wrapper that matches the constructor is created, and the
 * other stays null. Most fields are variable-length strings, so moving or dropping one shifts
 * every field read after it.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_app_device_info {

    public String szAppName;
    public String szAppVersion;
    public String szDeviceUuid;

    public String szDeviceToken;
    public String szDeviceName;
    public String szDeviceModel;
    public String szDeviceSystemVersion;
    public boolean bPushBadge;
    public boolean bPushAlert;
    public boolean bPushSound;
    public String sziOSLang;

    /**
     * Stored in a long and sent as UInt32, so every unsigned 32-bit ID fits.
     */
    public long iCurrentUserID;
    public String szPushHost;

    public ptl_imp_app_device_info(byte[] pMemoryBuffer,int iMemoryCapacity)
    {
        init();
        ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
    }

    public ptl_imp_app_device_info(int ptl_id, int iMemoryCapacity)
    {
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
    }

    public ptl_imp_app_device_info(int ptl_id, int iMemoryCapacity, int iProtocolVersion) {
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
    }

    /**
     * Sets the defaults so that fields the caller does not fill go out as empty strings, false or
     * 0 instead of null.
     */
    private void init() {
        szAppName = "";
        szAppVersion = "";
        szDeviceUuid = "";

        szDeviceToken = "";
        szDeviceName = "";
        szDeviceModel = "";
        szDeviceSystemVersion = "";
        bPushBadge = false;
        bPushAlert = false;
        bPushSound = false;
        sziOSLang = "";

        iCurrentUserID = 0;
        szPushHost = "";
    }

    public void pack() {
        ptl_pack.PutAniString(szAppName);
        ptl_pack.PutAniString(szAppVersion);
        ptl_pack.PutAniString(szDeviceUuid);

        ptl_pack.PutAniString(szDeviceToken);
        // The device name is the only field written with PutUniString rather than PutAniString.
        // unpack() pairs it with GetUniString at the same position, and both sides must keep using
        // the same string form here.
        ptl_pack.PutUniString(szDeviceName);
        ptl_pack.PutAniString(szDeviceModel);
        ptl_pack.PutAniString(szDeviceSystemVersion);
        ptl_pack.PutSwitch(bPushBadge);
        ptl_pack.PutSwitch(bPushAlert);
        ptl_pack.PutSwitch(bPushSound);
        ptl_pack.PutAniString(sziOSLang);

        // The user ID follows the language string as 32 bits, and unpack() reads it back at the
        // same point.
        ptl_pack.PutUInt32(iCurrentUserID);
        ptl_pack.PutAniString(szPushHost);
    }

    public void unpack() {
        szAppName = ptl_unpack.GetAniString();
        szAppVersion = ptl_unpack.GetAniString();
        szDeviceUuid = ptl_unpack.GetAniString();

        szDeviceToken = ptl_unpack.GetAniString();
        szDeviceName = ptl_unpack.GetUniString();
        szDeviceModel = ptl_unpack.GetAniString();
        szDeviceSystemVersion = ptl_unpack.GetAniString();
        bPushBadge = ptl_unpack.GetSwitch();
        bPushAlert = ptl_unpack.GetSwitch();
        bPushSound = ptl_unpack.GetSwitch();
        sziOSLang = ptl_unpack.GetAniString();

        iCurrentUserID = ptl_unpack.GetUInt32();
        szPushHost = ptl_unpack.GetAniString();
    }

    public ptl_put ptl_pack;
    public ptl_get ptl_unpack;

    public byte[] GetBuffer() {
        return ptl_pack.GetBuffer();
    }

    public int GetPosition() {
        return  ptl_pack.GetPosition();
    }
}
