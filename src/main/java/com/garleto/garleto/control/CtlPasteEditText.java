package com.garleto.garleto.control;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The chat input. Paste inserts the clipboard as plain text at the cursor (replacing a
 * selection), so no styling or foreign spans come into the message.
 */
public class CtlPasteEditText extends EditText {

	public CtlPasteEditText(Context context) {
		super(context);
	}

	public CtlPasteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		if (id == android.R.id.paste) {
			ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = cm == null ? null : cm.getPrimaryClip();
			if (clip == null || clip.getItemCount() == 0) return false;
			CharSequence text = clip.getItemAt(0).coerceToText(getContext());
			if (text == null || text.length() == 0) return false;
			Editable edit = getText();
			int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
			int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
			edit.replace(start, end, text.toString());
			setSelection(start + text.length());
			return true;
		}
		return super.onTextContextMenuItem(id);
	}
}
