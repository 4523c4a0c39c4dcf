/*
 * Lets the user pick one of twelve chat backgrounds from a list and stores the choice as a
 * per-user setting. onCreate fills backgroundList with the row labels, reads the saved index into
 * mSelectedVariation and attaches the inner adapter. The adapter draws each row with a preview
 * image from g_Config and a radio button that is checked only for the selected index. Tapping the
 * radio or the row updates mSelectedVariation, redraws the list and saves the index at once, so
 * there is no separate confirm step.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.garleto.garleto.App;
import com.garleto.garleto.R;

import java.util.ArrayList;
import java.util.List;

public class Activity_Background extends FragmentActivity {
		
	private ListView backgroundListView;
	private List<String> backgroundList;
	private MyBackgroundListViewAdapter backgroundAdapter;
	/**
	 * Index into backgroundList of the chosen background. The list position doubles as the stored
	 * setting value, so reordering the labels would change what saved indices mean.
	 */
	private int mSelectedVariation = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_background);
		backgroundListView = (ListView) findViewById(R.id.listview_background);
		backgroundListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		backgroundListView.setDividerHeight(1);
		backgroundList = new ArrayList<String>();
		backgroundList.add("背景 1");
		backgroundList.add("背景 2");
		backgroundList.add("背景 3");
		backgroundList.add("背景 4");
		backgroundList.add("背景 5");
		backgroundList.add("背景 6");
		backgroundList.add("背景 7");
		backgroundList.add("背景 8");
		backgroundList.add("背景 9");
		backgroundList.add("背景 10");
		backgroundList.add("背景 11");
		backgroundList.add("背景 12");
		mSelectedVariation = LoadBackgroundSetting();
		backgroundAdapter = new MyBackgroundListViewAdapter(this);
		backgroundListView.setAdapter(backgroundAdapter);
	}
	
	public int LoadBackgroundSetting(){
		// Returns whatever g_Config holds under the config/background key; getView compares that
		// value against row positions as it is.
		return App.getInstance().g_Config.LoadUserInt("config", "background");
	}
	
	public void SaveBackgroundSetting(int index) {

		// The index is stored as its decimal string, so position 3 becomes "3", and
		// LoadBackgroundSetting reads it back as an int.
		App.getInstance().g_Config.saveUserConfig("config", "background", index + "");
	}
	
	public void back(View view){
		finish();
	}
	
	class MyBackgroundListViewAdapter extends BaseAdapter {

		private Context context;
		
		public MyBackgroundListViewAdapter(Context context) {

			this.context = context;
		}

		@Override
		public int getCount() {

			return backgroundList.size();
		}

		@Override
		public Object getItem(int position) {
			
			return backgroundList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			BackgroundItemUINode backgroundItemUI; 
			
			// Rows are recycled. A new view is inflated and its child views are cached in a
			// BackgroundItemUINode tag only once; later binds reuse the tag.
			if (convertView == null) {
				
				convertView = LayoutInflater.from(context).inflate(R.layout.row_setting_background, null);
				backgroundItemUI = new BackgroundItemUINode();
				backgroundItemUI.background_radio = (RadioButton) convertView.findViewById(R.id.background_radio);
				backgroundItemUI.chat_bg_image = (ImageView) convertView.findViewById(R.id.chat_bg_image);
				convertView.setTag(backgroundItemUI);
				
			} else {
				
				backgroundItemUI = (BackgroundItemUINode) convertView.getTag();
			}
			
			//检查图片
			backgroundItemUI.chat_bg_image.setImageDrawable(App.getInstance().g_Config.GetBackgroundImage(position, true));
			
			String item = (String) getItem(position);
			backgroundItemUI.background_radio.setText(item);
			//是否选中
			if(position == mSelectedVariation){
				
				backgroundItemUI.background_radio.setChecked(true);
				
			}else{
				
				backgroundItemUI.background_radio.setChecked(false);
			}
			
			// Listeners are replaced on every bind so that the captured position matches the row
			// now shown, not the one the view was first created for. The radio and the whole row
			// run the same selection action.
			backgroundItemUI.background_radio.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					mSelectedVariation = position;
					backgroundAdapter.notifyDataSetChanged();
					
					SaveBackgroundSetting(position);
				}
				
			});
			
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mSelectedVariation = position;
					backgroundAdapter.notifyDataSetChanged();
					
					SaveBackgroundSetting(position);
				}
			});
			return convertView;
		}	
	}
	
	class BackgroundItemUINode {
		
		public ImageView chat_bg_image;
		public RadioButton background_radio;
	}
}
