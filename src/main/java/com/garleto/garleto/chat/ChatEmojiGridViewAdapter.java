/*
 * Feeds an emoji grid from a list of raw resource ids. Each cell's image is decoded from that
 * resource by EmojiOpener and shown as a fixed square whose side is 27 dp converted to pixels.
 */
package com.garleto.garleto.chat;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.garleto.garleto.App;
import com.garleto.garleto.R;
import com.garleto.garleto.emoji.EmojiOpener;
import com.garleto.garleto.widget.WidgetTransformUtil;

import java.util.List;

public class ChatEmojiGridViewAdapter extends ArrayAdapter<Integer>{

	public ChatEmojiGridViewAdapter(Context context, int textViewResourceId, List<Integer> objects){
		super(context, textViewResourceId, objects);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled cell when the grid supplies one; only new cells are inflated from
		// emoji_row.
		if(convertView == null){ 
			convertView = View.inflate(getContext(), R.layout.emoji_row, null); 
		}
		ImageView imageView = (ImageView)convertView.findViewById(R.id.iv_expression); 
		int emoji = getItem(position);
		EmojiOpener pngOpener = new EmojiOpener();
		// Decoding happens on every call, including for recycled views, so the raw resource is
		// read again each time a cell is shown.
		pngOpener.read(App.getInstance().getResources().openRawResource(emoji));
		imageView.setBackgroundDrawable(new BitmapDrawable(pngOpener.getImage()));
		// The same pixel value is used for width and height, so each cell is square.
		int itemWidth = WidgetTransformUtil.dip2px(App.getInstance().getApplicationContext(), 27.0f);
		AbsListView.LayoutParams iw = new AbsListView.LayoutParams(itemWidth, itemWidth);
		imageView.setLayoutParams(iw);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		return convertView;
	}
}
