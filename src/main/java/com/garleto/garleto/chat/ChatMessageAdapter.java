/*
 * Keeps a flat list of chat message entries and turns each into a row of an Android list view. New
 * messages go through addNAdapterMessage, which splits text with "/tt:<n>:" markers into one entry
 * per piece and gives each marker piece the object data with the same index. AppendMessage then
 * fixes each entry's UI type, places it at the top or bottom, and starts a download for image and
 * voice entries not yet on disk. getView inflates or reuses a row layout for that UI type, fills
 * it through one handler per type, and then sets the avatar and the timestamp. ChatViewHolder
 * keeps a row's views and is stored as the UI of a transfer progress record, so that setProgress
 * can redraw the row. List changes reach the screen only after refresh().
 */
package com.garleto.garleto.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garleto.garleto.Activity_Chat;
import com.garleto.garleto.App;
import com.garleto.garleto.AppDefine;
import com.garleto.garleto.R;
import com.garleto.garleto.emoji.EmojiText;
import com.garleto.garleto.enumerate.enum_msg_data_state;
import com.garleto.garleto.enumerate.enum_msg_type;
import com.garleto.garleto.enumerate.enum_object_data_type;
import com.garleto.garleto.enumerate.enum_user_state;
import com.garleto.garleto.gifview.GifDecoder;
import com.garleto.garleto.gifview.GifImageView;
import com.garleto.garleto.struct.tag_db_message;
import com.garleto.garleto.struct.tag_object_pure;
import com.garleto.garleto.struct.tag_ui_progress_object;
import com.garleto.garleto.struct.tag_user_data;
import com.garleto.garleto.task.LoadGifImageTask;
import com.garleto.garleto.task.LoadImageTask;
import com.garleto.garleto.utils.CommonUtils;
import com.garleto.garleto.utils.DateUtils;
import com.garleto.garleto.utils.FileOperation;
import com.garleto.garleto.utils.ImageCache;
import com.garleto.garleto.widget.RoundImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Entries are held in display order, top first, and one RowID can have several entries (the pieces
 * of one split message), so the lookups by RowID return lists.
 */
public class ChatMessageAdapter extends BaseAdapter {
	private Context m_context;
	/**
	 * The constructor casts the context to Activity, and handleVoiceMessage casts it further to
	 * Activity_Chat, so any other context fails at runtime.
	 */
	private Activity activity;
	private List<tag_db_message> m_messageList;
	private LayoutInflater inflater;
	private Bitmap bitmapDefault;

	/**
	 * Builds an empty list; entries arrive only through addNAdapterMessage.
	 */
	public ChatMessageAdapter(Context context, int layoutID) {
		m_context = context;
		inflater = LayoutInflater.from(context);
		activity = (Activity) context;
		m_messageList = new ArrayList<tag_db_message>();
		bitmapDefault = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_image_bg);
	}

	// 把字符串按/tt:标记分解后存入list中
	private int splitMessageString(String str, List<String> all_strings, boolean first_insert) {
		// Splits text around "/tt:<n>:" markers, each marker kept as its own piece. Example:
		// "ab/tt:3:cd" gives "ab", "/tt:3:", "cd". With first_insert set every piece is put at the
		// front, so the list ends up reversed. A marker with no closing colon adds nothing from
		// that point on.
		int index1 = str.indexOf("/tt:");
		if (index1 >= 0) {
			if (index1 > 0) {
				String single = str.substring(0, index1);
				if (first_insert)
					all_strings.add(0, single);
				else
					all_strings.add(single);

				// 跳过第一段不符合要求的字符串之后
				str = str.substring(index1, str.length());
				// Once the leading text is cut off the marker starts at 0, so the substring calls
				// below start there.
				index1 = 0;
			}

			String item = str.substring(4);
			int index2 = item.indexOf(":");
			if (index2 > -1) {
				// Turns the colon's index in the text after "/tt:" into the index just past that
				// colon in str: 4 for "/tt:" and 1 to keep the colon. Example: "/tt:12:x" gives
				// colon 2 in "12:x", index2 7, item "/tt:12:" and later "x".
				index2 = index2 + 4 + 1;
				item = str.substring(index1, index2);
				String later = str.substring(index2, str.length());
				if (item.length() > 0) {
					if (first_insert)
						all_strings.add(0, item);
					else
						all_strings.add(item);

					if (later.length() > 0) {
						// The rest is split the same way, so the call depth grows by one for each
						// marker.
						return splitMessageString(later, all_strings, first_insert);
					}
				}
			}
		} else {
			if (str.length() > 0) {
				if (first_insert)
					all_strings.add(0, str);
				else
					all_strings.add(str);
			}
		}

		// Returns the list size including entries that were there before the call;
		// addNAdapterMessage ignores it.
		return all_strings.size();
	}

	/**
	 * Linear scan that collects every entry with this RowID; returns an empty list when none
	 * match.
	 */
	public List<tag_db_message> findMessageNode(long lUID) {
		List<tag_db_message> results = new ArrayList<tag_db_message>();
		tag_db_message data = null;
		int nCount = m_messageList.size();
		for (int i = 0; i < nCount; i++) {
			data = m_messageList.get(i);
			if (data.RowID == lUID) {
				results.add(data);
			}
		}

		return results;
	}

	/**
	 * Returns the first entry with this RowID in display order, or null.
	 */
	public tag_db_message findOneMessageNode(long lUID) {
		tag_db_message data = null;
		int nCount = m_messageList.size();
		for (int i = 0; i < nCount; i++) {
			data = m_messageList.get(i);
			if (data.RowID == lUID) {
				return data;
			}
		}

		return null;
	}

	/**
	 * Matches are collected first and removed afterwards, so no removal happens while
	 * m_messageList is being scanned. No refresh is done here.
	 */
	public void deleteMessage(long lUID) {
		List<tag_db_message> findlist = findMessageNode(lUID);
		int nCount = findlist.size();
		if (nCount > 0) {
			tag_db_message data = null;
			for (int i = 0; i < nCount; i++) {
				data = findlist.get(i);
				m_messageList.remove(data);
			}
		}
	}

	/**
	 * Removes the entry from the list only; the caller must call refresh() to update the screen.
	 */
	public void removeMessage(tag_db_message data) {
		m_messageList.remove(data);
	}

	// 把一个数据对象按照ObjData值的规则分解成多个数据对象，最后都保存到列表中
	public void addNAdapterMessage(tag_db_message data, boolean insertBottomOrTop) {
		// 避免重复插入聊天信息
		if(findMessageNode(data.RowID).size() > 0)
			return;
		
		data.analyzeObjDataType();
		// Text entries, which may embed objects through "/tt:" markers, are split into one entry
		// per piece.
		if (data.ObjDataType == enum_object_data_type.EOT_TT.ordinal()) {
			List<String> single_string_object = new ArrayList<String>();
			// 尝试把系统的值转换成本地的语言
			if (data.RecvID == AppDefine.DEF_SYSTEM_CLUBID)
				data.MsgBuffer = App.getInstance().convertSystemMessage(data.MsgBuffer);

			// Short buffers are kept whole. A bare "/tt:1:" has exactly six characters, so it is
			// not split, but it still contains "/tt:" and is matched to object 1 below.
			if (data.MsgBuffer.length() > 6) {
				// With bottom insertion the pieces are stored reversed, and the loop below walks
				// from the end, so they come out in text order. Example "a/tt:1:b": bottom gives
				// [b, /tt:1:, a], appended as a, /tt:1:, b; top gives [a, /tt:1:, b], each put at
				// index 0 from the end, which again leaves a, /tt:1:, b.
				splitMessageString(data.MsgBuffer, single_string_object, insertBottomOrTop);
			} else
				single_string_object.add(data.MsgBuffer);

			List<tag_object_pure> single_cell_object = new ArrayList<tag_object_pure>();
			// Splits the packed ObjHash into single objects, each with the ObjIndex that the
			// markers refer to.
			if (data.ObjHash.trim().length() > 0) {
				App.getInstance().splitMessageObject(data.ObjHash, single_cell_object);
			}

			int strNum = single_string_object.size();
			if (strNum > 0) {
				tag_db_message new_object = null;
				String partContent = "";
				for (int i = strNum - 1; i >= 0; i--) {
					partContent = single_string_object.get(i);
					// Empty pieces are skipped unless the message is revoked, so a revoked message
					// with an empty buffer still gets one entry.
					if (partContent.length() > 0 || data.MsgState == enum_msg_data_state.MDS_Revoked.ordinal()) {
						// Each piece gets its own clone so that it can carry its own text, object
						// hash and size.
						new_object = (tag_db_message) data.clone();
						new_object.MsgBuffer = partContent;
						if (partContent.contains("/tt:")) {
							// Drops "/tt:" so that the digits before the next colon can be read as
							// the object index.
							partContent = partContent.substring(4);
							int line_index = partContent.indexOf(":");
							// Parses the object index from the marker. "/tt:3:" gives 3, which is
							// matched against ObjIndex in the split ObjHash. A non-numeric index
							// matches no object.
							try {
								line_index = Integer.valueOf(partContent.substring(0, line_index));
							} catch (NumberFormatException e) {
								line_index = -1;
							}

							// The first object with that index wins. When none matches, the clone
							// keeps the object fields it was cloned with.
							for (int j = 0; j < single_cell_object.size(); j++) {
								tag_object_pure cell = single_cell_object.get(j);
								if (cell.ObjIndex == line_index) {
									new_object.ObjIndex = line_index;
									new_object.ObjHash = cell.ObjHash;
									new_object.ObjWidth = cell.ObjWidth;
									new_object.ObjHeight = cell.ObjHeight;
									// 为ObjHash注册全局序号
									new_object.globalSerialID = App.getInstance().g_runSerialID
											.AddHashObject(cell.ObjHash);
									break;
								}
							}
						} else {
							// Plain text pieces lose the hash, so checkMessageType classifies them
							// as text rather than as images.
							new_object.ObjHash = "";
						}

						AppendMessage(new_object, insertBottomOrTop);
					}
				}
			}
		} else if (data.ObjDataType != enum_object_data_type.EOT_FF.ordinal() && data.ObjDataType != enum_object_data_type.EOT_AU.ordinal()) {
			AppendMessage(data, insertBottomOrTop);
		} else {
			if (data.ObjDataType == enum_object_data_type.EOT_FF.ordinal()) {
				// The file name is combined first so that the extension, and from it the icon
				// resource, can be read.
				data.running_for_combine_obj_filename();

				String extName = FileOperation.getExtensionName(data.ObjFilename, false);
				data.FileIconResID = App.getInstance().g_fileExtension.getFileType(extName);
			}

			List<tag_object_pure> single_cell_object = new ArrayList<tag_object_pure>();
			if (data.ObjHash.trim().length() > 0) {
				App.getInstance().splitMessageObject(data.ObjHash, single_cell_object);
				// Only a hash with exactly one object is unpacked. With zero or several objects
				// the entry keeps its hash as given and gets no serial ID here.
				if (single_cell_object.size() == 1) {
					tag_object_pure lineNode = single_cell_object.get(0);
					data.ObjIndex = lineNode.ObjIndex;
					data.ObjHash = lineNode.ObjHash;
					data.globalSerialID = App.getInstance().g_runSerialID.AddHashObject(data.ObjHash);
				}
			}

			AppendMessage(data, insertBottomOrTop);
		}
	}

	/**
	 * Fixes the entry's file name and UI type, stores it, and starts a download for media that is
	 * missing.
	 */
	private void AppendMessage(tag_db_message data, boolean insertBottomOrTop) {
		data.running_for_combine_obj_filename();
		// A UI type of 0 means not yet classified; once set, it is kept for the entry's lifetime
		// in the list.
		if (data.MessageUIType == 0)
			data.MessageUIType = checkMessageType(data);
		if (insertBottomOrTop)
			m_messageList.add(data);
		else
			m_messageList.add(0, data);

		// 判断是否在文件中是否已经存在
		if ((data.MessageUIType == AppDefine.MESSAGE_TYPE_SENT_IMAGE) || (data.MessageUIType == AppDefine.MESSAGE_TYPE_RECV_IMAGE) || (data.MessageUIType == AppDefine.MESSAGE_TYPE_SENT_VOICE) ||(data.MessageUIType == AppDefine.MESSAGE_TYPE_RECV_VOICE)) {
			// Starts a download only when the file is not marked present and the pool does not
			// already hold this RowID, so appending the same row again does not queue it twice.
			if (!data.Existed) {
				if (!App.getInstance().g_objGetPool.DbRowIDExist(data.RowID)) {
					// Normal messages use the sender and club messages the receiver. Other main
					// types leave 0, which is never read below, since lUserID takes it only for
					// club messages.
					long lClubID = 0;
					if (enum_msg_type.MDT_Main_Normal.ordinal() == data.MainType) {
						lClubID = data.SendID;
					} else if (enum_msg_type.MDT_Main_Club.ordinal() == data.MainType) {
						lClubID = data.RecvID;
					}

					long lUserID = 0;
					if (enum_msg_type.MDT_Main_Club.ordinal() == data.MainType) {
						lUserID = lClubID;
					} else {
						// For a direct message the peer is the receiver when the current user sent
						// it to someone else; otherwise it is the sender, which includes messages
						// to oneself.
						if ((data.SendID == App.getInstance().m_currentUserUID)
								&& (data.RecvID != App.getInstance().m_currentUserUID)) {
							lUserID = data.RecvID;
						} else {
							lUserID = data.SendID;
						}
					}

					// The serial ID is the one set in addNAdapterMessage; entries that got none
					// there pass whatever value they already carry.
					App.getInstance().g_objGetPool.DownloadObjectInstantly(data.globalSerialID, data.RowID, data.MainType,
							lUserID, data.ObjDataType, data.ObjIndex, data.ObjHash, data.ObjWidth, data.ObjHeight);
				}
			}
		}
	}

	/**
	 * Marks every entry of the row as present and no longer transferring; the screen changes only
	 * after the next refresh().
	 */
	public void SetFileTransferFinished(long lUID) {
		List<tag_db_message> findlist = findMessageNode(lUID);
		tag_db_message message_node = null;
		int nCount = findlist.size();
		for (int i = 0; i < nCount; i++) {
			message_node = findlist.get(i);
			message_node.Existed = true;
			message_node.IsTransfering = false;
		}
	}

	public void SortMessageList() {
		Collections.sort(m_messageList, new Comparator<tag_db_message>() {
			@Override
			public int compare(tag_db_message lhs, tag_db_message rhs) {
				// Orders entries by ascending RowID; the pieces of one message keep their order.
				return lhs.RowID < rhs.RowID ? -1 : (lhs.RowID > rhs.RowID ? 1 : 0);
			}
		});
	}

	@Override
	public int getCount() {
		return m_messageList.size();
	}

	/**
	 * Must be called after any change to the list, since none of the mutators notify the view.
	 */
	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public tag_db_message getItem(int position) {
		return m_messageList.get(position);
	}

	@Override
	public int getItemViewType(int position) {
		// getView keys reuse on the stored MessageUIType and not on this value, so the two can
		// differ once MessageUIType has been set.
		return checkMessageType(m_messageList.get(position));
	}

	/**
	 * The checks run in order: revoked first, then media with a hash, then text. The sent or
	 * received side is taken from whether SendID is the current user.
	 */
	public int checkMessageType(tag_db_message data) {
		// 已撤回的消息
		if (data.MsgState == enum_msg_data_state.MDS_Revoked.ordinal()) {
			return AppDefine.MESSAGE_TYPE_REVOKED;
		}

		boolean special_message = false;
		// A hash that starts with "999" marks a message shown as text. A hash of exactly three
		// characters is never checked, so "999" alone counts as media.
		if (data.ObjHash.length() > 3) {
			String first_three_number = data.ObjHash.substring(0, 3);
			special_message = CommonUtils.compareString(first_three_number, "999");
		}

		// 收到或者发出的图片、语音、文件消息
		if (data.ObjHash.length() > 0 && !special_message) {
			// Text entries that still carry a hash after splitting are the marker pieces, shown as
			// images.
			if (data.ObjDataType == enum_object_data_type.EOT_TT.ordinal()) {
				return (data.SendID != App.getInstance().m_currentUserUID) ? AppDefine.MESSAGE_TYPE_RECV_IMAGE : AppDefine.MESSAGE_TYPE_SENT_IMAGE;
			}

			if (data.ObjDataType == enum_object_data_type.EOT_AU.ordinal()) {
				return (data.SendID == App.getInstance().m_currentUserUID) ? AppDefine.MESSAGE_TYPE_SENT_VOICE : AppDefine.MESSAGE_TYPE_RECV_VOICE;
			}

			if (data.ObjDataType == enum_object_data_type.EOT_FF.ordinal()) {
				return (data.SendID == App.getInstance().m_currentUserUID) ? AppDefine.MESSAGE_TYPE_SENT_FILE : AppDefine.MESSAGE_TYPE_RECV_FILE;
			}
		}

		// 收到或者发出的文字消息
		return (data.SendID == App.getInstance().m_currentUserUID) ? AppDefine.MESSAGE_TYPE_SENT_TXT : AppDefine.MESSAGE_TYPE_RECV_TXT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final tag_db_message message = getItem(position);
		// Classifies lazily for entries added by other means than AppendMessage.
		if (message.MessageUIType == 0) {
			message.MessageUIType = getItemViewType(position);
		}

		ChatViewHolder holder = null;
		// Admin rows are inflated fresh every time, with no holder or tag, and skip all binding
		// below, so they show no avatar, timestamp or handlers.
		if (message.MsgBuffer.equals("admin")) {
			convertView = inflater.inflate(R.layout.row_chat_admin_item, null);
		} else {
			boolean nDisplay = (convertView == null);
			if (!nDisplay) {
				// A recycled view is reused only when its holder was built for the same type.
				// Otherwise, or when it is an admin row without a holder, a new layout and holder
				// are inflated.
				nDisplay = convertView.getTag() == null || ((ChatViewHolder) convertView.getTag()).ViewType != message.MessageUIType;
			}

			if (nDisplay) {
				// 没有可复用的同类型视图，新建
				holder = new ChatViewHolder();
				// Inflates with a null parent, so the root layout parameters from the XML are not
				// applied.
				convertView = inflater.inflate(getItemViewResID(message.MessageUIType, message.MsgState), null);
				holder.ViewType = message.MessageUIType;
				// Only the views that the row type uses are looked up; the holder's other fields
				// stay null, and each handler relies on its own set.
				if ((message.MessageUIType != AppDefine.MESSAGE_TYPE_SENT_IMAGE) && (message.MessageUIType != AppDefine.MESSAGE_TYPE_RECV_IMAGE)) {
					if ((message.MessageUIType == AppDefine.MESSAGE_TYPE_SENT_VOICE) || (message.MessageUIType == AppDefine.MESSAGE_TYPE_RECV_VOICE)) {
						holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
						holder.iv = ((ImageView) convertView.findViewById(R.id.iv_voice));
						holder.head_iv = ((RoundImageView) convertView.findViewById(R.id.iv_userhead));
						holder.tv = (TextView) convertView.findViewById(R.id.tv_length);
						holder.iv_read_status = (ImageView) convertView.findViewById(R.id.iv_unread_voice);
					} else if ((message.MessageUIType == AppDefine.MESSAGE_TYPE_SENT_TXT) || (message.MessageUIType == AppDefine.MESSAGE_TYPE_RECV_TXT)) {
						holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
						holder.head_iv = ((RoundImageView) convertView.findViewById(R.id.iv_userhead));
						holder.tv = (TextView) convertView.findViewById(R.id.tv_chatcontent);
						// Caps text bubbles at 75% of the screen width, e.g. 810 px on a 1080 px
						// screen.
						holder.tv.setMaxWidth((int) (App.getInstance().getScreenWidth() * 0.75));
					} else if ((message.MessageUIType == AppDefine.MESSAGE_TYPE_SENT_FILE) || (message.MessageUIType == AppDefine.MESSAGE_TYPE_RECV_FILE)) {
						holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
						holder.head_iv = ((RoundImageView) convertView.findViewById(R.id.iv_userhead));
						holder.pgbar = ((ProgressBar) convertView.findViewById(R.id.transfer_progress));
						holder.tv_file_name = ((TextView) convertView.findViewById(R.id.tv_file_name));
						holder.tv_file_size = ((TextView) convertView.findViewById(R.id.tv_file_size));
						holder.tv_file_state = ((TextView) convertView.findViewById(R.id.tv_file_state));
						holder.file_type_icon = (ImageView) convertView.findViewById(R.id.file_type_icon);
					} else if (message.MessageUIType == AppDefine.MESSAGE_TYPE_REVOKED) {
						holder.tv = (TextView) convertView.findViewById(R.id.tv_chatcontent);
						holder.tv.setGravity(Gravity.CENTER);
					}
				} else {
					holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
					holder.iv = ((ImageView) convertView.findViewById(R.id.iv_sendPicture));
					holder.iv_gif = ((GifImageView) convertView.findViewById(R.id.iv_sendPictureGIF));
					holder.head_iv = ((RoundImageView) convertView.findViewById(R.id.iv_userhead));
				}

				convertView.setTag(holder);
			}
			else if (convertView != null) {
				// Text and image are cleared on reuse so that the previous row's content does not
				// show before the handler refills them.
				holder = (ChatViewHolder) convertView.getTag();
				if ((holder.tv != null))
					holder.tv.setText("");
				if (holder.iv != null)
					holder.iv.setImageBitmap(null);
			}

			switch (message.MessageUIType) {
			case AppDefine.MESSAGE_TYPE_RECV_TXT:
			case AppDefine.MESSAGE_TYPE_SENT_TXT:
				handleTextMessage(message, holder, position, convertView);
				break;
			case AppDefine.MESSAGE_TYPE_SENT_IMAGE:
			case AppDefine.MESSAGE_TYPE_RECV_IMAGE:
				handleImageMessage(message, holder, position, convertView);
				break;
			case AppDefine.MESSAGE_TYPE_SENT_VOICE:
			case AppDefine.MESSAGE_TYPE_RECV_VOICE:
				handleVoiceMessage(message, holder, position, convertView);
				break;
			case AppDefine.MESSAGE_TYPE_RECV_FILE:
			case AppDefine.MESSAGE_TYPE_SENT_FILE:
				handleFileMessage(message, holder, position, convertView);
				break;
			case AppDefine.MESSAGE_TYPE_REVOKED:
				handleRevokedMessage(message, holder, position, convertView);
				break;
			default:
				break;
			}

			if (holder.head_iv != null) {
				// Set after the type handler, so it replaces any click listener the handler put on
				// head_iv. It acts only for received messages and opens the sender's profile.
				holder.head_iv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if ((message.MessageUIType == AppDefine.MESSAGE_TYPE_RECV_IMAGE) || (message.MessageUIType == AppDefine.MESSAGE_TYPE_RECV_TXT)
								|| (message.MessageUIType == AppDefine.MESSAGE_TYPE_RECV_VOICE) || (message.MessageUIType == AppDefine.MESSAGE_TYPE_RECV_FILE)) {
							App.getInstance().ShowUserInformation(message.SendID);
						}
					}
				});
			}

			// Avatars are drawn only for senders in the user list; a state at or past
			// EIM_STATE_Hide is drawn as offline.
			tag_user_data userData = App.getInstance().g_runUserList.FindUserNode(message.SendID);
			if (userData != null) {
				boolean isOffline = userData.State >= enum_user_state.EIM_STATE_Hide.ordinal();

				if (holder.head_iv != null)
					App.getInstance().SetUserAvatar(holder.head_iv, message.SendID, userData.sex, isOffline);
			}

			TextView timestamp = (TextView) convertView.findViewById(R.id.timestamp);
			if (timestamp != null) {
				// The first row always shows its time. Later rows hide it when
				// DateUtils.isCloseEnough says it is close to the previous row's time. Both
				// branches set the visibility because rows are reused.
				if (position == 0) {
					timestamp.setText(DateUtils.friendly_time(message.MsgTime));
					timestamp.setVisibility(View.VISIBLE);
				} else {
					tag_db_message prevMessage = getItem(position-1);
					if (DateUtils.isCloseEnough(message.MsgTime, prevMessage.MsgTime)) {
						timestamp.setVisibility(View.GONE);
					}
					else{
						timestamp.setText(DateUtils.friendly_time(message.MsgTime));
						timestamp.setVisibility(View.VISIBLE);
					}
				}
			}
		}

		return convertView;
	}

	/**
	 * Own messages show the first tip text. Others show the sender's name and the second tip; an
	 * unknown sender leaves the text as it was after inflation or clearing.
	 */
	private void handleRevokedMessage(tag_db_message message, ChatViewHolder holder, int position, View view) {
		if (message.SendID == App.getInstance().m_currentUserUID) {
			final String strHead = App.getInstance().getString(R.string.msg_revoketips1);
			holder.tv.setText(strHead);
		} else {
			tag_user_data userData = App.getInstance().g_runUserList.FindUserNode(message.SendID);
			if (userData != null) {
				holder.tv.setText(userData.name + " " + App.getInstance().getString(R.string.msg_revoketips2));
			}
		}

		clickToCloseKeyboard(view);
	}

	private void handleFileMessage(final tag_db_message message, ChatViewHolder holder, int position, View view) {
		// The combined file name is needed for the name and icon shown below.
		message.running_for_combine_obj_filename();

		String fileSize = FileOperation.CalcFileSize(message.ObjSize);
		holder.tv_file_name.setText(FileOperation.getPureFileName(message.ObjFilename));
		holder.tv_file_size.setText(fileSize);
		holder.file_type_icon.setImageResource(message.FileIconResID);
		if (message.MessageUIType == AppDefine.MESSAGE_TYPE_SENT_FILE) {
			// 根据特征码找到对应的位置信息
			tag_ui_progress_object data = App.getInstance().g_transferNotify.FindObjectUI(message.globalSerialID,
					message.RowID);
			// Sent files bind the holder only to a progress record that already exists, so no bar
			// shows when no transfer is tracked.
			if (data != null) {
				holder.pgbar.setVisibility(View.VISIBLE);
				data.UI = holder;
			}
		} else {
			// 根据Existed的状态判断
			if (message.Existed) {
				holder.tv_file_state.setText(App.getInstance().chatActivity.getString(R.string.filedownloaded));
			} else {
				holder.pgbar.setVisibility(View.VISIBLE);
				holder.tv_file_state.setText(App.getInstance().chatActivity.getString(R.string.fileneeddownload));

				// Received files not yet present get a progress record, looked up or created,
				// bound to this holder so that setProgress drives its bar.
				tag_ui_progress_object data = App.getInstance().g_transferNotify.AddObjectUI(message.globalSerialID,
						message.RowID);
				if (data != null) {
					data.UI = holder;
				}
			}
		}

		clickToCloseKeyboard(view);
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				App.getInstance().chatActivity.setMenuLongPressDbTag(message);
				// Returning false leaves the long press unconsumed, so other long press handling
				// still runs after the menu tag is stored.
				return false;
			}
		});
	}

	// 点击隐藏键盘
	private void clickToCloseKeyboard(View view) {
		view.setClickable(true);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				App.getInstance().m_bIsLongPressEvent = false;
				App.getInstance().HideKeyboard(v);
			}
		});
	}

	/**
	 * Sets the bubble padding in dp: 12 left and 20 right for own messages, mirrored for others.
	 * The Rect only carries the four values.
	 */
	private void setTextViewMargin(tag_db_message message, TextView tv, int nFontSize) {
		Rect myRect = new Rect(12, 10, 20, 10);
		Rect youRect = new Rect(20, 10, 12, 10);
		if (message.SendID == App.getInstance().m_currentUserUID) {
			tv.setPadding(CommonUtils.dpToPx(myRect.left), CommonUtils.dpToPx(myRect.top), CommonUtils.dpToPx(myRect.right),
					CommonUtils.dpToPx(myRect.bottom));
		} else {
			tv.setPadding(CommonUtils.dpToPx(youRect.left), CommonUtils.dpToPx(youRect.top), CommonUtils.dpToPx(youRect.right),
					CommonUtils.dpToPx(youRect.bottom));
		}
	}

	private void handleTextMessage(final tag_db_message message, ChatViewHolder holder, int position, View view) {
		if (message.SendID != App.getInstance().m_currentUserUID) {
			ShowUserNameForClubMessage(message, holder);
		}

		// 文字消息
		int textSize = App.getInstance().g_Config.g_chatFontSize;
		// The configured size is in scaled pixels, as setTextSize(float) uses sp.
		holder.tv.setTextSize(textSize);
		setTextViewMargin(message, holder.tv, textSize);

		EmojiText.ParseSpannableText(m_context, holder.tv, message);

		// 把链接替换为自定义的可点击链接
		CharSequence orginalText = holder.tv.getText();
		// Each URLSpan is replaced by a MyURLSpan over the same range, so that link taps go
		// through its long-press check. The range is read from the original text, which has the
		// same offsets as the copy.
		if (orginalText instanceof Spannable) {
			int end = orginalText.length();
			Spannable sp = (Spannable) holder.tv.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(orginalText);
			for (URLSpan url : urls) style.removeSpan(url);
			for (URLSpan url : urls) {
				MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
				style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}

			holder.tv.setText(style);
		}

		holder.tv.setClickable(true);
		// A plain tap clears the long-press flag, so that the next link tap opens the link.
		holder.tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				App.getInstance().m_bIsLongPressEvent = false;
			}
		});

		holder.tv.setOnLongClickListener(new View.OnLongClickListener() {
			// 长按功能
			@Override
			public boolean onLongClick(View v) {
				// The flag stops MyURLSpan from opening a link when the long press ends on it, and
				// the message is stored for the chat menu.
				App.getInstance().m_bIsLongPressEvent = true;
				App.getInstance().chatActivity.setMenuLongPressDbTag(message);
				return false;
			}
		});

		clickToCloseKeyboard(view);

		// Returns false so that a long press on the row is not consumed here.
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});
	}

	// 群消息中显示发送者的名字
	private void ShowUserNameForClubMessage(tag_db_message data, ChatViewHolder holder) {
		if (holder.tv_username == null) {
			return;
		}

		holder.tv_username.setVisibility(View.GONE);
		if (data.MainType != enum_msg_type.MDT_Main_Club.ordinal())
			return;

		tag_user_data uobj = App.getInstance().g_runUserList.FindUserNode(data.SendID);
		if (uobj != null) {
			if (holder.tv_username != null) {
				holder.tv_username.setText(uobj.name);
				holder.tv_username.setVisibility(View.VISIBLE);
				holder.tv_username.setTextColor(Color.WHITE);
			}
		}
	}

	// 声明一个Url跳转类
	private class MyURLSpan extends ClickableSpan {
		private String mUrl;

		MyURLSpan(String url) {
			mUrl = url;
		}

		@Override
		public void onClick(View widget) {
			if (!App.getInstance().m_bIsLongPressEvent) {
				Intent intent = new Intent();
				intent.setData(Uri.parse(mUrl));
				intent.setAction(Intent.ACTION_VIEW);
				App.getInstance().chatActivity.startActivity(intent);
			}
		}
	}

	private void handleImageMessage(tag_db_message message, ChatViewHolder holder, int position, View view) {
		message.running_for_clac_image_info();

		// Binds the holder to the transfer record so that progress updates reach setProgress for
		// this row.
		tag_ui_progress_object data = App.getInstance().g_transferNotify.AddObjectUI(message.globalSerialID, message.RowID);
		if (data != null) {
			data.UI = holder;
		}

		holder.message = message;
		// A grey placeholder at the shown size is displayed until the image loads or the download
		// progresses.
		holder.initProgressBitmap(message.ShowWidth, message.ShowHeight);
		if (holder.bitmapProgress != null)
			holder.iv.setImageBitmap(holder.bitmapProgress);

		// A missing image shows only the static view with the placeholder; the GIF view is hidden.
		if (!message.Existed) {
			holder.iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			holder.iv_gif.setScaleType(ImageView.ScaleType.FIT_CENTER);
			holder.iv.setVisibility(View.VISIBLE);
			holder.iv_gif.setVisibility(View.INVISIBLE);
			holder.iv_gif.setVisibility(View.GONE);
		} else {
			holder.iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			holder.iv_gif.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// GIFs first show the placeholder in the GIF view until the decoder is ready.
			if (message.IsGIF) {
				if (holder.bitmapProgress != null) {
					holder.iv_gif.InitShow(holder.bitmapProgress, message.ShowWidth, message.ShowHeight);
				}
			}

			showImageView(holder, message);
		}

		if (message.SendID != App.getInstance().m_currentUserUID) {
			ShowUserNameForClubMessage(message, holder);
		}

		clickToCloseKeyboard(view);
	}

	private void handleVoiceMessage(tag_db_message message, ChatViewHolder holder, int position, View view) {
		message.running_for_combine_obj_filename();

		File voiceFile = new File(message.ObjFilename);
		String strValue = "0";
		// Each 28 bytes counts as 20 ms, and a part second counts as a whole one. Example: 14000
		// bytes gives 500 units, 10000 ms, 10 s; 14028 bytes gives 11 s.
		long voiceTime = (voiceFile.length() / 28) * 20 / 1000;
		if ((voiceFile.length() / 28) * 20 % 1000 > 0)
			voiceTime += 1;

		strValue = String.valueOf((int) voiceTime) + "\"";
		holder.tv.setText(strValue);

		// The listener is created once per message and kept on it, then re-initialised with the
		// current ImageView on each bind because rows are reused.
		if (message.voicePlayer == null) {
			message.voicePlayer = new ChatVoicePlayClickListener();
		}
		message.voicePlayer.InitVoicePlayer(message, holder.iv, this, activity);

		holder.iv.setOnClickListener(message.voicePlayer);
		holder.head_iv.setOnClickListener(message.voicePlayer);
		holder.iv.setOnLongClickListener(message.voicePlayer);
		holder.head_iv.setOnLongClickListener(message.voicePlayer);

		if (message.SendID != App.getInstance().m_currentUserUID) {
			ShowUserNameForClubMessage(message, holder);
		}

		// Only the message whose RowID matches the activity's playMsgId, and only while playback
		// runs, gets the animated icon. Both icons must be animation drawables or the cast fails.
		if ((((Activity_Chat) activity).playMsgId != 0 && ((Activity_Chat) activity).playMsgId == message.RowID)
				&& ChatVoicePlayClickListener.isPlaying) {
			if (message.RecvID == App.getInstance().m_currentUserUID) {
				holder.iv.setImageResource(R.drawable.voice_from_icon);
			} else {
				holder.iv.setImageResource(R.drawable.voice_to_icon);
			}
			AnimationDrawable voiceAnimation = (AnimationDrawable) holder.iv.getDrawable();
			voiceAnimation.start();
		} else {
			if (message.RecvID == App.getInstance().m_currentUserUID) {
				holder.iv.setImageResource(R.drawable.chatfrom_voice_playing);
			} else {
				holder.iv.setImageResource(R.drawable.chatto_voice_playing);
			}
		}

		int len = (int) voiceTime;
		// Width is 20 per second, at least 60, before conversion by getD2P, then capped at 60% of
		// the screen. Example: 10 s gives 200, 2 s gives 40 raised to 60; on a 1080 px screen the
		// cap is 648.
		int width = 20 * len;
		if (width < 60) {
			width = 60;
		}
		width = CommonUtils.getD2P(width);

		int maxSize = (int) (App.getInstance().getScreenWidth() * 0.6);
		int finalSize = width > maxSize ? maxSize : width;

		RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) holder.iv.getLayoutParams();
		l.width = finalSize;
		holder.iv.setLayoutParams(l);

		clickToCloseKeyboard(view);
	}

	private boolean showImageView(ChatViewHolder holder, tag_db_message message) {
		ImageView imageview = holder.iv;
		GifImageView iv_gif = holder.iv_gif;
		// Stops any animation left from the row's previous message before anything else is shown.
		iv_gif.stopAnimation();

		// Without a known size nothing is loaded. Every path returns true, and the callers ignore
		// the result.
		if ((message.ShowWidth <= 0) || (message.ShowHeight <= 0))
			return true;

		if (!message.IsGIF) {
			iv_gif.setVisibility(View.GONE);
			imageview.setTag(message);
			// 先找找是否已经加载到LRU的Cache中
			Bitmap bmImage = ImageCache.getInstance().get(message.ObjFilename);
			if (bmImage != null) {
				imageview.setImageBitmap(bmImage);
				imageview.setVisibility(View.VISIBLE);
				App.getInstance().chatImages.SetPhotoImageOnclickListener(activity, message, imageview, true);
				return true;
			}
			File image = new File(message.ObjFilename);
			if (image.exists()) {
				new LoadImageTask().execute(message, imageview, activity);
			}
			imageview.setVisibility(View.VISIBLE);
		} else {
			imageview.setVisibility(View.GONE);
			iv_gif.setTag(message);
			// GIFs follow the same order: a cached decoder is shown and animated at once, or an
			// existing file is handed to LoadGifImageTask.
			GifDecoder gifd = ImageCache.getInstance().get_gif(message.ObjFilename);
			if (gifd != null) {
				iv_gif.setGifDecoder(gifd);
				iv_gif.startAnimation();
				iv_gif.setVisibility(View.VISIBLE);
				App.getInstance().chatImages.SetGifImageOnclickListener(activity, message, iv_gif, true);
				return true;
			}
			File image = new File(message.ObjFilename);
			if (image.exists()) {
				new LoadGifImageTask().execute(message, iv_gif, activity);
			}
			iv_gif.setVisibility(View.VISIBLE);
		}

		return true;
	}

	@Override
	public long getItemId(int position) {
		// IDs are positions, so they shift whenever entries are inserted at the top or removed.
		return position;
	}

	// 根据消息类型返回对应的布局
	public int getItemViewResID(int viewType, int msg_state) {
		int layout_id = 0;
		switch (viewType) {
		case AppDefine.MESSAGE_TYPE_RECV_TXT:
			layout_id = R.layout.row_received_message;
			break;
		case AppDefine.MESSAGE_TYPE_SENT_TXT:
			layout_id = R.layout.row_sent_message;
			break;
		case AppDefine.MESSAGE_TYPE_SENT_IMAGE:
			layout_id = R.layout.row_sent_picture;
			break;
		case AppDefine.MESSAGE_TYPE_RECV_IMAGE:
			layout_id = R.layout.row_received_picture;
			break;
		case AppDefine.MESSAGE_TYPE_SENT_VOICE:
			layout_id = R.layout.row_sent_voice;
			break;
		case AppDefine.MESSAGE_TYPE_RECV_VOICE:
			layout_id = R.layout.row_received_voice;
			break;
		case AppDefine.MESSAGE_TYPE_RECV_FILE:
			layout_id = R.layout.row_received_file;
			break;
		case AppDefine.MESSAGE_TYPE_SENT_FILE:
			layout_id = R.layout.row_sent_file;
			break;
		case AppDefine.MESSAGE_TYPE_REVOKED:
			layout_id = R.layout.row_revoke_tips;
			break;
		}

		return layout_id;
	}

	/**
	 * Holds a row's views and the row type it was built for; getView reuses it only for that type.
	 * message is set only for image rows and is read by setProgress.
	 */
	public class ChatViewHolder {
		TextView tv_file_name;
		TextView tv_file_size;
		public TextView tv_file_state;
		public ImageView file_type_icon;
		TextView tv;
		TextView timeLength;
		TextView tv_username;
		ImageView iv;
		ImageView iv_read_status;
		ProgressBar pgbar;
		GifImageView iv_gif;
		RoundImageView head_iv;
		tag_db_message message;
		public int ViewType;

		/**
		 * The placeholder is kept and reused while the requested size stays the same.
		 */
		Bitmap bitmapProgress = null;
		int bitmapWidth = 0;
		int bitmapHeight = 0;

		/**
		 * A zero width or height falls back to 100 by 100. The bitmap is rebuilt only when the
		 * size changes, so rebinding a row of the same size keeps the one already drawn.
		 */
		public void initProgressBitmap(int picWidth, int picHeight) {
			int width = picWidth;
			int height = picHeight;

			if ((picWidth == 0) || (picHeight == 0)) {
				width = 100;
				height = 100;
			}

			// 若没有合适的尺寸就要重新制作Bitmap
			if ((bitmapProgress == null) || (bitmapWidth != width) || (bitmapHeight != height)) {
				// 先制作底图
				bitmapProgress = CommonUtils.createBaseBitmap(width, height, Color.argb(255, 230, 230, 230));
				bitmapWidth = width;
				bitmapHeight = height;
			}
		}

		/**
		 * Takes a percentage. The bar gets the truncated value, e.g. 99.7 shows as 99, and is
		 * hidden from 100 on. Image rows also redraw the placeholder, and the early returns skip
		 * that for rows without an image, a drawable, a message or a known size.
		 */
		public void setProgress(float value) {
			int nProgress = (int) value; // 界面以整数值为准
			if (pgbar != null) {
				pgbar.setProgress(nProgress);
				if ((value >= 100.0f))
					pgbar.setVisibility(View.GONE);
			}

			if (iv == null)
				return;

			if (iv.getDrawable() == null)
				return;

			if (message == null)
				return;

			if ((message.ShowWidth == 0) || (message.ShowHeight == 0))
				return;

			if (value < 100.0f) {
				// 设置进度条
				float pw = message.ShowWidth / 100f * value;
				int width = message.ShowWidth;
				int height = message.ShowHeight;
				bitmapProgress = CommonUtils.updateProgressBitmap(bitmapProgress, width, height, pw);
				if (bitmapProgress != null) {
					// 重新在iv上显示一遍Progress
					iv.setImageBitmap(bitmapProgress);
				}
			}

			// At 100 the file name is rebuilt and the real image replaces the placeholder through
			// showImageView.
			if (value >= 100.0f) {
				// 更新显示图片
				message.running_for_combine_obj_filename();
				showImageView(this, message);
			}

			iv.invalidate();
		}
	}
}
