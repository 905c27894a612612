/*
 * Keeps the last 120 samples in a fixed array, oldest first, and draws each as a vertical line
 * centred on the middle of the view. Once the array is full, addSample drops the oldest sample by
 * shifting everything left one slot, so the newest sample always sits in the last used slot.
 */
package com.zenvivel.note.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fssmyxgs.hbbqapp.R;

/**
 * 录音波形：最近的采样值从右向左排成竖线，线长与音量成正比
 */
public class WaveView extends View {
    private static final int MAX_SAMPLES = 120;
    private final short[] samples = new short[MAX_SAMPLES];
    private int count = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.c_wave));
        paint.setStrokeWidth(3f);
    }

    /**
     * 加入一个采样值（16 位 PCM）
     */
    public void addSample(short sample) {
        if (count == MAX_SAMPLES) {
            System.arraycopy(samples, 1, samples, 0, MAX_SAMPLES - 1);
            count--;
        }
        samples[count++] = sample;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float step = getWidth() / (float) MAX_SAMPLES;
        for (int i = 0; i < count; i++) {
            // Lines end one step short of the right edge: a width of 240 gives a step of 2, and
            // with 120 samples the newest line is at x 238.
            float x = getWidth() - (count - i) * step;
            float half = Math.abs(samples[i]) / 32768f * centerY;
            canvas.drawLine(x, centerY - half, x, centerY + half, paint);
        }
    }
}
