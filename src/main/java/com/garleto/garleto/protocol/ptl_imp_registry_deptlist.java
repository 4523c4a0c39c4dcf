/*
 * Packs and unpacks the header of a department list for registration: a registration switch, the
 * department count, a compression switch and a compressed length. Both methods handle the four
 * fields in one fixed order. Because init sets false or zero defaults, a fresh instance packs an
 * empty, uncompressed header.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_registry_deptlist
{
	public ptl_put ptl_pack = null;
	public ptl_get ptl_unpack = null;

	public ptl_imp_registry_deptlist(int ptl_id,int iMemoryCapacity)
	{
		init();
		ptl_pack = new ptl_put(ptl_id,iMemoryCapacity);
	}

	public ptl_imp_registry_deptlist(int ptl_id,int iMemoryCapacity,int iProtocolVersion)
	{
		init();
		ptl_pack = new ptl_put(ptl_id,iMemoryCapacity,iProtocolVersion);
	}

	public ptl_imp_registry_deptlist(byte[] pMemoryBuffer,int iMemoryCapacity)
	{
		init();
		ptl_unpack = new ptl_get(pMemoryBuffer,iMemoryCapacity);
	}

	private void init()
	{
		this.bRegSwitch = false;
		this.iDeptCount = 0;
		this.bCompressed = false;
		this.iCompressLen = 0;
	}

	public void pack()
	{
		//由包头开始
		ptl_pack.PutSwitch(bRegSwitch);
		ptl_pack.PutUInt16(iDeptCount);
		ptl_pack.PutSwitch(bCompressed);
		// The compressed length is written even when bCompressed is false, so unpack can read all
		// four fields without checking the switch first.
		ptl_pack.PutUInt16(iCompressLen);
	}

	public void unpack()
	{		
		bRegSwitch = ptl_unpack.GetSwitch();
		iDeptCount = ptl_unpack.GetUInt16();
		bCompressed = ptl_unpack.GetSwitch();
		iCompressLen = ptl_unpack.GetUInt16();
	}

	public byte[] GetBuffer() { return ptl_pack.GetBuffer(); }

	public int GetPosition() { return ptl_pack.GetPosition(); }

	public boolean  bRegSwitch;  //是否开放注册
	public short iDeptCount;  //部门总数量
	public boolean  bCompressed;  //数据是否压缩
	public short iCompressLen;//压缩后的数据长度
}
