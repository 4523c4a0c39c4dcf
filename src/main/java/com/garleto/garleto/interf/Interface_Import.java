package com.garleto.garleto.interf;

public interface Interface_Import {
	/**
	 * Reports whether an import of importType succeeded.
	 */
	public void Interface_Import_Return(int importType,boolean result);
}
