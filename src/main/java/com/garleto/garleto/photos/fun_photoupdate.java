/*
 * Decides which department users need a new photo by comparing the crc stored in SQLite with the
 * one in the running user list and checking that the photo file exists. The chosen ids are sent to
 * the server in batch query packets. CheckDeptUsers fills the queue and calls SendQueryPhoto,
 * which empties it and splits the ids over several packets when they don't fit in one.
 */
package com.garleto.garleto.photos;

import com.garleto.garleto.App;
import com.garleto.garleto.protocol.def_protocol;
import com.garleto.garleto.protocol.ptl_imp_query_user_photo_batch;
import com.garleto.garleto.struct.tag_dept_data;
import com.garleto.garleto.struct.tag_deptuser_sub_node;
import com.garleto.garleto.struct.tag_user_data;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class fun_photoupdate {

    private List<Long> m_UserList;

    public fun_photoupdate(){
        m_UserList = Collections.synchronizedList(new ArrayList<Long>());
    }

    public void AddUser(long UserUID) {
        if(FindUser(UserUID) != 0) return;
        m_UserList.add(UserUID);
    }

    public long FindUser(long UserUID) {
        int iCount = m_UserList.size();
        for(int i = 0; i < iCount; i++)
        {
            long theUID = m_UserList.get(i);
            if(theUID == UserUID) return theUID;
        }
        return 0;
    }

    public void CheckDeptUsers(tag_dept_data user_datas)
    {
        // A department already marked as checked adds nothing, but any ids still queued are sent
        // anyway.
        if(!user_datas.bCheckedUserPhoto) {

            int iCount = user_datas.userList.size();
            for (int i = 0; i < iCount; i++) {
                tag_deptuser_sub_node subNode = user_datas.userList.get(i);

                tag_user_data userdata = App.getInstance().g_runUserList.FindUserNode(subNode.uid);
                if (userdata != null) {
                    if(userdata.photo_is_new == false) {
                        String crc = App.getInstance().g_sqliteUser.GetPhotoCrc(subNode.uid);
                        // With no crc on either side there is nothing to fetch, so the user is
                        // marked current.
                        if(crc.isEmpty() && userdata.PhotoCrc.isEmpty()){
                            userdata.photo_is_new = true;
                            continue;
                        }
                        if (crc.compareTo(userdata.PhotoCrc) != 0) {
                            m_UserList.add(subNode.uid);
                        } else {
                            String szPath = App.getInstance().getUserPhotoFilename(subNode.uid);
                            File file = new File(szPath);
                            // A matching crc with no file on disk still needs a download, so the
                            // user is queued instead of marked current.
                            if (file.exists()) {
                                userdata.photo_is_new = true;
                            }
                            else{
                                if(!userdata.PhotoCrc.isEmpty())
                                    m_UserList.add(subNode.uid);
                            }
                        }
                    }
                }
            }
        }
        if(m_UserList.size() > 0) SendQueryPhoto();
    }

    public void SendQueryPhoto()
    {
        // Pack queued user ids until the packet reaches 1300 bytes; the rest go in a follow-up packet
        ptl_imp_query_user_photo_batch Cmd = new ptl_imp_query_user_photo_batch(def_protocol.PTL_QUERY_USER_PHOTO_BATCH, 8192);
        int iCount = m_UserList.size();
        Cmd.iUserCount = (short)iCount;
        // The first pack writes the header with the full queue size; the count is rewritten once
        // the real number is known.
        Cmd.pack();

        int iRealCount = 0;
        boolean bNeeSend = false;
        while(iCount > 0){
            // Another 32-bit id is added whenever the position is still below 1300, so a packet
            // can end at up to 1303 bytes.
            if(Cmd.GetPosition() < 1300)
            {
                long theid = m_UserList.get(0);
                Cmd.ptl_pack.PutUInt32(theid);
                iRealCount++;
                m_UserList.remove(0);
                iCount = m_UserList.size();
            }
            else
            {
                if(iCount > 0) bNeeSend = true;
                break;
            }
        }

        int ipos = Cmd.GetPosition();
        Cmd.iUserCount = (short)iRealCount;
        Cmd.ptl_pack.Reset();
        Cmd.pack();
        // The re-packed header must keep the same size, because restoring ipos is what keeps the
        // ids written after it.
        Cmd.ptl_pack.SetPosition(ipos);
        App.getInstance().g_netKernel.Send(Cmd.GetBuffer(), Cmd.GetPosition());

        if(bNeeSend)
        {
            // The follow-up call runs before the 800 ms pause and recurses again while ids remain,
            // until the queue is empty.
            SendQueryPhoto();
            try {
                Thread.sleep(800);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
