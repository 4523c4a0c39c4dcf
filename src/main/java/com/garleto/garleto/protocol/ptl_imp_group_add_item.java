/*
 * Carries a result code followed by three IDs, owner UID, flag ID and group ID, through pack and
 * unpack. A writing instance is built with an ID and capacity and a reading one over a byte array.
 * Only the matching helper is created.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_group_add_item
{
    public short	iResult;
    public long		iOwnerUID;
    /**
     * iFlagID and iGroupID go through the same put and get calls, so this code cannot notice if
     * one side swaps them: both still decode, but each lands in the other's field.
     */
    public long		iFlagID;
    public long		iGroupID;
 
    public ptl_get	ptl_unpack;
    public ptl_put	ptl_pack;
    
    public ptl_imp_group_add_item( int ptl_id, int iMemoryCapacity, int iProtocolVersion )
    {
        init();
        ptl_pack = new ptl_put( ptl_id, iMemoryCapacity, iProtocolVersion );
    }
    
    public ptl_imp_group_add_item( int ptl_id, int iMemoryCapacity )
    {
        init();
        ptl_pack = new ptl_put( ptl_id, iMemoryCapacity );
    }
    
    public ptl_imp_group_add_item( byte[] pMemoryBuffer, int iMemoryCapacity )
    {
        init();
        ptl_unpack = new ptl_get( pMemoryBuffer, iMemoryCapacity );
    }
    
    private void init()
    {
        iResult		= 0;
        iOwnerUID	= 0;
        iFlagID		= 0;
        iGroupID	= 0;
     }
    
    public void pack()
    {
        ptl_pack.PutUInt08	(iResult);
        ptl_pack.PutUInt32	(iOwnerUID);
        ptl_pack.PutUInt32	(iFlagID);
        ptl_pack.PutUInt32	(iGroupID);
    }
    
    public void unpack()
    {
        iResult		= ptl_unpack.GetUInt08();
        iOwnerUID	= ptl_unpack.GetUInt32();
        iFlagID		= ptl_unpack.GetUInt32();
        iGroupID	= ptl_unpack.GetUInt32();
   }
    
    public byte[]	GetBuffer() 	{ return ptl_pack.GetBuffer(); }
    public int		GetPosition()	{ return ptl_pack.GetPosition(); }
};
