package com.garleto.garleto.interf;

public interface Interface_Import {
	/**
	 * Reports whether the server answered on port.
	 */
	public void Interface_Import_Return(int port,boolean result);
}
