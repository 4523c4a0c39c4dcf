/*
 * Serializes a full user-profile update of eighteen fields: a 32-bit id, two update switches, an
 * 8-bit age, a 32-bit extension version, a sex switch and twelve Uni strings. Sending uses the
 * ptl_put writer from the ptl_id constructors, and receiving uses the ptl_get reader from the
 * byte-array constructor. pack() and unpack() list the same eighteen steps in the same order.
 */
package com.garleto.garleto.protocol;

import com.garleto.garleto.ptl.ptl_get;
import com.garleto.garleto.ptl.ptl_put;

public class ptl_imp_update_info 
{
	public ptl_put ptl_pack = null;
	public ptl_get ptl_unpack = null;
	
	public long iUserUID;
	/**
	 * pack() writes every field whatever bBaseUpdated and bExteUpdated hold, so these two switches
	 * travel as data and do not shorten or reorder the message.
	 */
	public boolean bBaseUpdated;
	public boolean bExteUpdated;
	/**
	 * This is packed with the 8-bit writer, so the intended range is 0..255 even though a short
	 * could hold more.
	 */
	public short iAge;
	public long iExtVersion;
	public boolean bSex;
	public String szName;						//用户名 unicode codepage UTF-8
	public String szShow;						//昵称 unicode codepage UTF-8
	public String szTel;
	public String szJobs;
	public String szFax;
	public String szEmail;
	public String szMobile;
	/**
	 * This is sent as a plain Uni string; no date parsing or checking happens here.
	 */
	public String szBirthday;
	public String szProvince;
	public String szCity;
	public String szWebsite;
	public String szOthers;

	public ptl_imp_update_info(int ptl_id, int iMemoryCapacity)
	{
		this.init();

		this.ptl_pack = new ptl_put(ptl_id, iMemoryCapacity);
	}

	public ptl_imp_update_info(int ptl_id, int iMemoryCapacity, int iProtocolVersion)
	{
		this.init();
		
		this.ptl_pack = new ptl_put(ptl_id, iMemoryCapacity, iProtocolVersion);
	}
	
	public ptl_imp_update_info(byte[] pMemoryBuffer, int iMemoryCapacity)
	{
		this.init();
		
		this.ptl_unpack = new ptl_get(pMemoryBuffer, iMemoryCapacity);
	}

	private void init()
	{
		iUserUID = 0;
		bBaseUpdated = false;
		bExteUpdated = false;
		iAge = 0;
		iExtVersion = 0;
		bSex = false;
		szName = "";
		szShow = "";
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
	 * The three switches are not next to each other: base flag, ext flag, age, ext version, then
	 * sex. A reader must follow this exact interleaving before the twelve strings, which run from
	 * name through others.
	 */
	public void pack()
	{
		this.ptl_pack.PutUInt32(iUserUID);
		this.ptl_pack.PutSwitch(bBaseUpdated);
		this.ptl_pack.PutSwitch(bExteUpdated);
		this.ptl_pack.PutUInt08(iAge);
		this.ptl_pack.PutUInt32(iExtVersion);
		this.ptl_pack.PutSwitch(bSex);
		this.ptl_pack.PutUniString(szName);
		this.ptl_pack.PutUniString(szShow);
		this.ptl_pack.PutUniString(szTel);
		this.ptl_pack.PutUniString(szJobs);
		this.ptl_pack.PutUniString(szFax);
		this.ptl_pack.PutUniString(szEmail);
		this.ptl_pack.PutUniString(szMobile);
		this.ptl_pack.PutUniString(szBirthday);
		this.ptl_pack.PutUniString(szProvince);
		this.ptl_pack.PutUniString(szCity);
		this.ptl_pack.PutUniString(szWebsite);
		this.ptl_pack.PutUniString(szOthers);
	}

	/**
	 * This mirrors pack() step for step; because the strings all share one type, misplacing one
	 * call here would not fail but would assign each later string to the wrong field.
	 */
	public void unpack()
	{
		iUserUID = this.ptl_unpack.GetUInt32();
		bBaseUpdated = this.ptl_unpack.GetSwitch();
		bExteUpdated = this.ptl_unpack.GetSwitch();
		iAge = this.ptl_unpack.GetUInt08();
		iExtVersion = this.ptl_unpack.GetUInt32();
		bSex = this.ptl_unpack.GetSwitch();
		szName = this.ptl_unpack.GetUniString();
		szShow = this.ptl_unpack.GetUniString();
		szTel = this.ptl_unpack.GetUniString();
		szJobs = this.ptl_unpack.GetUniString();
		szFax = this.ptl_unpack.GetUniString();
		szEmail = this.ptl_unpack.GetUniString();
		szMobile = this.ptl_unpack.GetUniString();
		szBirthday = this.ptl_unpack.GetUniString();
		szProvince = this.ptl_unpack.GetUniString();
		szCity = this.ptl_unpack.GetUniString();
		szWebsite = this.ptl_unpack.GetUniString();
		szOthers = this.ptl_unpack.GetUniString();
	}
	
	public byte[] GetBuffer()
	{
		return this.ptl_pack.GetBuffer();
	}

	public int GetPosition()
	{
		return this.ptl_pack.GetPosition();
	}
}
