/*
 * Draws a bar chart on top of the axis layout from BaseView. drawColumn paints one filled
 * rectangle per row of columnInfo, taking the bar height from element 0 and the color from element
 * 1. drawXAxis draws the horizontal axis line from the origin across the chart width. Positions
 * are measured from originalX and originalY, so bars grow upward by subtracting from originalY,
 * because canvas y increases downward.
 */
package com.cyvatix.heartrate.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * canvas 左下角为坐标轴的原点，向右的方向为X轴的正方向，向上的方向为Y轴的正方向
 */
public class ChartView extends BaseView {

    public ChartView(Context context) {
        super(context);
    }

    public ChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawColumnValue(Canvas canvas, Paint mPaint) {
        float column_width = width / axisDividedSizeX;//柱形的宽度
        if (columnInfo != null) {
            mPaint.setColor(Color.parseColor("#4682B4"));
        }
    }

    @Override
    protected void drawColumn(Canvas canvas, Paint mPaint) {

        if (columnInfo != null) {
            // The chart width is split into axisDividedSizeX slots, and bar i is placed against
            // slot i + 1.
            float column_width = width / axisDividedSizeX;//柱形的宽度

            for (int i = 0; i < columnInfo.length; i++) {
                mPaint.setColor(columnInfo[i][1]);

                // The value is scaled against axisDividedSizeY divisions of the height; e.g.
                // height 400, 10 divisions and value 5 give top = originalY - 200.
                float top = originalY - height * columnInfo[i][0] / axisDividedSizeY;
                // The horizontal edges lie half a slot apart, at i + 1 and i + 0.5 slot widths
                // from originalX, and the bottom rests on the X axis line.
                canvas.drawRect(originalX + column_width * (1 + i), top,
                        originalX + column_width * (i + 0.5f), originalY, mPaint);

            }

        }
    }


    @Override
    protected void drawYAxisScaleValue(Canvas canvas, Paint mPaint) {
        mPaint.setColor(mAxisTextColor);
        mPaint.setStrokeWidth(5);
    }

    @Override
    protected void drawYAxis(Canvas canvas, Paint mPaint) {
        
    }

    @Override
    protected void drawYAxisScale(Canvas canvas, Paint mPaint) {
        mPaint.setColor(mAxisTextColor);
        mPaint.setStrokeWidth(2);
    }

    @Override
    protected void drawXAxisScaleValue(Canvas canvas, Paint mPaint) {
        mPaint.setColor(mAxisTextColor);
        mPaint.setTextSize(16);
    }

    @Override
    protected void drawXAxisScale(Canvas canvas, Paint mPaint) {
        mPaint.setColor(mAxisTextColor);
        mPaint.setStrokeWidth(2);
    }

    @Override
    protected void drawXAxis(Canvas canvas, Paint mPaint) {
        mPaint.setColor(mAxisTextColor);
        mPaint.setStrokeWidth(3);

        // The line runs at the origin's height for the full chart width, the same baseline the
        // bars stand on.
        canvas.drawLine(originalX, originalY, originalX + width, originalY, mPaint);
    }
}
