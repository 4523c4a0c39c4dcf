/*
 * Packs or unpacks a large record: four 32-bit values, an 8-bit iAge, then ten Uni-form strings.
 * It begins with the same iUserUID, iRequestUID and iRequestVersion triple as ptl_imp_query_info,
 * in the same order. Each string defaults to empty, so a writer that fills only a few fields still
 * packs all ten, with the rest empty.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_query_info_ret {
	
	public ptl_put ptl_pack;
	public ptl_get ptl_unpack;
	public long iUserUID;
	public long iRequestUID;
	public long iRequestVersion;
	public long iExtVersion;
	/**
	 * Stored as a short but written with PutUInt08, so only values 0 to 255 fit the field as laid
	 * out.
	 */
	public short iAge;
	public String szTel;
	public String szJobs;
	public String szFax;
	public String szEmail;
	public String szMobile;
	public String szBirthday;
	public String szProvince;
	public String szCity;
	public String szWebsite;
	public String szOthers;
	
	public ptl_imp_query_info_ret(int ptl_id, int iMemoryCapacity)
	{
		init();
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
	}
	
	public ptl_imp_query_info_ret(int ptl_id, int iMemoryCapacity, int iProtocolVersion)
	{
		init();
		ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
	};
	
	public ptl_imp_query_info_ret(byte[] pMemoryBuffer, int iMemoryCapacity)
	{
		init();
		ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
	}
	
	private void init()
	{
		iUserUID = 0;
		iRequestUID = 0;
		iRequestVersion = 0;
		iExtVersion = 0;
		iAge = 0;
		szTel = "";
		szJobs = "";
		szFax = "";
		szEmail = "";
		szMobile = "";
		szBirthday = "";
		szProvince = "";
		szCity = "";
		szWebsite = "";
		szOthers = "";
	}
	
	/**
	 * Ten strings follow the fixed part in the order tel, jobs, fax, email, mobile, birthday,
	 * province, city, website, others. They all use the same Uni form, so nothing but position
	 * distinguishes one from another at the reader.
	 */
	public void pack()
	{	
		ptl_pack.PutUInt32(iUserUID);
		ptl_pack.PutUInt32(iRequestUID);
		ptl_pack.PutUInt32(iRequestVersion);
		ptl_pack.PutUInt32(iExtVersion);
		ptl_pack.PutUInt08(iAge);
		ptl_pack.PutUniString(szTel);
		ptl_pack.PutUniString(szJobs);
		ptl_pack.PutUniString(szFax);
		ptl_pack.PutUniString(szEmail);
		ptl_pack.PutUniString(szMobile);
		ptl_pack.PutUniString(szBirthday);
		ptl_pack.PutUniString(szProvince);
		ptl_pack.PutUniString(szCity);
		ptl_pack.PutUniString(szWebsite);
		ptl_pack.PutUniString(szOthers);
	}
	
	/**
	 * Call this once on an instance built from a byte array. The fifteen reads match pack() one
	 * for one in count, order and kind.
	 */
	public void unpack()
	{
		iUserUID = ptl_unpack.GetUInt32();
		iRequestUID = ptl_unpack.GetUInt32();
		iRequestVersion = ptl_unpack.GetUInt32();
		iExtVersion = ptl_unpack.GetUInt32();
		iAge = ptl_unpack.GetUInt08();
		szTel = ptl_unpack.GetUniString();
		szJobs = ptl_unpack.GetUniString();
		szFax = ptl_unpack.GetUniString();
		szEmail = ptl_unpack.GetUniString();
		szMobile = ptl_unpack.GetUniString();
		szBirthday = ptl_unpack.GetUniString();
		szProvince = ptl_unpack.GetUniString();
		szCity = ptl_unpack.GetUniString();
		szWebsite = ptl_unpack.GetUniString();
		szOthers = ptl_unpack.GetUniString();
	}
	
	public byte[] GetBuffer()
	{
		return ptl_pack.GetBuffer();
	}
	
	public int GetPosition()
	{
		return ptl_pack.GetPosition();
	}
}
