/*
 * Callback invoked when a recording finishes, given the recorded time length.
 */
package com.garleto.garleto.interf;

public interface Interface_RecordVoice {
	public void Interface_FinishRecording(long timeLen);
}
