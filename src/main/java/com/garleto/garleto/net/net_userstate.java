/*
 * Downloads a compressed memory block of user state through mem_download. It stores each user's
 * online, run, signature, photo count and photo crc in the running user list, and drops old photos
 * whose crc changed. After the user records, the block may hold a list of revoked message ids.
 * Each id found locally is revoked, the main screen is asked to recount, and an acknowledgement is
 * sent through g_netKernel. The listener is notified on the Handler's thread whatever the result.
 */
package com.garleto.garleto.net;

import android.os.Handler;

import com.garleto.garleto.App;
import com.garleto.garleto.AppDefine;
import com.garleto.garleto.enumerate.enum_msg_file_type;
import com.garleto.garleto.interf.Interface_MemoryDownloadEvent;
import com.garleto.garleto.protocol.def_protocol;
import com.garleto.garleto.protocol.ptl_imp_message_revoke_cmd_recieved;
import com.garleto.garleto.ptl.ptl_get_mem;
import com.garleto.garleto.socket.mem_download;
import com.garleto.garleto.utils.CommonUtils;
import com.garleto.garleto.utils.ZlibUtils;

import java.nio.ByteBuffer;

public class net_userstate implements Interface_MemoryDownloadEvent
{
    private Handler handler;
    private Interface_MemoryDownloadEvent m_listener;

    private mem_download m_download;

    public net_userstate(String server_domain, int server_port, long UserUID, Interface_MemoryDownloadEvent listener){
        this.handler = new Handler();
        this.m_listener = listener;
        this.m_download = new mem_download(server_domain, server_port, UserUID, (short)enum_msg_file_type.MFT_Memory_UserState.ordinal(),(short)0, (short)0,
                this, "net_userstate");
    }

    @Override
    public void Interface_Memory_DownloadEvent(final int Event, boolean state, byte[] buffer, int iLength)
    {
        boolean revoke = false;
        // Only a successful download whose length holds the 4-byte header and fits inside the
        // buffer is parsed.
        if(state && buffer != null && iLength >= 4 && iLength <= buffer.length) {

            // Parse download data packet
            ptl_get_mem GetPacket = new ptl_get_mem(buffer, iLength);

            // Leading 4-byte length, compared against the unpacked data below
            int mem_length = GetPacket.GetUInt32();
            iLength -= 4;

            // Decompress data
            ByteBuffer bb = ByteBuffer.allocate(iLength);
            byte[] zip = bb.array();
            System.arraycopy(buffer, 4, zip, 0, iLength);
            zip = ZlibUtils.decompress(bb.array());

            int length = zip.length;
            if(length > 0) {
                GetPacket = new ptl_get_mem(zip, length);
                // Here the record count is a 16-bit value at the very start of the inflated data,
                // with no skipped field before it.
                int iCount = GetPacket.GetUInt16();
                if (iCount > 0) {
                    // Fields are read in a fixed order: uid, online, run, signature, photo count,
                    // crc. Reading one out of order shifts every later record.
                    for (int i = 0; i < iCount && GetPacket.GetPosition() < length; i++) {
                        long useruid = GetPacket.GetUInt32();
                        short online = GetPacket.GetUInt16();
                        short run = GetPacket.GetUInt16();
                        String signature = GetPacket.GetString((short) 1);
                        short photo_count = GetPacket.GetUInt16();
                        String crc = GetPacket.GetString((short) 0);

                        App.getInstance().g_runUserList.SetUserStateInfo(useruid,
                                                                            online,
                                                                            run,
                                                                            photo_count,
                                                                            signature,
                                                                            crc);

                        // An empty or whitespace-only crc clears the stored crc and calls
                        // deleteUserOldPhoto for that user.
                        if(crc.isEmpty() ||
                                crc.trim().length() == 0){
                            App.getInstance().g_sqliteUser.SetPhotoCrc(useruid, "");
                            App.getInstance().deleteUserOldPhoto(useruid, false);
                        }
                        else{
                            String result = App.getInstance().g_sqliteUser.GetPhotoCrc(useruid);
                            // An empty stored crc gives nothing to compare against, so no photo is
                            // deleted. Only a stored crc that differs from the new one triggers
                            // the delete.
                            if(!result.isEmpty()){
                                if(!CommonUtils.compareString(result, crc)){
                                    App.getInstance().deleteUserOldPhoto(useruid, false);
                                }
                            }
                        }
                    }
                }

                // Optional list of revoked messages, marked by DEF_CMD_REVOKE_MESSAGE_CMD
                if (mem_length > GetPacket.GetPosition() && length > GetPacket.GetPosition()) {
                    // Both checks must pass: the header length and the inflated length must each
                    // exceed what the records used. For example, mem_length 200 with 180 bytes
                    // read leaves room for the flag.
                    long flag = GetPacket.GetUInt32();
                    if (flag == AppDefine.DEF_CMD_REVOKE_MESSAGE_CMD) {
                        int revoke_count = GetPacket.GetUInt16();
                        if (revoke_count > 0)
                        {
                            revoke = true;
                            for (int i = 0; i < revoke_count && GetPacket.GetPosition() < length; i++) {
                                long xuid = GetPacket.GetUInt32();
                                long rowid = App.getInstance().g_sqliteXID.get_rowid_by_xid(xuid);
                                // Ids with no local row (rowid 0 or less) are skipped.
                                if (rowid > 0)
                                    App.getInstance().g_sqliteData.revoke_message_by_rowid(rowid);
                            }
                            // a main screen that counted the unread messages before counts again
                            if (App.getInstance().mainActivity != null)
                                handler.post(new Runnable() {
                                    public void run() {
                                        // mainActivity is checked again inside run because it can
                                        // be gone by the time the post executes.
                                        if (App.getInstance().mainActivity != null)
                                            App.getInstance().mainActivity.readAllNoshownMessage();
                                    }
                                });
                        }
                    }
                }
            }
        }

        // Notify the listener on the handler thread
        if(m_listener != null) {
            // This is posted for every call, failed downloads included, with a null buffer and
            // zero length, so the listener learns only the event and the success flag.
            handler.post(new Runnable() {
                public void run() {
                    m_listener.Interface_Memory_DownloadEvent(Event, state, null, 0);
                }
            });
        }

        // Tell the server the revoke commands were received
        if(revoke){
            // The acknowledgement is sent from the calling thread after the listener post. It goes
            // out once per download that revoked at least one id and carries the current user's
            // uid.
            ptl_imp_message_revoke_cmd_recieved revoke_cmd = new ptl_imp_message_revoke_cmd_recieved(def_protocol.PTL_MESSAGE_REVOKE_CMD_RECIEVED, 128);
            revoke_cmd.iUserUID = App.getInstance().m_currentUserUID;
            revoke_cmd.pack();
            App.getInstance().g_netKernel.Send(revoke_cmd.GetBuffer(), revoke_cmd.GetPosition());
        }
    }

    @Override
    public void Interface_Memory_DownloadEvent_ConnectFaild( final int Event, int Code)
    {

    }
}
