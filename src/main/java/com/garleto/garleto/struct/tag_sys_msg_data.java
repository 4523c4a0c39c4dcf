package com.garleto.garleto.struct;

/**
 * Implements Cloneable without a public clone; Object.clone stays protected, so only this class or
 * a subclass can call it.
 */
public class tag_sys_msg_data     implements Cloneable
{
	public long UID = 0;
	public int  Type = 0; // REG_REFUSE, PAY_FAILED, PAY_NOTHING, NEW_FRIEND, LOAN_OK, BACK_MONEY, BACK_INFO, PUBS_PROMOTE, NEW_USER_TIP,CHICK_REMIND
	//                   PAY_SUCC,
	public int  ShowTime = 0;
	/**
	 * FormWidth and FormHeight default to 0, as does FormPos.
	 */
	public int  FormPos = 0; //0: Center, 1:nearLeft 2:nearRight   3: pubs
	public int  FormWidth = 0;
	public int  FormHeight = 0;
	public String szTitle = "";
	public String szText = "";
	public String szSendTime = "";
}
