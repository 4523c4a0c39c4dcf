package com.garleto.garleto.utils;

import android.content.Context;
import android.net.Uri;

/**
 * Local path of a picture picked from the gallery. Same rules as
 * FileOperation.getPathByUri4kitkat: null when the Uri cannot be turned into a path.
 */
public class SelectPhotoLibrary {

	public static String getPhotoLibraryPath(Context context, Uri uri) {
		return FileOperation.getPathByUri4kitkat(context, uri);
	}
}
