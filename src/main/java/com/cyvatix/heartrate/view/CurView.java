/*
 * Draws a scrolling trace of the most recent samples. fire stores the sample array and the count
 * of valid samples, then calls invalidate, and onDraw renders them through drawPath. Samples are
 * right-aligned in an array of mMaxPointNum slots, so the newest sits at the last index, and each
 * index maps to an x position proportional to the view width captured in onSizeChanged. The older
 * part of the trace is drawn as a thin stroke and the last two segments as a thicker, round-capped
 * head. Sample values are used directly as pixel y coordinates.
 */
package com.cyvatix.heartrate.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class CurView extends View {

    protected int mLineColor = Color.rgb(71, 127, 163);
    protected int mGridColor = Color.parseColor("#1b4200");
    protected int mSGridColor = Color.parseColor("#092100");
    protected int mBackgroundColor = Color.BLACK;
    protected final int mGridWidth = 50;
    protected final int mSGridWidth = 10;
    private double[] yv;
    /**
     * Number of slots across the view width; drawPath reads yv up to index mMaxPointNum - 1, so
     * the array passed to fire needs at least this many elements.
     */
    private int mMaxPointNum = 200;
    /**
     * Starts at -1 so that drawPath draws nothing until fire supplies at least two samples.
     */
    private int mPointNum = -1;

    protected int mWidth;
    protected int mHeight;

    protected Paint mPaint = new Paint();

    protected Path mPath = new Path();

    public CurView(Context context) {
        this(context, null);
    }

    public CurView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CurView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getmWidth() {
        return mWidth;
    }

    public int getmHeight() {
        return mHeight;
    }

    private void initBackground(Canvas canvas) {

        canvas.drawColor(mBackgroundColor);

        int nColCount = mWidth / mSGridWidth;
        int nRowCount = mHeight / mSGridWidth;

        mPaint.setColor(mSGridColor);
        mPaint.setStrokeWidth(2);
        for (int i = 0; i < nColCount + 1; i++) {
            float x = i * mSGridWidth;

            canvas.drawLine(x, 0, x, mHeight, mPaint);
        }

        for (int i = 0; i < nRowCount + 1; i++) {
            float y = i * mSGridWidth;
            canvas.drawLine(0, y, mWidth, y, mPaint);
        }

        nColCount = mWidth / mGridWidth;
        nRowCount = mHeight / mGridWidth;

        mPaint.setColor(mGridColor);
        mPaint.setStrokeWidth(2);
        for (int i = 0; i < nColCount + 1; i++) {
            float x = i * mGridWidth;

            canvas.drawLine(x, 0, x, mHeight, mPaint);
        }

        for (int i = 0; i < nRowCount + 1; i++) {
            float y = i * mGridWidth;
            canvas.drawLine(0, y, mWidth, y, mPaint);
        }
    }


    /**
     * Call this before fire, since it sets both the x spacing and which indices drawPath reads.
     */
    public void InitConfig(int maxPointNum) {
        mMaxPointNum = maxPointNum;
    }

    /**
     * 开始下一个点的绘制
     *
     * @param yValues  所有绘制的点
     * @param pointNum 最新的点个数
     */
    public void fire(double[] yValues, int pointNum) {
        // Only the array reference is stored, so later writes by the caller show up on the next
        // redraw.
        this.yv = yValues;
        this.mPointNum = pointNum;
        Log.d("", "fire: pointNum " + pointNum);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Cached for drawPath, which maps index i to x = i * mWidth / mMaxPointNum.
        this.mWidth = w;
        this.mHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void drawPath(Canvas canvas) {
        if (this.yv == null) {
            return;
        }

        // A line needs two points, and a count of at least 2 keeps indices mMaxPointNum - 2 and
        // mMaxPointNum - 1 inside the valid samples.
        if (this.mPointNum < 2) {
            return;
        }

        mPath.reset();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mLineColor);
        mPaint.setStrokeWidth(7);

        float x;
        // The first valid sample sits at mMaxPointNum - mPointNum; e.g. with 200 slots and 5
        // samples the body starts at index 195, x = 195 * mWidth / 200. A count above mMaxPointNum
        // would make this index negative.
        int i = this.mMaxPointNum - this.mPointNum;
        x = (1.0f * i * mWidth) / this.mMaxPointNum;
        mPath.moveTo(x, (float) this.yv[i]);
        i++;

        // The body stops before the last two indices, which belong to the head; with 5 of 200
        // samples it covers indices 195 to 197, and with only 2 samples the loop does not run.
        for (; i < this.mMaxPointNum - 2; i++) {
            x = (1.0f * i * mWidth) / this.mMaxPointNum;
            mPath.lineTo(x, (float) this.yv[i]);
        }

        canvas.drawPath(mPath, mPaint);

        mPath.reset();
        // The wider stroke and round cap make the newest segments stand out as the leading tip of
        // the trace.
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setColor(mLineColor);
        mPaint.setStrokeWidth(10);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        // x still holds the position of the last point of the body (the first valid sample when
        // there are only two), so the head segment joins the body.
        mPath.moveTo(x, (float) this.yv[Math.max(this.mMaxPointNum - 3, this.mMaxPointNum - this.mPointNum)]);

        x = (1.0f * (this.mMaxPointNum - 2) * mWidth) / this.mMaxPointNum;
        mPath.lineTo(x, (float) this.yv[this.mMaxPointNum - 2]);

        x = (1.0f * (this.mMaxPointNum - 1) * mWidth) / this.mMaxPointNum;
        mPath.lineTo(x, (float) this.yv[this.mMaxPointNum - 1]);

        canvas.drawPath(mPath, mPaint);
    }

    private void drawTestPath(Canvas canvas) {

        mPath.reset();
        mPath.moveTo(0, mHeight / 2);
        int base = 0;
        for (int i = 0; i < 10; i++) {
            float p2x = base + 20;
            float p2y = 100;
            float p3x = base + 70;
            float p3y = mHeight / 2 + 50;
            float p4x = base + 80;
            float p4y = mHeight / 2;
            mPath.lineTo(p2x, p2y);
            mPath.lineTo(p3x, p3y);
            mPath.lineTo(p4x, p4y);
            mPath.lineTo(base += 200, mHeight / 2);
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mLineColor);
        mPaint.setStrokeWidth(5);
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 画曲线
        drawPath(canvas);
    }
}
