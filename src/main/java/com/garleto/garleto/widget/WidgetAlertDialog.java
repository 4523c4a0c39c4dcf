/*
 * Builds a new Dialog from a fixed layout with five row slots on every init call. It shows one row
 * per list item and hides the rest, so items after the fifth never appear. The title view is
 * hidden when the title is null or empty. Each shown row and the cancel button dismiss the dialog,
 * and rows then pass their index to the listener. The window is moved to the bottom and stretched
 * to full width just before show.
 */
package com.garleto.garleto.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.garleto.garleto.R;

import java.util.List;

/**
 * A choice sheet at the bottom of the screen: an optional title, up to five item rows and a
 * cancel button. init builds and shows it; a tap on row i closes it and reports i.
 */
public class WidgetAlertDialog {

	public interface OnItemClickListner {
		void onClick(int which);
	}

	/**
	 * ROW_IDS[i] is the tappable row for item i and TEXT_IDS[i] is its label; the two arrays must
	 * keep the same length and order.
	 */
	private static final int[] ROW_IDS = { R.id.ll_content1, R.id.ll_content2, R.id.ll_content3,
			R.id.ll_content4, R.id.ll_content5 };
	private static final int[] TEXT_IDS = { R.id.tv_content1, R.id.tv_content2, R.id.tv_content3,
			R.id.tv_content4, R.id.tv_content5 };

	private Context context;
	private String title;
	private List<String> items;
	private Dialog dialog;

	public WidgetAlertDialog(Context context, String title, List<String> items) {
		this.context = context;
		this.title = title;
		this.items = items;
	}

	public void init(final OnItemClickListner listener) {
		dialog = new Dialog(context, R.style.MyDialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_dialog_alert);
		dialog.setCanceledOnTouchOutside(true);

		TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
		if (title != null && title.length() > 0) {
			tvTitle.setText(title);
			tvTitle.setVisibility(View.VISIBLE);
		} else {
			tvTitle.setVisibility(View.GONE);
		}

		// A null list counts as empty, so every row is hidden and only cancel remains.
		int count = items == null ? 0 : items.size();
		for (int i = 0; i < ROW_IDS.length; i++) {
			View row = dialog.findViewById(ROW_IDS[i]);
			if (i >= count) {
				row.setVisibility(View.GONE);
				continue;
			}
			((TextView) dialog.findViewById(TEXT_IDS[i])).setText(items.get(i));
			row.setVisibility(View.VISIBLE);
			// Copied into a final local so that each click listener reports its own row index.
			final int which = i;
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is dismissed before the listener runs.
					dialog.dismiss();
					if (listener != null)
						listener.onClick(which);
				}
			});
		}

		dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Window window = dialog.getWindow();
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			window.setAttributes(lp);
		}
		dialog.show();
	}
}
