/*
 * Moves one file-list entry, made of a file name, a directory name, a size and two flags, into or
 * out of a protocol buffer. The protocol-id constructors make a packer and the byte-array
 * constructor makes an unpacker. Before either, init sets empty names, a zero size and false
 * flags. pack and unpack use the same field order.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_swp_udp_file_info {

    public String szFilename; //文件名(Uni)
    public String szDirname; //目录名(Uni)
    public long iFileSize; //文件大小
    public boolean bIsDirMode; //是否目录模式
    public boolean bThisIsDir; //文件列表中 是否目录

    public ptl_put ptl_pack;
    public ptl_get ptl_unpack;

    public ptl_imp_swp_udp_file_info(int ptl_id, int iMemoryCapacity) {
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
    }

    public ptl_imp_swp_udp_file_info(int ptl_id, int iMemoryCapacity, int iProtocolVersion) {
        init();
        ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
    }

    public ptl_imp_swp_udp_file_info(byte[] pMemoryBuffer, int iMemoryCapacity) {
        init();
        ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
    }

    private void init() {
        szFilename = "";
        szDirname = "";
        iFileSize = 0;
        bIsDirMode = false;
        bThisIsDir = false;
    }

    /**
     * Both names go through the Uni string writer, unlike the Ani strings in the address messages.
     * The two flags follow the size as switches: first the directory-mode flag, then the per-entry
     * flag.
     */
    public void pack() {
        ptl_pack.PutUniString(szFilename);
        ptl_pack.PutUniString(szDirname);
        ptl_pack.PutUInt64(iFileSize);
        ptl_pack.PutSwitch(bIsDirMode);
        ptl_pack.PutSwitch(bThisIsDir);
    }

    public void unpack() {
        szFilename = ptl_unpack.GetUniString();
        szDirname = ptl_unpack.GetUniString();
        iFileSize = ptl_unpack.GetUInt64();
        bIsDirMode = ptl_unpack.GetSwitch();
        bThisIsDir = ptl_unpack.GetSwitch();
    }

    public byte[] GetBuffer() {
        return ptl_pack.GetBuffer();
    }

    public int GetPosition() {
        return ptl_pack.GetPosition();
    }
}
