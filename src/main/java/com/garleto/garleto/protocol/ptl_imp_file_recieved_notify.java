/*
 * Converts a message holding a disk type, file ID, owner and uploader IDs, a 64-bit size, a name
 * and a hash string between fields and a protocol buffer. unpack reads from the buffer handed to
 * the byte-array constructor, and pack writes into the ptl_put created by a ptl_id constructor.
 * Only the helper for the chosen direction is created.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

//文件上传完毕通知
public class ptl_imp_file_recieved_notify {
    public short iDiskType;		/*磁盘类型*/
    public long iFileID;		
    public long iFileOwnerUID;
    public long iFileUploadUserID;
    public long iFileSize;		/*文件大小*/
    public String szFilename;	/*文件名*/
    public String szFileHash;	/*文件签名*/
    
    public ptl_get ptl_unpack;
    public ptl_put ptl_pack;
    
    public ptl_imp_file_recieved_notify(byte[] pMemoryBuffer, int iMemoryCapacity){
        init();
        ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
    }
    public ptl_imp_file_recieved_notify(int ptl_id, int iMemoryCapacity){
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
    }
    public ptl_imp_file_recieved_notify(int ptl_id, int iMemoryCapacity, int iProtocolVersion){
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
    }
    private void init(){
        iDiskType = 0;
        iFileID	= 0;		
        iFileOwnerUID = 0;
        iFileUploadUserID = 0;
        iFileSize = 0;
        szFilename = "";
        szFileHash = "";
    }

    public void pack(){
        ptl_pack.PutUInt08(iDiskType);
        ptl_pack.PutUInt32(iFileID);		
        ptl_pack.PutUInt32(iFileOwnerUID);
        ptl_pack.PutUInt32(iFileUploadUserID);
        ptl_pack.PutUInt64(iFileSize);
        ptl_pack.PutUniString(szFilename);
        // The file name and the hash use different string writers, PutUniString and PutAniString,
        // and unpack must pair each with its matching getter in the same order.
        ptl_pack.PutAniString(szFileHash);		
    }				
    public void unpack(){
        iDiskType = ptl_unpack.GetUInt08();
        iFileID	= ptl_unpack.GetUInt32();		
        iFileOwnerUID = ptl_unpack.GetUInt32();
        iFileUploadUserID = ptl_unpack.GetUInt32();
        // iFileSize is the only 64-bit field in this message, read with GetUInt64 into a long.
        iFileSize = ptl_unpack.GetUInt64();
        szFilename = ptl_unpack.GetUniString();
        szFileHash = ptl_unpack.GetAniString();
    }
    
    public byte[] GetBuffer(){return ptl_pack.GetBuffer();}
    public int GetPosition(){return ptl_pack.GetPosition();}
}
