package com.garleto.garleto.widget;

import android.content.Context;

/**
 * dp and px conversions with the display density, rounded to the nearest pixel.
 */
public class WidgetTransformUtil {

	/**
	 * e.g. 10 dp at density 2.75 gives 28 px.
	 */
	public static int dip2px(Context context, float dpValue) {
		float density = context.getResources().getDisplayMetrics().density;
		return Math.round(dpValue * density);
	}

	/**
	 * e.g. 28 px at density 2.75 gives 10 dp.
	 */
	public static int px2dip(Context context, float pxValue) {
		float density = context.getResources().getDisplayMetrics().density;
		return Math.round(pxValue / density);
	}
}
