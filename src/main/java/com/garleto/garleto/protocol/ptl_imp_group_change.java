/*
 * Carries a group-change record of result, owner UID, group ID, group type and name, in the same
 * field order as ptl_imp_group_add. pack writes through ptl_pack and unpack reads through
 * ptl_unpack. Which of them exists depends on the constructor, and the other stays null.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_group_change
{
    public short	iResult;
    public long		iOwnerUID;
    public long		iGroupID;
    public short	iGroupType;
    public String	szGroupName;
 
    public ptl_get	ptl_unpack;
    public ptl_put	ptl_pack;
    
    public ptl_imp_group_change( int ptl_id, int iMemoryCapacity, int iProtocolVersion )
    {
        init();
        ptl_pack = new ptl_put( ptl_id, iMemoryCapacity, iProtocolVersion );
    }
    
    public ptl_imp_group_change( int ptl_id, int iMemoryCapacity )
    {
        init();
        ptl_pack = new ptl_put( ptl_id, iMemoryCapacity );
    }
    
    /**
     * Built over received bytes: the fields hold only init's defaults until unpack is called. pack
     * here would throw NullPointerException because ptl_pack is null.
     */
    public ptl_imp_group_change( byte[] pMemoryBuffer, int iMemoryCapacity )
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
        iResult		= ptl_unpack.GetUInt08();
        iOwnerUID	= ptl_unpack.GetUInt32();
        iGroupID	= ptl_unpack.GetUInt32();
        iGroupType	= ptl_unpack.GetUInt08();
        szGroupName	= ptl_unpack.GetUniString();
   }
    
    public byte[]	GetBuffer() 	{ return ptl_pack.GetBuffer(); }
    public int		GetPosition()	{ return ptl_pack.GetPosition(); }
};
