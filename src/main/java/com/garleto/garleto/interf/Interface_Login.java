/*
 * Callback receiving a login's two result codes, a result string and a parameter.
 */
package com.garleto.garleto.interf;

public interface Interface_Login {
	public void Interface_LoginResult(int ret, int appRet, String strRet,String param);
}
