package com.garleto.garleto.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Emoji page grid. It measures all its rows, so a page in the emoji ViewPager shows every face
 * without scrolling.
 */
public class ChatEmojiGridView extends GridView {

	public ChatEmojiGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
