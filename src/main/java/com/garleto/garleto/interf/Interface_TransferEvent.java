/*
 * Callback receiving a transfer object, a message record and the step index of a transfer event.
 */
package com.garleto.garleto.interf;

import com.garleto.garleto.struct.tag_db_message;
import com.garleto.garleto.struct.tag_transfer_object;

public interface Interface_TransferEvent {
	public void Interface_TransferEvent(tag_transfer_object to, tag_db_message nmsg, int stepIndex);
}
