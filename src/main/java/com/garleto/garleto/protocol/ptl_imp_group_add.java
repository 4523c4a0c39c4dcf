/*
 * Packs or unpacks a group-add record: result code, owner UID, group ID, group type and group
 * name. Its fields and their order are the same as ptl_imp_group_change, but the classes are
 * separate, so an edit to one layout does not change the other.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_group_add
{
    public short	iResult;
    public long		iOwnerUID;
    public long		iGroupID;
    public short	iGroupType;
    public String	szGroupName;
 
    public ptl_get	ptl_unpack;
    public ptl_put	ptl_pack;
    
    public ptl_imp_group_add( int ptl_id, int iMemoryCapacity, int iProtocolVersion )
    {
        init();
        ptl_pack = new ptl_put( ptl_id, iMemoryCapacity, iProtocolVersion );
    }
    
    public ptl_imp_group_add( int ptl_id, int iMemoryCapacity )
    {
        init();
        ptl_pack = new ptl_put( ptl_id, iMemoryCapacity );
    }
    
    public ptl_imp_group_add( byte[] pMemoryBuffer, int iMemoryCapacity )
    {
        init();
        ptl_unpack = new ptl_get( pMemoryBuffer, iMemoryCapacity );
    }
    
    private void init()
    {
        iResult		= 0;
        iOwnerUID	= 0;
        iGroupID	= 0;
        iGroupType	= 0;
        // Empty rather than null, so a record packed without a name still passes a String to
        // PutUniString.
        szGroupName	= "";
     }
    
    public void pack()
    {
        ptl_pack.PutUInt08	(iResult);
        ptl_pack.PutUInt32	(iOwnerUID);
        ptl_pack.PutUInt32	(iGroupID);
        ptl_pack.PutUInt08	(iGroupType);
        ptl_pack.PutUniString(szGroupName);
    }
    
    public void unpack()
    {
        // iResult is read first in this class whether the sender set it or left init's zero, so
        // every message carries a result slot.
        iResult		= ptl_unpack.GetUInt08();
        iOwnerUID	= ptl_unpack.GetUInt32();
        iGroupID	= ptl_unpack.GetUInt32();
        iGroupType	= ptl_unpack.GetUInt08();
        szGroupName	= ptl_unpack.GetUniString();
   }
    
    public byte[]	GetBuffer() 	{ return ptl_pack.GetBuffer(); }
    public int		GetPosition()	{ return ptl_pack.GetPosition(); }
};
