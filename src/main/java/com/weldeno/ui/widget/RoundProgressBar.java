/*
 * Draws a full grey ring, then a blue arc on top whose sweep is progress percent of 360 degrees,
 * starting at the top.
 */
package com.weldeno.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条: a grey ring with the progress (0-100) drawn over it clockwise from the top.
 */
public class RoundProgressBar extends View {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();
    private int progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * The value is not clamped; invalidate schedules onDraw with it.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the width, and the oval is inset by half a stroke so the ring's
        // outer edge meets the bounds. A 100 px view gets a 10 px ring on an oval from 5 to 95.
        float stroke = getWidth() / 10f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        paint.setColor(Color.parseColor("#DDDDDD"));
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.parseColor("#1E6FD9"));
        // -90 degrees is the top. Progress 25 sweeps 360*25/100 = 90 degrees, a quarter turn
        // clockwise.
        canvas.drawArc(oval, -90, 360 * progress / 100f, false, paint);
    }
}
