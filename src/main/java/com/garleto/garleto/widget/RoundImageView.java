/*
 * Draws an ImageView clipped to a rectangle with rounded corners. onLayout stores the view size,
 * and onDraw builds the corner path on every draw from that size and a radius limited to half of
 * each side. SetRoundRadius changes the radius and asks for a redraw. Below API 18 the view draws
 * in software, because clipPath has no hardware-accelerated support there.
 */
package com.garleto.garleto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundImageView  extends ImageView {

    /**
     * Corner radius in canvas pixels, 12 unless SetRoundRadius changes it.
     */
    float     m_radius                   = 12.0f;   
    float     width                      = 0;
    float     height                     = 0;
    
    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    } 

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (Build.VERSION.SDK_INT < 18)
        {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }        
    }
    
    @Override  
    protected void onLayout(boolean changed, int left, int top, int right,  
            int bottom) {  
        super.onLayout(changed, left, top, right, bottom);  

        // Stored for onDraw. Before the first layout both values are 0, so the view draws
        // unclipped.
        width    = this.getWidth();
        height  = this.getHeight();
    }    

    @Override
    protected void onDraw(Canvas canvas) {
        float iRadius = m_radius;
            
        // Keeps the radius within half of each side, so opposite corners never overlap. For
        // example, a radius of 12 on a view 20 pixels wide becomes 10.
        if (iRadius > width / 2)
        {
            iRadius = width / 2;
        }
        if (iRadius > height / 2)
        {
            iRadius = height / 2;
        }
        
        // After the clamp this test fails only when a side is 0 or the radius is at least as large
        // as a side, and in that case the image is drawn without clipping.
        if (width > iRadius && height > iRadius)
        {
            Path clipPath = new Path();
            
            // Each corner is a quadratic curve whose control point is the corner itself; for
            // example, the top right runs from (width - r, 0) through (width, 0) to (width, r).
            clipPath.moveTo(iRadius, 0);
            
            clipPath.lineTo(width - iRadius, 0);
            clipPath.quadTo(width, 0, width, iRadius);
            
            clipPath.lineTo(width, height - iRadius);
            clipPath.quadTo(width, height, width - iRadius, height);
            
            clipPath.lineTo(iRadius, height);
            clipPath.quadTo(0, height, 0, height - iRadius);
            
            clipPath.lineTo(0, iRadius);
            clipPath.quadTo(0, 0, iRadius, 0);
            
            // The clip must come before super.onDraw, so that the image is drawn only inside the
            // path.
            canvas.clipPath(clipPath);
        }
        
        super.onDraw(canvas);
    }  
    
    public void SetRoundRadius(float radius)
    {
        this.m_radius = radius;
        // invalidate only schedules a redraw, and onDraw rebuilds the path with the new radius.
        this.invalidate();
    }    
}
