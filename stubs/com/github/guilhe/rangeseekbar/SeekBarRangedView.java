/*
 * Stand-in for the range bar of com.github.guilhe:seekbar-ranged-view (not served here): a view on
 * a 0 to 100 scale with two thumbs that the user drags. It tells its listener while a thumb moves
 * and when it is let go.
 */
package com.github.guilhe.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SeekBarRangedView extends View {
    public interface OnSeekBarRangedChangeListener {
        /**
         * A thumb was let go.
         */
        void onChanged(SeekBarRangedView view, double minValue, double maxValue);

        /**
         * A thumb is moving.
         */
        void onChanging(SeekBarRangedView view, double minValue, double maxValue);
    }

    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final float thumbRadius;
    float minValue = 0, maxValue = 100;
    int progressColor = Color.BLUE;
    boolean draggingMin;
    OnSeekBarRangedChangeListener listener;

    public SeekBarRangedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 12 * getResources().getDisplayMetrics().density;
    }

    public void setSelectedMinValue(float value) {
        minValue = value;
        invalidate();
    }

    public void setSelectedMaxValue(float value) {
        maxValue = value;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    public void setOnSeekBarRangedChangeListener(OnSeekBarRangedChangeListener listener) {
        this.listener = listener;
    }

    float toX(float value) {
        return thumbRadius + value / 100f * (getWidth() - 2 * thumbRadius);
    }

    float toValue(float x) {
        float value = (x - thumbRadius) / (getWidth() - 2 * thumbRadius) * 100f;
        return Math.max(0f, Math.min(100f, value));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float value = toValue(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // the nearer thumb follows the finger
                draggingMin = Math.abs(value - minValue) <= Math.abs(value - maxValue);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (draggingMin) minValue = Math.min(value, maxValue);
                else maxValue = Math.max(value, minValue);
                invalidate();
                if (listener != null) listener.onChanging(this, minValue, maxValue);
                return true;
            case MotionEvent.ACTION_UP:
                if (listener != null) listener.onChanged(this, minValue, maxValue);
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(thumbRadius / 2);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(toX(0), y, toX(100), y, paint);
        paint.setColor(progressColor);
        canvas.drawLine(toX(minValue), y, toX(maxValue), y, paint);
        canvas.drawCircle(toX(minValue), y, thumbRadius, paint);
        canvas.drawCircle(toX(maxValue), y, thumbRadius, paint);
    }
}
