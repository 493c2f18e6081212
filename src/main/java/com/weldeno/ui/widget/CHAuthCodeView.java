/*
 * Draws a tappable four-digit numeric captcha: a fixed-size box with a tinted background, one
 * random line, twenty random dots, and the digits with slight vertical jitter. The digits are
 * generated together into mCheckNum for drawing and mTitleText for checking. Every tap regenerates
 * both and redraws, so getAuthCode must be read after the user's last tap.
 */
package com.weldeno.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.weldeno.utils.ViewUtil;

import java.util.Random;

/**
 * 自定义图形验证码
 */

public class CHAuthCodeView extends View {

    private  int mWidth;//默认宽度
    private  int mHeight;//默认高度
    private int mTitleTextColor;//默认字体颜色
    private float mTextSize;//默认字体大小
    private Paint mPaint;
    private String mTitleText;
    /**
     * One digit per slot, always filled in step with mTitleText by randomText.
     */
    String[] mCheckNum = new String[4]; //生成的验证码
    Random random = new Random();
    public static final int LINE_NUM=1;  //背景里干扰线数量
    public static final int POINT_NUM=20;//背景里干扰点数量


    public CHAuthCodeView(Context context) {
        this(context, null);

    }

    public CHAuthCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CHAuthCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The size is fixed at 70x30 dp, and onMeasure reports it regardless of the parent's
        // constraints.
        mWidth = ViewUtil.dp2px(context, 70);
        mHeight = ViewUtil.dp2px(context, 30);
        mTitleTextColor = Color.parseColor("#113A6E");
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        mTitleText = randomText();
        mPaint = new Paint();
        mPaint.setTextSize(mTextSize);

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mTitleText = randomText();
                postInvalidate();
            }
        });


    }


    /**
     * Each of the four digits is 0 to 9 from random.nextInt(10). Each digit is stored singly in
     * mCheckNum and appended to the returned string, so 3, 0, 7, 1 gives "3071".
     */
    private String randomText() {
        StringBuffer randomText = new StringBuffer();
        for (int i = 0; i < 4; i++) {
            StringBuffer tmp = new StringBuffer();
            int num = random.nextInt(10);
            mCheckNum[i] = tmp.append(num).toString();
            randomText.append(num);

        }
        return randomText.toString();
    }



    /**
     * 返回生成的验证码
     *
     * @return 验证码
     */
    public String getAuthCode() {
        return mTitleText;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setColor(Color.parseColor("#E4DFFD"));
        canvas.drawRect(0,0,getMeasuredWidth(),getMeasuredHeight(),mPaint);
        mPaint.setColor(mTitleTextColor);
        mPaint.setTextSize(mTextSize / 2);


        //画随机线
        for (int i = 0; i < LINE_NUM; i++) {
            mPaint.setStrokeWidth(2);
            int[] line =getLine(this.getMeasuredHeight(), this.getMeasuredWidth());
            canvas.drawLine(line[0], line[1], line[2], line[3], mPaint);
        }
        //画随机点
        for (int i = 0; i <POINT_NUM ; i++) {
           // Dot radius is 0, 1 or 2 px.
           int length=random.nextInt(3);
            int[] point = getPoint(this.getMeasuredHeight(), this.getMeasuredWidth());
            canvas.drawCircle(point[0], point[1], length, mPaint
            );
        }

        mPaint.setTextSize(mTextSize);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // fm.top is negative, so subtracting it puts the baseline about one text height plus 2 dp
        // below the top, which keeps the glyphs inside the box.
        float px = ViewUtil.dp2px(getContext(), 2) - fm.top;
        int x = 5;
        //画字
        for (int i = 0; i < 4; i++) {
            canvas.drawText("" + mCheckNum[i], x, px + random.nextInt(3), mPaint);
            // The step is a quarter of the width minus 5 px. At 210 px wide, 210/4 - 5 = 47,
            // giving x = 5, 52, 99, 146.
            x += this.getWidth() / 4 - 5 ;
        }


    }

    /**
     * 获取随机点
     * width 图片宽度
     * height 图片的高度
     * return[0]-->x; return[1]-->y
     */
    public static int[] getPoint(int height, int width) {

        int[] result = { 0, 0,0, 0 };

        result[0] = (int) (Math.random() * width);

        result[1] = (int) (Math.random() * height);

        return result;

    }

    /**
     * 随机线
     * width 图片宽度
     * height 图片的高度
     * return[0]-->x1; return[1]-->y1,return[2]-->x2; return[3]-->y2
     */
    public static int[] getLine(int height, int width) {

        // Even indexes get x in [0, width) and odd indexes get y in [0, height), giving endpoints
        // (x1, y1) and (x2, y2).
        int[] result = { 0, 0,0, 0 };

        for (int i = 0; i < 4; i++) {
            if(i % 2 == 0){
                result[i] = (int) (Math.random() * width);

            }else{
                result[i] = (int) (Math.random() * height);
            }

        }
        return result;

    }

}
