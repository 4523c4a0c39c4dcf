/*
 * Static helpers shared across the app: screen metrics and dp/px conversion, drawing a base bitmap
 * and a progress placeholder, probing image type and size from file headers, reading whole files,
 * foreground checks through ActivityManager, and string utilities for quote escaping, version
 * comparison, character tests, percentages, elapsed time and stripping a font prefix from message
 * text. No state is shared between methods; the dp helpers reach the application context through
 * App's singleton, so App must already be set up.
 */
package com.garleto.garleto.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.garleto.garleto.App;
import com.garleto.garleto.widget.WidgetTransformUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {

	//图片格式
	public static final int EIM_IMAGE_BMP = 1;
	public static final int EIM_IMAGE_GIF = 2;
	public static final int EIM_IMAGE_JPG = 3;
	public static final int EIM_IMAGE_PNG = 4;
	public static final int EIM_IMAGE_TIF = 5;
	/**
	 * getPhotoType returns this both for files that can't be decoded and for MIME types that match
	 * none of the checks.
	 */
	public static final int EIM_IMAGE_UNKNOWN = 6;

	/**
	 * 获得当前屏幕的宽度
	 * 
	 * @return
	 */
	public static int getScreenWidth() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	/**
	 * 获得当前屏幕的高度
	 * 
	 * @return
	 */
	public static int getScreenHeight() {
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	public static int getD2P(int dip) {
		return WidgetTransformUtil.dip2px(
				App.getInstance().getApplicationContext(), dip);
	}

	public static int getP2D(int px) {
		return WidgetTransformUtil.px2dip(
				App.getInstance().getApplicationContext(), px);
	}

	/**
	 * Rounds density times dp, e.g. 10 dp at density 2.75 gives 27.5, rounded to 28.
	 */
	public static int dpToPx(int dp) {
		return Math.round(App.getInstance().getApplicationContext()
				.getResources().getDisplayMetrics().density * dp);
	}

	/**
	 * 创建指定尺寸的位图，背景色不为0时填充背景色
	 * 
	 * @param w
	 * @param h
	 * @param bgcolor
	 * @return
	 */
	public static Bitmap createBaseBitmap(float w, float h, int bgcolor) {

		Bitmap bmp = null;

		if (w > 0 && h > 0) {
			// copy(..., true) gives a mutable bitmap that a Canvas can draw on; the int casts
			// truncate fractional sizes, e.g. 99.9 becomes 99.
			bmp = Bitmap.createBitmap((int) w, (int) h, Bitmap.Config.ARGB_8888)
					.copy(Bitmap.Config.ARGB_8888, true);
			// A bgcolor of 0 is fully transparent, so the fill is skipped and the new bitmap keeps
			// its transparent pixels.
			if (bgcolor != 0) {
				Canvas cas = new Canvas(bmp);
				Paint paint_bg = new Paint();
				paint_bg.setColor(bgcolor);
				cas.drawRect(0, 0, w, h, paint_bg);
			}
		}
		return bmp;
	}

	public static Bitmap updateProgressBitmap(Bitmap base_bmp, float w, float h,
			float percent) {

		// Either size being zero resets both, so w=0, h=50 becomes a 100 by 100 canvas.
		if (w == 0 || h == 0){
			w = 100;
			h = 100;
		}
		Bitmap bmp = base_bmp;
		// A supplied base_bmp must be mutable, because a Canvas can't wrap an immutable bitmap.
		if (bmp == null){
			bmp = createBaseBitmap((int) w,(int) h,0);
		}
		
		Canvas cas = new Canvas(bmp);
		Paint paint = new Paint();

		//浅灰色背景
		paint.setColor(Color.argb(255, 230, 230, 230));
		// Each call repaints the whole area grey, wiping the previous bar before the new one is
		// drawn.
		cas.drawRect(0,0,w,h,paint);
		
		//绘制底部进度条
		if (percent > 0) {
			paint = new Paint();
			paint.setColor(Color.argb(255, 0, 200, 0));
			// percent is the bar's right edge in pixels, not a fraction of w, and the bar is a
			// 35-pixel strip at the bottom; e.g. w=200, h=100, percent=50 fills x 0 to 50, y 65 to
			// 100.
			cas.drawRect(0, h-35, percent, h, paint);
		}
		return bmp;
	}

	/**
	 * 获取图片类型
	 * @param filename
	 * @return
	 */
	public static int getPhotoType(String filename) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true; // 只解码图片的大小
		// With inJustDecodeBounds set, decodeFile reads only the header and fills outMimeType,
		// outWidth and outHeight without allocating pixels; an unreadable file leaves outMimeType
		// null.
		BitmapFactory.decodeFile(filename, opts);
		if(opts.outMimeType == null){
			return EIM_IMAGE_UNKNOWN;
		}
		else if(opts.outMimeType.contains("bmp")){
			return EIM_IMAGE_BMP;
		}
		else if(opts.outMimeType.contains("gif")){
			return EIM_IMAGE_GIF;
		}
		else if(opts.outMimeType.contains("png")){
			return EIM_IMAGE_PNG;
		}
		else if((opts.outMimeType.contains("jpg") || opts.outMimeType.contains("jpeg"))){
			return EIM_IMAGE_JPG;
		}
		else if(opts.outMimeType.contains("tif")){
			return EIM_IMAGE_TIF;
		}
		else{
			return EIM_IMAGE_UNKNOWN;
		}
	}

	/**
	 * 获取图片扩展名
	 * @param filename
	 * @return
	 */
	public static String getPhotoExtname(String filename) {
		// Repeats getPhotoType's checks but returns an extension with a leading dot, or an empty
		// string when nothing matches.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true; // 只解码图片的大小
		BitmapFactory.decodeFile(filename, opts);
		if(opts.outMimeType == null){
			return "";
		}
		else if(opts.outMimeType.contains("bmp")){
			return ".bmp";
		}
		else if(opts.outMimeType.contains("gif")){
			return ".gif";
		}
		else if(opts.outMimeType.contains("png")){
			return ".png";
		}
		else if((opts.outMimeType.contains("jpg") || opts.outMimeType.contains("jpeg"))){
			return ".jpg";
		}
		else if(opts.outMimeType.contains("tif")){
			return ".tif";
		}
		else{
			return "";
		}
	}

	/**
	 * 获取图片尺寸
	 * @param filename
	 * @return
	 */
	public static int[] getPhotoSize(String filename)
	{

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true; // 只解码图片的大小
		BitmapFactory.decodeFile(filename, opts);

		int[] size = new int[2];
		// Index 0 is width and 1 is height; when the file can't be decoded, BitmapFactory leaves
		// both at -1.
		size[0] = opts.outWidth;
		size[1] = opts.outHeight;

		return size;
	}


	/**
	 * 将从文件IO读取的内容保存到数组中
	 * @param fileName
	 * @return
	 */
	public static byte[] fileToBetyArray(String fileName) {

		byte[] buffer = null;
		FileInputStream fis = null;

		try {
			File file = new File(fileName);
			// The buffer is sized from File.length(), which is 0 for a missing file, so a missing
			// file yields an empty array once the FileNotFoundException is caught.
			buffer = new byte[(int) file.length()];
			fis = new FileInputStream(file);
			fis.read(buffer);
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				buffer.clone();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return buffer;
	}

	/**
	 * 检查应用是否在前台
	 * @param context
	 * @return
	 */
	public static boolean isAppOnForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = context.getPackageName();
		List<RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		// A null process list is treated as not in the foreground.
		if (appProcesses == null)
			return false;
		// Only a process whose name equals the package name counts, so processes named with a
		// suffix never match, and its importance must be exactly IMPORTANCE_FOREGROUND.
		for (RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 检查Activity是否在前台
	 * @param context
	 * @param className
	 * @return
	 */
	public static boolean isActivityOnForeground(Context context, String className){
		if(context == null || TextUtils.isEmpty(className)){
			return false;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
		// Only the most recent task is fetched, and its top activity's full class name is
		// compared, so className must be fully qualified.
		List<RunningTaskInfo> list = am.getRunningTasks(1);
		if(list!=null && list.size()>0){
			ComponentName cpn = list.get(0).topActivity;
			if(className.equals(cpn.getClassName())){
				return true;
			}
		}
		return false;
	}

	/**
	 * 检查外部存储器是否存在
	 * @return
	 */
	public static boolean isExitsSdcard() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;
	}

	/**
	 *获取栈顶Activity类名
	 */
	public static String getTopActivity(Context context) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);

		if (runningTaskInfos != null) {
			// Gives the fully qualified class name of the most recent task's top activity, or an
			// empty string when the task list is null.
			return (runningTaskInfos.get(0).topActivity)
					.getClassName();
		} else
			return "";
	}

	/**
	 * 生成文件名
	 * @return
	 */
	public static String gernerateFilename() {
		Date now = new Date();
		// Hyphens replace colons in the time part, and the resolution is one second, so two calls
		// within the same second give the same name.
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
		return fmt.format(now);
	}

	/**
	 * 调整控件的位置
	 */
	public static void adjustPosition(View view, int left, int top, int right,
			int bottom) {
		// The cast requires RelativeLayout.LayoutParams, so the view must sit in a RelativeLayout;
		// setting the params again applies the new margins.
		RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) view
				.getLayoutParams();
		// 确定View控件位置
		layout.setMargins(left, top, right, bottom);
		// 设置控件的新位置
		view.setLayoutParams(layout);
	}


	/*
	 * 替换字符串中的指定字符
	 */
	public static void replace_text_str(byte[] buf_str, int ch1, int ch2) {
		// The change is made in place; each signed byte is compared with ch1, so ch1 values from
		// 128 to 255 never match.
		for (int i = 0; i < buf_str.length; i++) {
			if (buf_str[i] == ch1) {
				buf_str[i] = (byte) ch2;
			}
		}
	}

	/*
	 * 替换ASII码中的引号
	 */
	public static String replace_quotation_mark(String text, boolean escape) {

		// Uses the platform default charset. With escape true, ' (39) becomes 22 and " (34) becomes
		// 23, and false reverses this. Any raw 22 or 23 already in the input also turns into
		// quotes on the reverse pass.
		byte[] buf_str = text.getBytes();
		if (escape == true) {
			replace_text_str(buf_str, 39, 22);
			replace_text_str(buf_str, 34, 23);
		} else {
			replace_text_str(buf_str, 22, 39);
			replace_text_str(buf_str, 23, 34);
		}
		return new String(buf_str);
	}

	/**
	 * 比较版本号，版本号格式：xx.yy.zz，xx为主要版本号，yy为次要版本号，zz为补丁主版本
	 * @param ver1
	 * @param ver2
	 * @param ver_len
	 * @return
	 */
	public static boolean compare_ver(String ver1, String ver2, int ver_len){

		int pos1 = 0;
		String main_ver1 = "";
		String sub_ver1 = "";
		String sec_ver1 = "";

		int main_ver_1 = 0;
		int sub_ver_1 = 0;
		int sec_ver_1 = 0;

		int pos2 = 0;
		String main_ver2 = "";
		String sub_ver2 = "";
		String sec_ver2 = "";

		int main_ver_2 = 0;
		int sub_ver_2 = 0;
		int sec_ver_2 = 0;

		// Each version needs at least one dot, or substring fails on the -1 index; a two-part
		// version gets a patch of 0, e.g. "1.2" becomes {1, 2, 0}.
		pos1 = ver1.indexOf(".");
		main_ver1 = ver1.substring(0, pos1);

		sub_ver1 = ver1.substring(pos1 + 1);

		pos1 = sub_ver1.indexOf(".");
		if (pos1 > 0) {
			sec_ver1 = sub_ver1.substring(pos1 + 1);
			sub_ver1 = sub_ver1.substring(0, pos1);
		} else {
			sec_ver1 = "0";
		}
		main_ver_1 = Integer.parseInt(main_ver1);
		sub_ver_1 = Integer.parseInt(sub_ver1);
		sec_ver_1 = Integer.parseInt(sec_ver1);

		pos2 = ver2.indexOf(".");
		main_ver2 = ver2.substring(0, pos2);

		sub_ver2 = ver2.substring(pos2 + 1);

		pos2 = sub_ver2.indexOf(".");
		if (pos2 > 0) {
			sec_ver2 = sub_ver2.substring(pos2 + 1);
			sub_ver2 = sub_ver2.substring(0, pos2);
		} else {
			sec_ver2 = "0";
		}
		main_ver_2 = Integer.parseInt(main_ver2);
		sub_ver_2 = Integer.parseInt(sub_ver2);
		sec_ver_2 = Integer.parseInt(sec_ver2);

		int[] main_ver_arr1 = {main_ver_1,sub_ver_1,sec_ver_1};
		int[] main_ver_arr2 = {main_ver_2,sub_ver_2,sec_ver_2};


		// ver_len sets how many of major, minor and patch are compared, at most 3; the result is
		// true only when ver1 is strictly newer, e.g. "1.10.0" against "1.9.5" with ver_len 2 is
		// true at minor (10 > 9), and equal versions give false.
		for (int i = 0; i < ver_len; i++){
			if (main_ver_arr1[i] > main_ver_arr2[i]){
				return true;
			}
			else if (main_ver_arr1[i] < main_ver_arr2[i]){
				return false;
			}
		}

		return false;
	}

	/******************************************************************
	 * 	功    能：字符串按位比较
	 *****************************************************************/
	public static boolean compareStringLen(String str1, String str2, int from_pos) {
		int max_len1 = str1.length();
		int max_len2 = str2.length();
		// Checks that the first from_pos characters of both strings match; it is false if either
		// string is shorter, and true for from_pos 0; e.g. "abcd", "abxy", 2 gives true.
		if (from_pos > max_len1 || from_pos > max_len2) {
			return false;
		}
		for (int i = 0; i < from_pos; i++) {
			String str1_list = (String) str1.subSequence(i, i + 1);
			String str2_list = (String) str2.subSequence(i, i + 1);
			if (!str1_list.equals(str2_list)) {
				return false;
			}
		}
		return true;

	}

	/******************************************************************
	 * 	功    能：两个字符串按位比较
	 *****************************************************************/
	public static boolean compareString(String str1, String str2) {
		int max_len1 = str1.length();
		int max_len2 = str2.length();
		// For non-null strings the outcome matches str1.equals(str2), checked one character at a
		// time.
		if (max_len1 != max_len2) {
			return false;
		}
		for (int i = 0; i < max_len1; i++) {
			String str1_list = (String) str1.subSequence(i, i + 1);
			String str2_list = (String) str2.subSequence(i, i + 1);
			if (!str1_list.equals(str2_list)) {
				return false;
			}
		}
		return true;
	}

	/******************************************************************
	 * 	功    能：该字符串中是不是包含非法字符
	 *****************************************************************/
	public static boolean checkInvalidString(String str) {
		// Backtick, double quote and single quote are flagged; the loop stops at the first one
		// found.
		String str_invl = "`\"'";

		boolean b_convert = false;
		for (int i = 0; i < str_invl.length();i++){
			if (str.indexOf(str_invl.substring(i, i+1)) >= 0){
				b_convert = true;
				break;
			}
		}
		return b_convert;
	}

	/**
	 * 	计算百分比
	 */
	public static int calcPercent(double x, double y, boolean is_float) {
		// x/y is formatted as a percent string and the text before the trailing % is parsed back,
		// so this depends on a locale that writes the sign last with no grouping; e.g. 2/3 gives
		// 67 when is_float is false but 66 when true, since "66.67" is truncated by the int cast.
		double f = x / y;
		NumberFormat nf = NumberFormat.getPercentInstance();
		if (is_float == true) {
			nf.setMaximumFractionDigits(2);
		} else {
			nf.setMaximumFractionDigits(0);
		}
		nf.setParseIntegerOnly(true);
		String sf = nf.format(f);
		return (int) Double.parseDouble(sf.substring(0, sf.length() - 1));
	}

	/**
	 * 判断字符串是否为单个大小写英文字母
	 */
	public static boolean isAlphabetic(String str) {
		// matches() needs the whole string to match, so only one ASCII letter passes; "ab" and ""
		// both fail.
		Pattern pattern = Pattern.compile("[a-zA-Z]");
		Matcher isAlpha = pattern.matcher(str);
		if (isAlpha.matches()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断字符串是否全部由数字组成
	 */
	public static boolean isNumeric(String str) {
		// The * lets the empty string count as numeric; only ASCII digits pass, with no sign or
		// decimal point.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (isNum.matches()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断字符串是否为单个中文字符
	 */
	public static boolean isChineseText(String str) {
		// The range spans the main CJK Unified Ideographs block, and exactly one character must
		// match.
		Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]");
		Matcher isChinese = pattern.matcher(str);
		if (isChinese.matches()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 *计算相隔事件多少秒
	 */
	public static long calcSecondsPast(String last_time) {
		// A parse failure is only printed and last_date keeps the current time, so a malformed
		// string yields about 0 seconds; a future time gives a negative count.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date last_date = new Date();
		try {
			last_date = df.parse(last_time);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Date now = new Date();

		long l = now.getTime() - last_date.getTime();
		return l / 1000;
	}

	/**
	 * 获取现在系统时间
	 */
	public static long getTickCount() {
		Date now = new Date();
		return now.getTime();
	}

	
	/**
	 * 去掉字符串中的字体信息<br>
	 * <p>
	 * 
	 * @return 字符串，去掉字体信息
	 */
	public static String GetRidOfFontInfo(String str) {
		// 去掉以下字体描述信息
		// ^^^||^^^||^^^||^^^|

		String sub = "";
		boolean has_font = true;

		// The prefix is recognised only when the first "^|" starts after index 8 and the
		// characters 2, 4, 6 and 8 places before it are all '^'; the text up to and including that
		// "^|" is then dropped, e.g. "b^a^a^a^a^|x" has "^|" at 9 and returns "x".
		int font_index = str.indexOf("^|");
		if (font_index > 8) {
			sub = str.substring(font_index - 2, font_index - 1); // 最后一个字符
			String sub1 = str.substring(font_index - 4, font_index - 3);
			String sub2 = str.substring(font_index - 6, font_index - 5);
			String sub3 = str.substring(font_index - 8, font_index - 7);
			if (sub != null && sub1 != null && sub2 != null && sub3 != null
					&& sub.equals("^") && sub1.equals("^") && sub2.equals("^")
					&& sub3.equals("^")) {
				has_font = true;
				font_index = font_index + 2;
			} else {
				has_font = false;
			}
		} else {
			has_font = false;
		}
		if (has_font) {
			return str.substring(font_index);
		} else {
			return str;
		}
	}
}
