package com.cyvatix.heartrate.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 坐标图的基类
 * <p>
 * Lays out the plot area when the size is known and has onDraw call the draw steps a subclass
 * fills in: the columns and their values first, then the X and Y axes, their scales and scale
 * values on top. Each step gets a fresh anti-aliased paint.
 */
public abstract class BaseView extends View {

    /** Origin of the axes in view pixels: left end of the X axis, bottom end of the Y axis. */
    protected float originalX;
    protected float originalY;
    /** Length of the X axis and height of the Y axis, in pixels. */
    protected float width;
    protected float height;
    /** Number of divisions along each axis; a value of axisDividedSizeY reaches the top. */
    protected int axisDividedSizeX = 10;
    protected int axisDividedSizeY = 10;
    /** One row per column: [0] the value, [1] the colour. Nothing is drawn while it is null. */
    protected int[][] columnInfo;
    protected int mAxisTextColor = Color.GRAY;

    /**
     * One Paint serves every draw step. freshPaint() resets it before each step, so a subclass
     * must not keep the reference or rely on settings from an earlier step.
     */
    private final Paint mPaint = new Paint();

    public BaseView(Context context) {
        this(context, null);
    }

    public BaseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Leaves room left of and below the axes for the scale values.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Margins are in dp: 30 left of the Y axis, 20 below the X axis, 10 right and 10 on top.
        // At density 2 with no padding, originalX is 60 px.
        float density = getResources().getDisplayMetrics().density;
        originalX = getPaddingLeft() + 30 * density;
        originalY = h - getPaddingBottom() - 20 * density;
        // On a narrow or short view, width and height can be zero or negative. onDraw then draws
        // nothing.
        width = w - getPaddingRight() - 10 * density - originalX;
        height = originalY - getPaddingTop() - 10 * density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both fields stay 0 until onSizeChanged has run, so this also skips drawing before the
        // first layout.
        if (width <= 0 || height <= 0) {
            return;
        }
        // Columns come first so the axes, scales and scale values are painted over them.
        drawColumn(canvas, freshPaint());
        drawColumnValue(canvas, freshPaint());
        drawXAxis(canvas, freshPaint());
        drawXAxisScale(canvas, freshPaint());
        drawXAxisScaleValue(canvas, freshPaint());
        drawYAxis(canvas, freshPaint());
        drawYAxisScale(canvas, freshPaint());
        drawYAxisScaleValue(canvas, freshPaint());
    }

    private Paint freshPaint() {
        // Reset clears colour, text size and stroke left by the previous step. Anti-aliasing is
        // set again because reset turns it off.
        mPaint.reset();
        mPaint.setAntiAlias(true);
        return mPaint;
    }

    /** 画柱形 */
    protected abstract void drawColumn(Canvas canvas, Paint mPaint);

    /** 画柱形上的数值 */
    protected abstract void drawColumnValue(Canvas canvas, Paint mPaint);

    /** 画X轴 */
    protected abstract void drawXAxis(Canvas canvas, Paint mPaint);

    /** 画X轴刻度 */
    protected abstract void drawXAxisScale(Canvas canvas, Paint mPaint);

    /** 画X轴刻度值 */
    protected abstract void drawXAxisScaleValue(Canvas canvas, Paint mPaint);

    /** 画Y轴 */
    protected abstract void drawYAxis(Canvas canvas, Paint mPaint);

    /** 画Y轴刻度 */
    protected abstract void drawYAxisScale(Canvas canvas, Paint mPaint);

    /** 画Y轴刻度值 */
    protected abstract void drawYAxisScaleValue(Canvas canvas, Paint mPaint);
}
