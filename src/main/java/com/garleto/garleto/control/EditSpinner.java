/*
 * Puts a drawable at the right end of the field, reads its size and the popup's layout from
 * attributes, and wires the row picks and text changes to the popup. Touches go through
 * onTouchEvent: a press that starts inside the drawable's zone is consumed through to its release,
 * and a release still inside that zone calls togglePopup. Opening first clears the filter and
 * shows the list only when filtering completes, so the list opens with every row. The selecting
 * flag keeps the text written for a picked row from filtering the list again.
 */
package com.garleto.garleto.control;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;

import com.garleto.garleto.R;

/**
 * An EditText with a drop-down list of choices (the saved servers). A tap on the drawable at the
 * right end opens the whole list or closes it; while it is open, typing narrows it through the
 * adapter's filter. Picking a row puts its text into the field. Attributes: R.styleable.EditSpinner.
 */
public class EditSpinner extends EditText {

	public interface OnShowListener {
		void onShow();
	}

	private final ListPopupWindow popup;
	private ListAdapter adapter;
	private Filter filter;
	private OnShowListener onShowListener;
	private Drawable dropDownDrawable;
	private int anchorId = View.NO_ID;
	/**
	 * Set when a press lands on the drawable; the rest of that gesture is then kept from the text
	 * field.
	 */
	private boolean drawableTouched = false;
	/**
	 * True only while a picked row's text is written, so afterTextChanged does not filter on it.
	 */
	private boolean selecting = false;

	public EditSpinner(Context context) {
		this(context, null);
	}

	public EditSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		popup = new ListPopupWindow(context);
		// The modal popup takes the touches, and INPUT_METHOD_NEEDED keeps the keyboard up so
		// typing can go on narrowing the list.
		popup.setModal(true);
		popup.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NEEDED);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EditSpinner);
		// This is only an id; the view is looked up from the root each time the list opens, and
		// the field itself is used when it is not found.
		anchorId = a.getResourceId(R.styleable.EditSpinner_dropDownAnchor, View.NO_ID);
		int animStyle = a.getResourceId(R.styleable.EditSpinner_dropDownAnimStyle, 0);
		if (animStyle != 0) popup.setAnimationStyle(animStyle);
		dropDownDrawable = a.getDrawable(R.styleable.EditSpinner_dropDownDrawable);
		if (dropDownDrawable == null) {
			try {
				dropDownDrawable = context.getResources().getDrawable(R.drawable.spinner);
			} catch (Resources.NotFoundException e) {
				dropDownDrawable = null;
			}
		}
		// An explicit size attribute wins over the drawable's intrinsic size; 0 here is later
		// replaced by the line height.
		int drawableW = a.getDimensionPixelSize(R.styleable.EditSpinner_dropDownDrawableWidth,
				dropDownDrawable != null ? dropDownDrawable.getIntrinsicWidth() : 0);
		int drawableH = a.getDimensionPixelSize(R.styleable.EditSpinner_dropDownDrawableHeight,
				dropDownDrawable != null ? dropDownDrawable.getIntrinsicHeight() : 0);
		int spacing = a.getDimensionPixelSize(R.styleable.EditSpinner_dropDownDrawableSpacing, 0);
		// getLayoutDimension accepts match_parent, wrap_content or a plain dimension.
		popup.setWidth(a.getLayoutDimension(R.styleable.EditSpinner_dropDownWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
		popup.setHeight(a.getLayoutDimension(R.styleable.EditSpinner_dropDownHeight, ViewGroup.LayoutParams.WRAP_CONTENT));
		Drawable selector = a.getDrawable(R.styleable.EditSpinner_dropDownSelector);
		if (selector != null) popup.setListSelector(selector);
		a.recycle();

		if (dropDownDrawable != null) {
			// A placeholder without a size of its own gets one line of text.
			if (drawableW <= 0) drawableW = getLineHeight();
			if (drawableH <= 0) drawableH = getLineHeight();
			dropDownDrawable.setBounds(0, 0, drawableW, drawableH);
			Drawable[] cd = getCompoundDrawables();
			// Only the right drawable is replaced, so drawables set on the other sides stay.
			setCompoundDrawables(cd[0], cd[1], dropDownDrawable, cd[3]);
			setCompoundDrawablePadding(spacing);
		}

		popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the rows as the adapter reports them now, which after
				// filtering is the narrowed list.
				Object item = adapter.getItem(position);
				selecting = true;
				setText(item == null ? "" : item.toString());
				selecting = false;
				// Moves the cursor to the end of the picked text.
				setSelection(getText().length());
				popup.dismiss();
			}
		});

		addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// Typing narrows the list only while it is open; when the list is closed, typing
				// never opens it.
				if (!selecting && filter != null && popup.isShowing())
					filter.filter(s);
			}
		});
	}

	/**
	 * The type bound makes getFilter available; a null adapter clears both the adapter and the
	 * filter, so the list can no longer open.
	 */
	public <T extends ListAdapter & Filterable> void setAdapter(T adapter) {
		this.adapter = adapter;
		this.filter = adapter == null ? null : adapter.getFilter();
		popup.setAdapter(adapter);
	}

	public void setOnShowListener(OnShowListener listener) {
		onShowListener = listener;
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		popup.setOnDismissListener(listener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (dropDownDrawable != null) {
			// The zone starts at the drawable's left edge, spacing included. Example: width 400,
			// right padding 16, drawable 48, spacing 8 gives x >= 328.
			boolean inDrawable = event.getX() >= getWidth() - getPaddingRight()
					- dropDownDrawable.getBounds().width() - getCompoundDrawablePadding();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				drawableTouched = inDrawable;
				if (inDrawable) return true;
				break;
			case MotionEvent.ACTION_MOVE:
				if (drawableTouched) return true;
				break;
			case MotionEvent.ACTION_UP:
				if (drawableTouched) {
					drawableTouched = false;
					// A release outside the zone ends the gesture without toggling, but the event
					// is still consumed.
					if (inDrawable) togglePopup();
					return true;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				drawableTouched = false;
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	private void togglePopup() {
		if (popup.isShowing()) {
			popup.dismiss();
			return;
		}
		if (adapter == null) return;
		if (filter != null) {
			// An empty constraint brings back every row, then the list opens.
			filter.filter(null, new Filter.FilterListener() {
				public void onFilterComplete(int count) {
					showPopup();
				}
			});
		} else {
			showPopup();
		}
	}

	private void showPopup() {
		// Nothing is shown, and the show listener is not called, when there are no rows or the
		// view has no window to attach a popup to.
		if (adapter == null || adapter.getCount() == 0 || getWindowToken() == null) return;
		View anchor = null;
		if (anchorId != View.NO_ID) anchor = getRootView().findViewById(anchorId);
		popup.setAnchorView(anchor != null ? anchor : this);
		popup.show();
		if (onShowListener != null) onShowListener.onShow();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Closes the popup so it does not stay open after its anchor has left the window.
		if (popup.isShowing()) popup.dismiss();
		super.onDetachedFromWindow();
	}
}
