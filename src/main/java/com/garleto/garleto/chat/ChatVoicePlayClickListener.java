/*
 * Plays a chat voice message when its bubble is tapped, animating the bubble icon while a
 * SpeexPlayer plays the file. The static isPlaying and currentPlayListener are shared by all
 * instances, so starting one message first stops whichever is playing. Tapping the playing message
 * again stops it. The host Activity_Chat's playMsgId records the row being played and is reset to
 * 0 on stop, after which the adapter is refreshed. InitVoicePlayer must run before any click,
 * since every path reads the message and views it sets.
 */
package com.garleto.garleto.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garleto.garleto.Activity_Chat;
import com.garleto.garleto.App;
import com.garleto.garleto.R;
import com.garleto.garleto.interf.Interface_PlayVoice;
import com.garleto.garleto.speex.SpeexPlayer;
import com.garleto.garleto.struct.tag_db_message;

import java.io.File;

public class ChatVoicePlayClickListener implements View.OnClickListener, View.OnLongClickListener, Interface_PlayVoice{
	tag_db_message message;
	ImageView voiceIconView;
	private AnimationDrawable voiceAnimation = null;
	SpeexPlayer splayer = null;
	Activity activity;
	private BaseAdapter adapter;
	/**
	 * Shared by every instance: it is set to true in playVoice and back to false in stopPlayVoice.
	 */
	public static boolean isPlaying = false;
	public static ChatVoicePlayClickListener currentPlayListener = null;
	AudioManager audioManager;

	public void InitVoicePlayer(tag_db_message message, ImageView voiceIconView, BaseAdapter adapter, Activity activity){
		this.message = message;
		this.adapter = adapter;
		this.voiceIconView = voiceIconView;
		this.activity = activity;
	}
	
	public void stopPlayVoice(boolean isFinish){
		// Messages received by the current user get the "from" icons and others the "to" icons,
		// both here when stopped and in showAnimation.
		if(message.RecvID ==  App.getInstance().m_currentUserUID){
			voiceIconView.setImageResource(R.drawable.chatfrom_voice_playing);
		}else{
			voiceIconView.setImageResource(R.drawable.chatto_voice_playing);
		}
		if(voiceAnimation != null){
			voiceAnimation.stop();
		}			
		// When playback ended on its own the player is already done, so only a manual stop calls
		// stopPlay.
		if(!isFinish) if(splayer != null)splayer.stopPlay();
		isPlaying = false;
		((Activity_Chat)activity).playMsgId = 0;
		adapter.notifyDataSetChanged();
	}
	
	@SuppressWarnings("deprecation")
	private void setSpeakerphoneOn(boolean on){
		if (on) {
			audioManager.setSpeakerphoneOn(true);
			audioManager.setMode(AudioManager.MODE_NORMAL);
		}else{
			audioManager.setSpeakerphoneOn(false);
			// For earpiece playback, audio is routed to the earpiece in communication mode and the
			// activity's volume keys are pointed at the voice-call stream.
			audioManager.setRouting(AudioManager.MODE_NORMAL,
					AudioManager.ROUTE_EARPIECE, AudioManager.ROUTE_ALL);  
			App.getInstance().chatActivity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);   
		}
	}
	
	public void playVoice(String filePath, boolean useSpeaker){
		// A missing file returns before any state changes, so the icon, flags and playMsgId stay
		// as they were.
		if(!new File(filePath).exists()) return;
		((Activity_Chat)activity).playMsgId = message.RowID;
		audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setMicrophoneMute(false);
		if(useSpeaker == true){
			setSpeakerphoneOn(true);
		}else{
			setSpeakerphoneOn(false);
		}
		splayer = new SpeexPlayer(filePath, this);
		splayer.startPlay();
		isPlaying = true;
		currentPlayListener = this;
		showAnimation();
	}

	private void showAnimation(){
		// 播放动画
		if (message.RecvID == App.getInstance().m_currentUserUID){
			voiceIconView.setImageResource(R.drawable.voice_from_icon);			
		} else {
			voiceIconView.setImageResource(R.drawable.voice_to_icon);
		}
		voiceAnimation = (AnimationDrawable) voiceIconView.getDrawable();
		voiceAnimation.start();
	}
	
	@Override
	public void onClick(View v){
		if (isPlaying == true) {
			// A second tap on the message being played only stops it. A tap on another message
			// stops the current one and falls through to play this one.
			if ((((Activity_Chat)activity).playMsgId !=0) && (((Activity_Chat)activity).playMsgId == message.RowID)) {
				// 停止播放
				currentPlayListener.stopPlayVoice(false);
				return;
			}
			currentPlayListener.stopPlayVoice(false);
		}

		// The speaker choice is read from the saved user setting on every tap.
		boolean result = App.getInstance().g_Config.LoadUserBool("config", "usespeaker");
		playVoice(message.ObjFilename, result);
	}
	
	@Override
	public boolean onLongClick(View v) {
		App.getInstance().chatActivity.setMenuLongPressDbTag(message);
		return false;
	}
	
	@Override
	public void Interface_FinishPlaying(){
		// Callback for the SpeexPlayer that playVoice gives this listener. It passes true so
		// stopPlayVoice does not stop the player again.
		currentPlayListener.stopPlayVoice(true);
	}
}
