/*
 * Keeps a pool of object descriptors parsed from semicolon-separated buffers, where each item is
 * index:hash with an optional width and height, and submits them for download through the App
 * instance. Nodes in m_ObjectList are deduplicated by hash. m_HashObjectList records hashes
 * already sent to App.needDownloadObject, so a second request for the same hash is skipped.
 * m_DbRowList records the row ids handed to SplitCustomObjectBuffer, and ClearListData empties all
 * three lists together.
 */
package com.garleto.garleto.run;

import com.garleto.garleto.App;
import com.garleto.garleto.enumerate.enum_msg_file_type;
import com.garleto.garleto.enumerate.enum_object_data_type;
import com.garleto.garleto.struct.tag_object_get;
import com.garleto.garleto.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class obj_getpool {
	//对象列表
    public List<tag_object_get> m_ObjectList =new ArrayList<tag_object_get>();
    /**
     * Filled only by DownloadObjectFile after a request is sent; FindDownloadingObject scans it to
     * suppress repeat requests for the same hash.
     */
    public List<String> m_HashObjectList = new ArrayList<>(); //已经提交的下载请求Hash
    /**
     * Appended on every SplitCustomObjectBuffer call and never deduplicated, so one row id can
     * appear several times.
     */
    public List<Long> m_DbRowList = new ArrayList<>();  //正在下载的DBRowID
    public void ClearListData(){
        m_ObjectList.clear();
        m_HashObjectList.clear();
        m_DbRowList.clear();
    }


    /**
     * Linear scan over m_DbRowList; true if the row was passed to SplitCustomObjectBuffer since
     * the last ClearListData.
     */
    public boolean DbRowIDExist(long dbRowID){
        for(int i=0; i<m_DbRowList.size(); i++){
            long rowid = m_DbRowList.get(i);
            if(dbRowID == rowid){
                return true;
            }
        }
        return false;
    }

    //拆分混合字符串，自动添加进下载队列
    public int SplitCustomObjectBuffer(long dbRowID, int msgType, long flagID, int objDataType, String objBuffer, boolean download){
        // The row id is recorded before parsing, so it is tracked even when the buffer is blank or
        // yields no valid items.
        m_DbRowList.add(dbRowID);
        if(objBuffer.trim().length()>0){
            String[] objItem = objBuffer.split(";");
            for(int k=0; k<objItem.length; k++) {
                String temp = objItem[k];
                if (temp.isEmpty() == false) {
                    String[] items = temp.split(":");
                    // Items with fewer than two fields or a hash shorter than 16 characters are
                    // skipped silently, and the hash is kept at full length here, unlike
                    // SplitHashBuffer; for example "2:0123456789ABCDEF:640:480" yields index 2,
                    // that hash, width 640 and height 480.
                    if(items.length >= 2 && items[1].length() >= 16) {
                        // A non-numeric index makes Integer.valueOf throw NumberFormatException,
                        // which ends the whole call and leaves items parsed before it in the pool.
                        int ObjIndex = Integer.valueOf(items[0]);
                        String ObjHash = items[1];
                        tag_object_get objNode = new tag_object_get();
                        // A serial id is taken from g_runSerialID for every accepted item, before
                        // AddCustomObject checks whether the hash is already pooled.
                        objNode.GlobalSerialID = App.getInstance().g_runSerialID.AddHashObject(ObjHash);
                        objNode.ObjIndex = ObjIndex;
                        objNode.ObjHash = ObjHash;
                        objNode.dbRowID = dbRowID;
                        objNode.MsgType = msgType;
                        objNode.FlagID = flagID;
                        objNode.ObjDataType = objDataType;
                        // Size fields are read only when exactly four fields exist; with three
                        // fields, width and height keep their defaults.
                        if(items.length == 4){
                            //SN:"AF BDAF5856F3E30CCE":200:300
                            objNode.ObjWidth = Integer.valueOf(items[2]);
                            objNode.ObjHeight = Integer.valueOf(items[3]);
                        }
                        // If the hash is already pooled, the existing node is returned and this
                        // node's row, type and size values are dropped.
                        tag_object_get objNewNode = AddCustomObject(objNode);
                        //auto add
                        if(download) {
                            // EOT_FF objects are pooled but never submitted.
                            if(objNode.ObjDataType != enum_object_data_type.EOT_FF.ordinal()) {
                                DownloadObjectFile(objNewNode);
                            }
                        }
                    }
                }
            }
        }
        // Returns the size of the whole pool, not the number of items parsed in this call.
        return m_ObjectList.size();
    }

    //添加单个对象并立即提交下载
    public void DownloadObjectInstantly(long globalSerialID, long dbRowID, int msgType, long flagID, int objDataType, int objIndex, String objHash, int width, int height){
        // Unlike SplitCustomObjectBuffer, the caller supplies the serial id and sizes, m_DbRowList
        // is not updated, and download is always attempted unless the type is EOT_FF.
        tag_object_get objNode = new tag_object_get();
        objNode.GlobalSerialID = globalSerialID;
        objNode.ObjIndex = objIndex;
        objNode.ObjHash = objHash;
        objNode.dbRowID = dbRowID;
        objNode.MsgType = msgType;
        objNode.FlagID = flagID;
        objNode.ObjDataType = objDataType;
        objNode.ObjWidth = width;
        objNode.ObjHeight = height;
        tag_object_get objNewNode = AddCustomObject(objNode);
        //auto add
        if(objNode.ObjDataType != enum_object_data_type.EOT_FF.ordinal()) {
            DownloadObjectFile(objNewNode);
        }
    }

   // 获取混合字符串对象列表
    public List<tag_object_get> SplitHashBuffer(String objBuffer){
        // Builds a detached list: these nodes are not added to m_ObjectList, get no serial id or
        // download, and carry only the index and the first 16 hash characters, so
        // "5:0123456789ABCDEFXY" gives index 5 and hash 0123456789ABCDEF.
        List<tag_object_get> ObjectList = new ArrayList<>();
        if(objBuffer.trim().length()>0){
            String[] objItem = objBuffer.split(";");
            for(int k=0; k<objItem.length; k++) {
                String temp = objItem[k];
                if (!temp.isEmpty()) {
                    String[] items = temp.split(":");
                    if(items.length >= 2 && items[1].length() >= 16) {
                        int ObjIndex = Integer.valueOf(items[0]);
                        String ObjHash = items[1].substring(0,16);
                        tag_object_get objNode = new tag_object_get();

                        objNode.ObjIndex = ObjIndex;
                        objNode.ObjHash = ObjHash;

                        ObjectList.add(objNode);
                    }
                }
            }
        }
        return ObjectList;
    }

    /**
     * Sends one download request for the node's hash, saved to the path App builds for type EOT_TT
     * and tagged with MFT_Cloud_Object plus the node's message type, flag id and row id.
     */
    public void DownloadObjectFile(tag_object_get objNode){
        // The node is flagged as submitted before the duplicate check, so a node whose hash was
        // already requested is also marked submitted without a new request.
        objNode.ObjSubmitted = true;

        if(FindDownloadingObject(objNode.ObjHash) == true)
            return;

        String savePath = App.getInstance().getObjectFilename(objNode.ObjHash, enum_object_data_type.EOT_TT.ordinal());
        // FlagID is narrowed to int here, so values outside the int range lose their high bits.
        App.getInstance().needDownloadObject(objNode.GlobalSerialID,savePath,objNode.ObjHash,
                (short)enum_msg_file_type.MFT_Cloud_Object.ordinal(),
                (short)enum_object_data_type.EOT_TT.ordinal(),
                (short)objNode.MsgType,
                (int)objNode.FlagID,
                objNode.dbRowID,
                App.getInstance().mainActivity
        );
        // The hash is recorded only after the request call returns, so if needDownloadObject
        // throws, the hash is not marked as requested.
        m_HashObjectList.add(objNode.ObjHash);
    }

    /**
     * Returns true if any non-null entry of m_HashObjectList matches objHash according to
     * CommonUtils.compareString.
     */
    public boolean FindDownloadingObject(String objHash){
        int size = m_HashObjectList.size();
        if(size > 0){
            for(int i=0; i<size; i++){
                String hash = m_HashObjectList.get(i);
                if(hash != null && CommonUtils.compareString(hash,objHash)){
                    return  true;
                }
            }
        }
        return false;
    }

    //查找对象
    public tag_object_get FindObjectNode(String  objHash)
    {
        // Returns the first pool node whose hash matches, or null; AddCustomObject adds a node
        // only when this lookup fails, so nodes added through it have distinct hashes.
        for(int k=0; k<m_ObjectList.size(); k++){
            tag_object_get objNode = m_ObjectList.get(k);
            if(CommonUtils.compareString(objHash,objNode.ObjHash) == true){
                return  objNode;
            }
        }
        return  null;
    }

    //添加链表新节点
    private tag_object_get AddCustomObject(tag_object_get srcNode){
        // On a miss, the listed fields of srcNode are copied into a fresh node rather than storing
        // the caller's object.
        tag_object_get objNewNode = FindObjectNode(srcNode.ObjHash);
        if(objNewNode == null) {
            objNewNode = new tag_object_get();
            objNewNode.GlobalSerialID = srcNode.GlobalSerialID;
            objNewNode.dbRowID = srcNode.dbRowID;
            objNewNode.MsgType = srcNode.MsgType;
            objNewNode.FlagID = srcNode.FlagID;
            objNewNode.ObjIndex = srcNode.ObjIndex;
            objNewNode.ObjDataType = srcNode.ObjDataType;
            objNewNode.ObjHash = srcNode.ObjHash;
            objNewNode.ObjWidth = srcNode.ObjWidth;
            objNewNode.ObjHeight = srcNode.ObjHeight;
            m_ObjectList.add(objNewNode);
        }
        return objNewNode;
    }

}
