/*
 * Callback invoked with no arguments when voice playback finishes.
 */
package com.garleto.garleto.interf;

public interface Interface_PlayVoice {
	public void Interface_FinishPlaying();
}
