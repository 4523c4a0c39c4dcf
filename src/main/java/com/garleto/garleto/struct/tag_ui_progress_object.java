/*
 * Ties a chat row's view holder and progress bar to a message serial and database row, with the
 * current progress value.
 */
package com.garleto.garleto.struct;

import android.widget.ProgressBar;

import com.garleto.garleto.chat.ChatMessageAdapter;

public class tag_ui_progress_object {
	public ChatMessageAdapter.ChatViewHolder UI = null;
	public long globalSerialID; //消息序列
	public long dbrowid;
	public ProgressBar Bar = null;
	public float progress = 0;
}
