/*
 * Shows a message's text in a TextView with inline emoji images and caches the result on the
 * message object. ParseSpannableText shows any cached result at once. On the first call it scans
 * the text with KernelMessageParse, builds the spans on a new thread, and posts them to the main
 * thread, which stores them on dbTag and calls ShowSpanMessage.
 */
package com.garleto.garleto.emoji;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.garleto.garleto.App;
import com.garleto.garleto.struct.tag_db_message;

import java.util.ArrayList;
import java.util.List;

public class EmojiText {

    /**
     * Bound to the main looper, so results built on the worker thread are stored and shown on the
     * UI thread, where TextView must be touched.
     */
    private static Handler uihandler = new Handler(Looper.getMainLooper());

    public static void ParseSpannableText(final Context context , final TextView tv,  final tag_db_message dbTag) {

        if (dbTag.EmojiSpanString != null) {
            tv.setText(dbTag.EmojiSpanString);
        } else if (dbTag.EmojiParsed) {
            tv.setText(dbTag.MsgBuffer);

        }

        // Already parsed: a missing or empty drawable list means either no emoji matched or the
        // worker has not posted yet, and the text set above is all that is shown.
        if (dbTag.EmojiParsed) {
            if (dbTag.EmojiDrawableList == null) {
                return;
            }

            if (dbTag.EmojiDrawableList.size() == 0) {
                return;
            }
        } else {

            //根据/来检索关键字，如果有/则在分析关键字，如果没有则直接填入数据
            int offset = dbTag.MsgBuffer.indexOf('/');
            if (offset < 0) {
                tv.setText(dbTag.MsgBuffer);
                dbTag.EmojiParsed = true;
                return;
            }

        }

        if (dbTag.EmojiParsed == false) {
            // Set before the worker starts, so a repeat call while it runs takes the parsed
            // branch, shows MsgBuffer and returns instead of parsing again.
            dbTag.EmojiParsed = true;
            final List<EmojiNode> faceList = KernelMessageParse(dbTag.MsgBuffer);
            if (faceList == null) {
                tv.setText(dbTag.MsgBuffer);
                return;
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Built here and handed to dbTag on the UI thread once complete, so a repeat
                    // call meanwhile never sees them half built.
                    final SpannableString spanString = new SpannableString(dbTag.MsgBuffer);
                    final List<EmojiTextDrawable> drawableList = new ArrayList<EmojiTextDrawable>();

                    for (int i = 0; i < faceList.size(); i++) {
                        EmojiTextDrawable drawable = App.getInstance().g_emojiData.ParseEmojiDrawable(context, tv, faceList.get (i).resid) ;
                        ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
                        // node.end is used as the index of the last character, so +1 gives setSpan
                        // an exclusive end; a node with start 4 and end 6 gets the span 4 to 7.
                        spanString.setSpan(span, faceList.get (i).start, (faceList.get (i).end + 1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        drawableList.add(drawable);
                    }

                    if (drawableList != null) {
                        if (drawableList.size() > 0) {
                            uihandler.post(new Runnable(){
                                public void run(){
                                    dbTag.EmojiSpanString = spanString;
                                    dbTag.EmojiDrawableList = drawableList;
                                    ShowSpanMessage (tv, dbTag)  ;
                                }
                            });
                        }
                    }

                }
            }).start();

        } else {
            if (dbTag.EmojiDrawableList == null) {
                return;
            }

            if (dbTag.EmojiDrawableList.size() == 0) {
                return;
            }

            ShowSpanMessage(tv, dbTag);

        }
    }

    private static void ShowSpanMessage(TextView view, tag_db_message dbTag) {
        if (dbTag.EmojiSpanString != null) {
            view.setText(dbTag.EmojiSpanString);
        }

        // Needs a non-null EmojiDrawableList; both callers reach this only after setting it or
        // checking that it is non-empty.
        for (int i = 0; i < dbTag.EmojiDrawableList.size(); i++) {
            dbTag.EmojiDrawableList.get(i).SetTextView(view);
            dbTag.EmojiDrawableList.get(i).start();
        }
    }

    //检测消息正文中是否存在表情符号，如果存在则获取符号的起始位置以及符号正文
    //符号的长度有2(中文)及3(英文)
    private static List<EmojiNode> KernelMessageParse(String Str) {

        //从左至右，检测每一个字符
        String fStr = "";
        boolean bCode = false;

        //List受理容器，如果顺利检测到表情符号，则压入List
        List<EmojiNode> faceList = null;

        //获取符号的起始位置
        int i = Str.indexOf('/', 0);

        int nLength = Str.length(), nCount = nLength;

        while (i >= 0) {
            nCount = nLength - i;
            //判断是否为代码段
            bCode = false;

            //确认剩余的文字是否可以组成命令
            if (nCount >= 3) {
                // The 3-character match is tried first, so it wins over a 2-character code at the
                // same '/'. For example, in "hi/abc" the scan at i=2 tries "/ab" and falls back to
                // "/a" only if that fails.
                fStr = Str.substring(i, i + 3);

                EmojiNode node = App.getInstance().g_emojiData.FindFacePos(fStr, i, 3) ;

                if (node != null)
                {
                    if (null == faceList)
                        faceList = new ArrayList<EmojiNode>() ;

                    faceList.add(node) ;
                    i =	i + 3 ;
                    nCount -=	3 ;
                    bCode = true;

                }
            }

            //寻找中文编号
            if ((false == bCode) && (nCount >= 2)) {
                fStr = Str.substring(i, i + 2);
                EmojiNode node = App.getInstance().g_emojiData.FindFacePos(fStr, i,2) ;

                if (node != null)
                {

                    if (null == faceList)
                        faceList = new ArrayList<EmojiNode>() ;

                    faceList.add(node) ;
                    i =	i + 2 ;
                    nCount -= 2 ;
                    bCode = true;
                } else {
                    // On no match, step one past this '/' so that indexOf finds the next '/'
                    // rather than the same one.
                    i++;
                }
            }

            //如果剩余的字符长度为1，则跳过
            if (false == bCode) {
                // A lone '/' as the last character fits neither length; stepping past it makes
                // indexOf return -1 and ends the loop, which would otherwise find the same '/'
                // forever.
                if (1 == nCount) {
                    i++;
                    nCount--;
                }
            }

            //定位下一个字符
            i = Str.indexOf('/', i);

        }

        // Returns null, not an empty list, when nothing matched; the caller checks for null and
        // shows the plain text.
        return (faceList) ;

    }


}
