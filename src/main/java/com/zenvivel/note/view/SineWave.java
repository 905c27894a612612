/*
 * Draws one sine curve across the full width of the view. setWave stores the three wave values and
 * invalidates. onDraw then rebuilds a single reused Path from those fields on every pass and
 * strokes it red, 2 px wide.
 */
package com.zenvivel.note.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * 正弦波：振幅、频率和相位决定的一条波形，录音时随相位移动
 */
public class SineWave extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float amplitude;
    private float frequency;
    private float phase;

    public SineWave(Context context) {
        super(context);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
    }

    /**
     * 设置波形；振幅为 0 时是一条直线
     *
     * @param amplitude 振幅（像素）
     * @param frequency 一屏宽内的周期数
     * @param phase     相位（度）
     */
    public void setWave(float amplitude, float frequency, float phase) {
        this.amplitude = amplitude;
        this.frequency = frequency;
        this.phase = phase;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        float centerY = getHeight() / 2f;
        path.reset();
        path.moveTo(0, centerY);
        for (int x = 1; x <= width; x++) {
            // Example: width 200, frequency 2, phase 90 and x 50 give an angle of π + π/2, whose
            // sine is -1.
            double angle = 2 * Math.PI * frequency * x / Math.max(width, 1) + Math.toRadians(phase);
            // Screen y grows downward, so a sine of -1 puts the point amplitude pixels above the
            // centre line.
            path.lineTo(x, centerY + (float) (amplitude * Math.sin(angle)));
        }
        canvas.drawPath(path, paint);
    }
}
