/*
 * Draws a circular gauge: a full ring, with a gradient progress arc drawn over it. Both are sized
 * from styled attributes, or from the view size when those are 0. setAngle can first play a short
 * pulse (ScaleAnimation), then changeAngle starts BarAnimation. Each frame of BarAnimation updates
 * mSweepAngle and invalidates the view, so onDraw repaints. The drawn sweep is mOldAngle +
 * mSweepAngle, and changeAngle folds the current sweep into mOldAngle before each run, so the arc
 * animates from what is on screen to the new target.
 */
package com.cyvatix.heartrate.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import com.cyvatix.heartrate.R;

public class RoundView extends View implements Animation.AnimationListener{


    //圆环画笔属性
    private Paint mRingPaint;           //画笔
    private int mRingColor;             //颜色
    //半径
    private float mRadius;
    //圆环的宽度
    private float mRingWidth;

    
    //圆环进度画笔属性
    private Paint mProgressRingPaint;   //画笔
    private Shader mProgressRingShader; //渐变
    /**
     * Starts at 1, so before any setAngle call onDraw shows a 1-degree sliver. BarAnimation
     * rewrites this field on every frame.
     */
    private float mSweepAngle = 1;      //绘制角度

    //渐变色颜色数组
    private int mProgressRingStartColor,mProgressRingCenterColor,mProgressRingEndColor;
    private int[] arcColors = {};

    //进度条的宽度
    private float mProgressRingWidth;

    /**
     * mOldAngle is the base angle already reached and mNewAngle is the target. BarAnimation moves
     * mSweepAngle from 0 to mNewAngle - mOldAngle, so the drawn total ends exactly at the target.
     */
    private float mOldAngle = 0;
    private float mNewAngle = 0;

    /**
     * Set by this view's own listener, which is registered only on barAnimation, so it is true
     * while the bar animation runs and false after it ends.
     */
    private boolean isAnimation = false;

    /**
     * Each shorter constructor delegates down to the four-argument one, passing null attributes
     * and zero style ids, so all setup happens there.
     */
    public RoundView(Context context) {
        this(context,null);
    }

    public RoundView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public RoundView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr,0);
    }

    public RoundView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        //获取属性
        TypedArray attributes = context.obtainStyledAttributes(attrs,R.styleable.RoundView);

        // A width or radius of 0 means it is derived in onDraw.
        mRingWidth = attributes.getDimension(R.styleable.RoundView_ringWidth,0);
        mRingColor = attributes.getColor(R.styleable.RoundView_ringColor, Color.parseColor("#CBCBCB"));
        mProgressRingWidth = attributes.getDimension(R.styleable.RoundView_progressRingWidth,0);

        mProgressRingStartColor = attributes.getColor(R.styleable.RoundView_progressRingStartColor, Color.parseColor("#f90aa9"));
        mProgressRingCenterColor = attributes.getColor(R.styleable.RoundView_progressRingCenterColor, Color.WHITE);
        mProgressRingStartColor = attributes.getColor(R.styleable.RoundView_progressRingStartColor, Color.parseColor("#f90aa9"));
        mProgressRingEndColor = attributes.getColor(R.styleable.RoundView_progressRingEndColor, Color.parseColor("#931c80"));

        mRadius = attributes.getDimension(R.styleable.RoundView_circleRadius,0);


        //回收
        attributes.recycle();

        // init() copies the colors and the progress width just read into the paints, so it has to
        // run after the attributes are loaded and recycled values are no longer needed.
        init();
    }

    private void init() {
        mRingPaint = new Paint();
        mRingPaint.setAntiAlias(true);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setColor(mRingColor);
        // Gradient colors in sweep order: start, center, end. With null positions in onDraw, the
        // SweepGradient spaces them evenly around the circle.
        arcColors = new int[]{mProgressRingStartColor,mProgressRingCenterColor,mProgressRingEndColor};
        mProgressRingPaint = new Paint();
        mProgressRingPaint.setAntiAlias(true);
        mProgressRingPaint.setStyle(Paint.Style.STROKE);
        mProgressRingPaint.setStrokeCap(Paint.Cap.BUTT);
        mProgressRingPaint.setStrokeWidth(mProgressRingWidth);

        // Both animations are created once and reused by every setAngle call. The 50 ms pulse
        // duration is fixed here, while the bar duration is recomputed for each change.
        barAnimation = new BarAnimation();
        barAnimation.setAnimationListener(this);
        scaleAnimation = new ScaleAnimation();
        scaleAnimation.setDuration(50);
    }

    /**
     * Convenience form that always plays the scale pulse before changing the angle.
     */
    private void setAngle(float newAngle){
        setAngle(newAngle, true);
    }


    private RoundView.BarAnimation barAnimation;
    private RoundView.ScaleAnimation scaleAnimation;

    /**
     * 设置角度
     */
    public void setAngle(final float newAngle, boolean isScale){
        // With isScale true, the view pulses first and changeAngle runs from the pulse's end
        // callback. Each call installs a new listener, replacing the previous one, so that
        // callback uses this call's angle.
        if(isScale){
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    changeAngle(newAngle);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            startAnimation(scaleAnimation);
        }else{
            changeAngle(newAngle);
        }
    }

    private void changeAngle(final float newAngle) {
        // Folding the current sweep into the base lets a new target start from whatever is on
        // screen. Example: from the initial state (old 0, sweep 1), target 90 gives old 1 and a
        // 1335 ms run ending at sweep 89. A later target of 45 gives old 90, a 675 ms run, and a
        // sweep ending at -45, so the arc shrinks back to 45.
        mOldAngle = mSweepAngle + mOldAngle;
        mNewAngle = newAngle;
        // Duration is 15 ms per degree of change, so asking for the angle already shown gives a
        // zero-length animation.
        int mDuration = (int) (Math.abs(newAngle - mOldAngle) * 15);
        barAnimation.setDuration(mDuration);
        DecelerateInterpolator interpolator = new DecelerateInterpolator();

        barAnimation.setInterpolator(interpolator);
        startAnimation(barAnimation);
    }


    @Override
    public void onDraw(Canvas canvas) {
        // 获得中心
        float mX = (float) getWidth() / 2;
        float mY = (float) getHeight() / 2;
        float mAllRadius = mRadius;
        // A zero radius attribute falls back to half the smaller side, using integer halves: a 301
        // by 200 view gives 100. A zero ring width then becomes a fifth of that, 20.
        if(mRadius == 0){
            mAllRadius = Math.min(getWidth() / 2, getHeight() / 2);
        }
        float mRingWidth = this.mRingWidth;
        if (this.mRingWidth == 0){
            mRingWidth = mAllRadius/5;
        }

        //原圆环
        float mRadius =  mAllRadius - mRingWidth / 2; // 获得半径
        // The stroke is centered on the path, so drawing at the outer radius minus half the width
        // keeps the ring inside the bounds: 100 - 20/2 gives a path radius of 90.
        mRingPaint.setStrokeWidth(mRingWidth);
        canvas.drawCircle(mX, mY, mRadius, mRingPaint);

        //进度条
        if (null == mProgressRingShader){
            // The gradient is built on the first draw, with the center at that moment, and then
            // reused on later draws.
            mProgressRingShader = new SweepGradient(mX,mY,arcColors,null);
            mProgressRingPaint.setShader(mProgressRingShader);
        }
        // A zero progress width attribute makes the arc as thick as the ring.
        float mProgressRingWidth =  (this.mProgressRingWidth == 0)?mRingWidth:this.mProgressRingWidth; // 获得进度条宽度
        mProgressRingPaint.setStrokeWidth(mProgressRingWidth);


        // rotations is asin((w/2)/r) in degrees, with w taken from the progress width field; w 20
        // and r 90 give about 6.4. The canvas rotation below works out to 90 - rotations, so start
        // angle plus rotation is 90: the arc begins at the bottom of the circle and runs clockwise
        // for positive sweeps.
        double rotations = radianToAngle(mRadius);
        double rotationss = -1*((rotations - 90)*Math.PI/180);
        float rotation = (float)Math.toDegrees(rotationss);

        // save and restore confine the rotation to the arc. The shader set on the paint turns with
        // the canvas too.
        canvas.save();
        canvas.rotate(rotation,mX,mY);
        canvas.drawArc(new RectF(mX - mRadius,mY - mRadius,mX + mRadius,mY + mRadius), (float) rotations, mOldAngle + mSweepAngle,false,mProgressRingPaint);
        canvas.restore();
        
        
        super.onDraw(canvas);
    }

    /**
     * Reads the progress width field directly; when that attribute is 0, the sine is 0 and the
     * result is 0 degrees.
     */
    private double radianToAngle(float mRadius){
        float sinOfAngle = (mProgressRingWidth / 2) / (mRadius);
        double arcsinOfAngle = Math.asin(sinOfAngle);
        double degrees = Math.toDegrees(arcsinOfAngle);
        return degrees;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        isAnimation = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        isAnimation = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    public class BarAnimation extends Animation {
        /**
         * 每次更新动画都会调用
         */
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // The stored sweep is the total change times the interpolated time, so it runs from 0
            // to mNewAngle - mOldAngle and is negative when the arc shrinks. postInvalidate then
            // schedules onDraw.
            if (mNewAngle - mOldAngle >= 0) {
                mSweepAngle = (mNewAngle - mOldAngle) * interpolatedTime;
            } else {
                mSweepAngle =(mNewAngle - mOldAngle) * interpolatedTime;
            }
            postInvalidate();
        }
    }

    public class ScaleAnimation extends Animation {
        //控件中心的x,y坐标
        private int centerX;
        private int centerY;

        /**
         * 初始化
         */
        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            // The pivot for the scale matrix is the center of the animated view, using its size
            // when the animation is initialized.
            centerX = width / 2;
            centerY = height / 2;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            float val;
            //上升
            if (interpolatedTime < 0.25f) {
                val = 1.0f + 0.4f * interpolatedTime;
                // setScale replaces the matrix contents, so each frame sets an absolute scale
                // instead of compounding on the previous one.
                t.getMatrix().setScale(val, val, centerX, centerY);
            } else if (interpolatedTime >= 0.25f && interpolatedTime < 0.5f) {
                val = 1.0f + 0.4f * (0.5f - interpolatedTime);
                t.getMatrix().setScale(val, val, centerX, centerY);
            }else if (interpolatedTime >= 0.5f && interpolatedTime < 0.75f) {
                val = 0.9f + 0.4f * (0.75f - interpolatedTime);
                t.getMatrix().setScale(val, val, centerX, centerY);
            }else if (interpolatedTime >= 0.75f && interpolatedTime <= 1.0f) {
                val = 0.6f + 0.4f * interpolatedTime;
                t.getMatrix().setScale(val, val, centerX, centerY);
            }
        }
    }


    private int dp2px(Context context, float dpVal)
    {
        // Converts dp to pixels using the display density and truncates the result to an int.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, context.getResources().getDisplayMetrics());
    }

}
