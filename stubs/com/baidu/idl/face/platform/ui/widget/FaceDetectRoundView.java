/*
 * Stand-in for the face UI library's round view, which can't be had here: it draws the round that
 * the face is to fill and the tip text above it.
 */
package com.baidu.idl.face.platform.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class FaceDetectRoundView extends View {
    // The round's radius as a share of the width it is shown in.
    private static final float RADIUS_RATIO = 0.33f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean activeLive;
    private String tipTopText = "";

    public FaceDetectRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(48);
        paint.setStrokeWidth(6);
    }

    // The round's area in preview coordinates, centred; it spans the same share of the preview's
    // width as of the screen's.
    public static Rect getPreviewDetectRect(int screenWidth, int previewWidth, int previewHeight) {
        int radius = (int) (previewWidth * RADIUS_RATIO);
        return new Rect(previewWidth / 2 - radius, previewHeight / 2 - radius,
                previewWidth / 2 + radius, previewHeight / 2 + radius);
    }

    public int getRound() {
        return (int) (getWidth() * RADIUS_RATIO);
    }

    public void setIsActiveLive(boolean activeLive) {
        this.activeLive = activeLive;
        invalidate();
    }

    public void setTipTopText(String tipTopText) {
        this.tipTopText = tipTopText;
        setContentDescription(tipTopText);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(activeLive ? Color.GREEN : Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getRound(), paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText(tipTopText, getWidth() / 2f, getHeight() / 2f - getRound() - 24, paint);
    }
}
