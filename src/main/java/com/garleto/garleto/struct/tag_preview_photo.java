/*
 * Holds one preview image's view, file name and size, with loaded and GIF flags.
 */
package com.garleto.garleto.struct;

import android.widget.ImageView;

//此类用于界面展现大图预览
public class tag_preview_photo { 
	public ImageView imgCtrl = null;
	public String strFilename;
	public int iWidth;
	public int iHeight;
	public boolean bLoaded = false;
	public boolean bIsGIF = false;
} ;
