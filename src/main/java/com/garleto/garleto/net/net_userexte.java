/*
 * Downloads a compressed memory block of user extension data through mem_download and writes each
 * user's email, mobile and address into the app's running user list. mem_download reports the
 * finished download through Interface_Memory_DownloadEvent. The handler then strips the 4-byte
 * header, inflates the rest with ZlibUtils and reads it record by record.
 */
package com.garleto.garleto.net;

import android.os.Handler;

import com.garleto.garleto.App;
import com.garleto.garleto.enumerate.enum_msg_file_type;
import com.garleto.garleto.interf.Interface_MemoryDownloadEvent;
import com.garleto.garleto.ptl.ptl_get_mem;
import com.garleto.garleto.socket.mem_download;
import com.garleto.garleto.utils.ZlibUtils;

import java.nio.ByteBuffer;

public class net_userexte implements Interface_MemoryDownloadEvent
{
    private Handler handler;
    private Interface_MemoryDownloadEvent m_listener;

    private mem_download m_download;

    public net_userexte(String server_domain, int server_port, long UserUID, Interface_MemoryDownloadEvent listener){
        this.handler = new Handler();
        this.m_listener = listener;
        this.m_download = new mem_download(server_domain, server_port, UserUID, (short)enum_msg_file_type.MFT_Memory_UserExte.ordinal(),(short)0, (short)0,
                this, "net_userexte");
    }

    @Override
    public void Interface_Memory_DownloadEvent(final int Event, boolean state, byte[] buffer, int iLength)
    {
        // Nothing is parsed unless the download succeeded and the length covers the 4-byte header
        // without running past the buffer; iLength 4 passes and leaves zero bytes to inflate.
        if(state && buffer != null && iLength >= 4 && iLength <= buffer.length) {

            // Parse download data packet
            ptl_get_mem GetPacket = new ptl_get_mem(buffer, iLength);

            // Skip the leading 4-byte header
            GetPacket.GetUInt32();
            iLength -= 4;

            // Decompress data
            ByteBuffer bb = ByteBuffer.allocate(iLength);
            byte[] zip = bb.array();
            // The bytes after the header go into an array of exactly the payload size, because
            // decompress takes the whole array; iLength 104 gives a 100-byte array.
            System.arraycopy(buffer, 4, zip, 0, iLength);
            zip = ZlibUtils.decompress(bb.array());

            int length = zip.length;
            if(length > 0) {
                GetPacket = new ptl_get_mem(zip, length);
                // The first 32-bit value of the inflated data is skipped, and the second is the
                // record count.
                GetPacket.GetUInt32();
                long iCount = GetPacket.GetUInt32();
                if (iCount > 0) {
                    // The loop ends at the count or at the end of the inflated data, whichever
                    // comes first. Each record is a 32-bit uid followed by three strings.
                    for (int i = 0; i < iCount && GetPacket.GetPosition() < length; i++) {
                        long useruid = GetPacket.GetUInt32();
                        String email = GetPacket.GetString((short) 1);
                        String mobile = GetPacket.GetString((short) 1);
                        String address = GetPacket.GetString((short) 1);

                        App.getInstance().g_runUserList.UpdateUserCardInfo( useruid, email, mobile, address);
                    }
                }
            }
        }
    }

    @Override
    public void Interface_Memory_DownloadEvent_ConnectFaild( final int Event, int Code)
    {

    }
}
