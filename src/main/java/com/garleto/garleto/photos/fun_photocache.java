/*
 * Keeps decoded user photos in a map of soft references, with two entries per user: the colour
 * drawable under the uid string, and a greyscale copy under the uid string plus "gray".
 * loadDrawable serves either entry from the map, or reads the file and fills both.
 * UserPhotoFinishDownload refills both after a download, and deleteUserPhotoCache drops both. The
 * runtime may reclaim softly held drawables under memory pressure, and the next load then reads
 * the file again.
 */
package com.garleto.garleto.photos;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.garleto.garleto.App;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class fun_photocache {
    public interface ImageCallback {
        public void imageLoaded(Drawable drawable);
    }

    /**
     * A key can stay present after its drawable is reclaimed, so a null from get() must be treated
     * as a miss, as loadDrawable does.
     */
    public Map<String, SoftReference<Drawable> > photoCache;
    private final Handler handler;

    public fun_photocache(){
        photoCache = new HashMap<String, SoftReference<Drawable> >();
        handler = new Handler();
    }

    public Drawable loadDrawable(final String uid, final String url, boolean isgray) {
        // 기존의 캐시되어있는 이미지가 있는지 확인후 해당 이미지가 있다면, 그 이미지를 사용한다.
        if (photoCache.containsKey(uid + (isgray ? "gray" : ""))) {
            SoftReference<Drawable> softReference = photoCache.get(uid + (isgray ? "gray" : ""));

            // A cleared reference falls through to reload from the file instead of returning null.
            Drawable cached = softReference.get();
            if (cached != null) {
                return cached;
            }
        }

        File file = new File(url);
        // A missing or zero-length file returns null and leaves the cache unchanged.
        if(!file.exists() || file.length() <= 0)
            return null;

        // 기존에 캐시되어있는 이미지가 없는 경우 파일로부터 이미지 데이터를 읽어온다.
        Drawable drawable = Drawable.createFromPath(url);

        if (drawable != null) {
            // Both variants are cached from one decode, so a later request for either one is a
            // hit.
            photoCache.put(uid, new SoftReference<Drawable>( drawable ) );
            Bitmap bmpHab = convertGreyImgFast(drawableToBitmap(drawable));
            BitmapDrawable drawable2 = new BitmapDrawable(bmpHab);
            photoCache.put(uid + "gray", new SoftReference<Drawable>( drawable2 ) );
            return isgray ? drawable2 : drawable;
        }

        return null;
    }

    public void UserPhotoFinishDownload(long uid){
        // Entries are keyed by the decimal string of the long uid, so loadDrawable finds them only
        // when given that same string.
        String szUID = "" + uid;
        String url = App.getInstance().getUserPhotoFilename(uid);
        Drawable drawable = Drawable.createFromPath(url);
        if (drawable != null) {
            photoCache.put(szUID, new SoftReference<Drawable>( drawable ) );
            Bitmap bmpHab = convertGreyImgFast(drawableToBitmap(drawable));
            BitmapDrawable drawable2 = new BitmapDrawable(bmpHab);
            photoCache.put(szUID + "gray", new SoftReference<Drawable>( drawable2 ) );
        }
    }

    public void deleteUserPhotoCache(String uid)
    {
        if(photoCache.containsKey(uid)) photoCache.remove(uid);
        if(photoCache.containsKey(uid + "gray")) photoCache.remove(uid + "gray");
    }

    public Bitmap convertGreyImgFast(Bitmap img) {
        int width = img.getWidth();         //获取位图的宽
        int height = img.getHeight();       //获取位图的高

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(bitmap);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 makes the paint's colour filter turn each pixel grey while drawing, and the
        // ARGB_8888 target keeps the source's alpha.
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(img, 0, 0, paint);

        return bitmap;
    }

    public Bitmap convertGreyImgSlow(Bitmap img) {
        int width = img.getWidth();         //获取位图的宽
        int height = img.getHeight();       //获取位图的高

        int []pixels = new int[width * height];

        img.getPixels(pixels, 0, width, 0, 0, width, height);

        int alpha = 0xFF << 24;
        for(int i = 0; i < height; i++)  {
            for(int j = 0; j < width; j++) {
                int grey = pixels[width * i + j];

                int red = ((grey  & 0x00FF0000 ) >> 16);
                int green = ((grey & 0x0000FF00) >> 8);
                int blue = (grey & 0x000000FF);

                // Weighted luminance: pure red 0xFFFF0000 gives 255 × 0.3 = 76.5, cast to 76 and
                // written to all three channels as 0xFF4C4C4C.
                grey = (int)((float) red * 0.3 + (float)green * 0.59 + (float)blue * 0.11);
                // Alpha is forced to opaque and RGB_565 has no alpha channel, so transparent
                // pixels become opaque.
                grey = alpha | (grey << 16) | (grey << 8) | grey;
                pixels[width * i + j] = grey;
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    public Bitmap drawableToBitmap(Drawable drawable) {
        if(drawable instanceof BitmapDrawable){
            BitmapDrawable bd = (BitmapDrawable) drawable;
            // When the drawable has its own bitmap, that bitmap is returned directly rather than a
            // copy.
            if(bd.getBitmap() != null)
                return bd.getBitmap();
        }

        // 建立对应 bitmap
        Bitmap bitmap = null;
        // Drawables that report a non-positive intrinsic width or height are drawn into a 1×1
        // bitmap.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }
        // 建立对应 bitmap 的画布
        Canvas canvas = new Canvas(bitmap);
        // setBounds changes the drawable's own bounds to the bitmap size, a side effect of the
        // conversion.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        // 把 drawable 内容画到画布中
        drawable.draw(canvas);
        return bitmap;
    }
}
