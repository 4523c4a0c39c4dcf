/*
 * Queues user ids whose photos need downloading and works through the queue on one background
 * thread. It asks the app to download each photo in turn, pausing 400 ms between them. AddUser
 * only queues an id; RunThread must be called to drain the queue. Ids added while a task runs are
 * picked up by that task's loop, because it re-reads the size after each removal.
 */
package com.garleto.garleto.photos;

import com.garleto.garleto.App;
import com.garleto.garleto.enumerate.enum_msg_file_type;
import com.garleto.garleto.enumerate.enum_object_data_type;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class fun_photodownload {
    private List<Long> m_UserList;
    private ExecutorService executorService;

    public fun_photodownload(){
        executorService = Executors.newFixedThreadPool(1);
        m_UserList = Collections.synchronizedList(new ArrayList<Long>());
    }

    public void AddUser(long UserUID) {

        // FindUser returns 0 for "not found", so a duplicate is skipped, but a uid of 0 can't be
        // told apart and is added each time.
        if(FindUser(UserUID) != 0) return;
        m_UserList.add(UserUID);
    }

    public long FindUser(long UserUID) {
        // Held on the list, so a pool task can't remove the head between size and get.
        synchronized (m_UserList) {
            int iCount = m_UserList.size();
            for(int i = 0; i < iCount; i++)
            {
                long theUID = m_UserList.get(i);
                if(theUID == UserUID) return theUID;
            }
        }
        return 0;
    }

    public void RunThread()
    {
        // Each call submits another task; the one pool thread runs them in turn, so no two tasks
        // take the same list head.
        executorService.submit(new Runnable() {
            public void run()
            {
                // Download queued photos one by one
                try {

                    int icount = m_UserList.size();
                    while (icount > 0) {
                        // The head is removed only after its download request returns, so FindUser
                        // still sees it as queued while it is being handled.
                        long UID = m_UserList.get(0);
                        DownloadUserPhoto(UID);
                        m_UserList.remove(0);
                        icount = m_UserList.size();
                        try {
                            Thread.sleep(400);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {

                }
            }
        });
    }

    private void DownloadUserPhoto(long UID)
    {
        String szPath = App.getInstance().getUserPhotoFilename(UID);
        String thekey = UID + "m";

        // The photo is requested into the same per-user filename that
        // fun_photocache.UserPhotoFinishDownload reads.
        App.getInstance().needDownloadObject(0, szPath, thekey, (short)enum_msg_file_type.MFT_User_Photo.ordinal(),(short) enum_object_data_type.EOT_FF.ordinal(), (short)0, UID, 0, App.getInstance().mainActivity);
    }
}
