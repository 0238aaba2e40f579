package com.quanotra.mih.Utilities.ChartHelper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.quanotra.mih.R;

/**
 * Round gauge filled from the bottom by filledWaterRatio, between 0 (empty) and 1 (full).
 */
public class WaterTank extends View {
    private static final String TAG = "WaterTank" ;
    private int waterColor;
    private int waterTankBolderColor;
    private float waterTankBolderWidth;
    private float filledWaterRatio;// [0, 1]
    Paint paint;

    public WaterTank(Context context) {
        super(context);
        waterColor = Color.BLACK;
        waterTankBolderColor = Color.GRAY;
        waterTankBolderWidth = 3;
        init();
    }

    public WaterTank(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs
                , R.styleable.WaterTank, 0,0);

        try {
            // Attributes are read by index within R.styleable.WaterTank, so a change to that
            // declaration's order breaks these reads.
            waterColor = a.getColor(2, Color.BLACK);
            waterTankBolderColor = a.getColor(0, Color.GRAY);
            waterTankBolderWidth = a.getDimension(1, 2);
        } finally {
            a.recycle();
        }
        init();
    }

    protected void init(){
        paint = new Paint();
        filledWaterRatio = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The tank is the largest circle fitting the view, centred.
        float tankSize = Math.min(canvas.getWidth(), canvas.getHeight());
        PointF centerPoint = new PointF(((float)canvas.getWidth())/2f,((float)canvas.getHeight())/2f);
        // Draw water light color part
        paint.reset();
        paint.setColor(waterColor);
        canvas.drawCircle(centerPoint.x, centerPoint.y, tankSize/2, paint);

        // Draw empty rectangle on water, in the view background color
        paint.reset();
        // A missing background counts as transparent; any other non-ColorDrawable background makes this cast fail.
        paint.setColor(getBackground() == null ? Color.TRANSPARENT : ((ColorDrawable) getBackground()).getColor());
        /**
         *          ___
         *  -------|___|--
         *  |             |
         *  |(X,Y)        | -> Rectangle handle drawing start from Left-Top pos to Right-Buttom pos
         *  |             |
         */
        float X = 0, Y = 0;
        float W = canvas.getWidth();
        // Example: a 200x300 canvas at ratio 0.25 gives H = 50 + 150 = 200, hiding the top three
        // quarters of the circle.
        float H = (canvas.getHeight() - tankSize)/2f + (1f - filledWaterRatio) * tankSize;
        // H = (canvas.getHeight() - tankSize)/2f -> Space above the water tank.
        //   + (1f - filledWaterRatio) * tankSize -> Dynamic water level. Note, filledWaterRatio is from 1 ~ 0
        canvas.drawRect(X,Y,W,H, paint);

        // Draw water tank border
        // Move border width from gray part to light color part
        paint.reset();
        paint.setColor(waterTankBolderColor);
        paint.setStrokeWidth(waterTankBolderWidth);
        paint.setStyle(Paint.Style.STROKE); // Outline only
        // The stroke is centred on its path, so the radius is cut by half the width to keep the
        // border inside the view.
        canvas.drawCircle(centerPoint.x, centerPoint.y,
                (tankSize - waterTankBolderWidth)/2f,
                paint);
    }

    void setFilledWaterRatio(float ratio){
        filledWaterRatio = ratio;
        // Redraws on every call; the ratio is not clamped, so values outside 0..1 overfill or
        // overclear.
        invalidate();
    }
}
