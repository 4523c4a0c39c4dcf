/*
 * Callback reporting a server test's server id, success flag and description.
 */
package com.garleto.garleto.interf;

public interface Interface_TestServer {
	public void Interface_TestServerResult(int serverid, boolean bsucceed, String des);
}
