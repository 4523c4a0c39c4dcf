/*
 * Lets the user choose a chat font size from five fixed values, 16 to 24 in steps of 2, and saves
 * the choice at once. onCreate lists the sizes, converts the stored size to a list index with
 * LoadFontSizeSetting and attaches the adapter. A tap on a row or its radio sets
 * mSelectedVariation, redraws the list and calls SaveFontSizeSetting, which turns the index back
 * into a size. The two switches must stay in step with the order of fontSizeList.
 */
package com.garleto.garleto.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.garleto.garleto.App;
import com.garleto.garleto.R;

import java.util.ArrayList;
import java.util.List;

public class Activity_Font extends FragmentActivity {
	
	private ListView fontListView;
	private List<String> fontSizeList;
	private MyFontListViewAdapter fontAdapter;
	private int mSelectedVariation = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_font);
		fontListView = (ListView) findViewById(R.id.listview_font);
		fontListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		fontListView.setDividerHeight(1);
		fontSizeList = new ArrayList<String>();
		fontSizeList.add("16");
		fontSizeList.add("18");
		fontSizeList.add("20");
		fontSizeList.add("22");
		fontSizeList.add("24");
		mSelectedVariation = LoadFontSizeSetting();
		fontAdapter = new MyFontListViewAdapter(this);
		fontListView.setAdapter(fontAdapter);
	}
	
	public void back(View view){
		finish();
	}
	
	
	public int LoadFontSizeSetting(){

		int index = 0;
		// Maps the stored size to a row index after clamping it to 16..24. For example, 30 becomes
		// 24 and index 4, and 10 becomes 16 and index 0. An in-range odd size such as 17 matches
		// no case and stays at index 0.
		int fontSize = App.getInstance().g_Config.GetFontSize();

		if(fontSize<16){
			fontSize = 16;
		}
		if(fontSize>24){
			fontSize = 24;
		}
		switch (fontSize) {
			case 16: index = 0; break; 
			case 18: index = 1; break;
			case 20: index = 2; break;
			case 22: index = 3; break;
			case 24: index = 4; break;
		}

		return index;
	}
	
	public void SaveFontSizeSetting(int index) {

		// Saves the size, not the index, under config/fontsize. Index 2 writes "20", and any index
		// outside 0..4 keeps the default 16.
		int fontSize = 16;
		switch (index) {
			case 0: fontSize = 16; break;
			case 1: fontSize = 18; break;
			case 2: fontSize = 20; break;
			case 3: fontSize = 22; break;
			case 4: fontSize = 24; break;
		}
		App.getInstance().g_Config.saveUserConfig("config", "fontsize", fontSize + "");
	}
	
	class MyFontListViewAdapter extends BaseAdapter {

		private Context context;
		
		public MyFontListViewAdapter(Context context) {

			this.context = context;
		}

		@Override
		public int getCount() {

			return fontSizeList.size();
		}

		@Override
		public Object getItem(int position) {
			
			return fontSizeList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			FontItemUINode fontItemUI;
			
			if(convertView == null) {

				convertView = LayoutInflater.from(context).inflate(R.layout.row_setting_font, null);
				fontItemUI = new FontItemUINode();
				fontItemUI.font_radio = (RadioButton) convertView.findViewById(R.id.font_radio);

				convertView.setTag(fontItemUI);
			} else {
				
				fontItemUI = (FontItemUINode) convertView.getTag();
			}

			String item = (String) getItem(position);
			fontItemUI.font_radio.setText(item);

			// Both branches set the check state because a recycled row keeps whatever the previous
			// position left on the radio.
			if(position == mSelectedVariation)
				fontItemUI.font_radio.setChecked(true);
			else
				fontItemUI.font_radio.setChecked(false);
			
			// Listeners are attached again on each bind so that the captured position is this
			// row's own. The radio and the row share the same selection action.
			fontItemUI.font_radio.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mSelectedVariation = position;
					fontAdapter.notifyDataSetChanged();
					SaveFontSizeSetting(position);
				}
			});
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mSelectedVariation = position;
					fontAdapter.notifyDataSetChanged();
					SaveFontSizeSetting(position);
				}
			});
			return convertView;
		}
	}

	class FontItemUINode {
		
		public RadioButton font_radio;
	}
}
