/*
 * Callback that receives a network state as an int code.
 */
package com.garleto.garleto.interf;

public interface Interface_NetworkState {
	public void Interface_NetworkStateChanged(int state);
}
