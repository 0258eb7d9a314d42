/*
 * Draws a flat bar split into an unselected background and a selected span. setRange stores the
 * span's pixel bounds and invalidates the view. onDraw fills the whole view with the unselected
 * color, then paints the span from rangeStart to rangeEnd on top.
 */
package com.lordavia.magicvideomaker.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lordavia.pro.reversevideomakerhr.R;

/**
 * 范围选择器线View
 */
public class RegionSelectorLinerView extends View {
    /**
     * These are pixel x bounds in this view's own coordinates. Both start at 0, so nothing is
     * selected until setRange runs.
     */
    private int rangeStart, rangeEnd;
    private Paint selectedPaint;
    private Paint unselectedPaint;
    public RegionSelectorLinerView(Context context) {
        this(context, null);
    }

    public RegionSelectorLinerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }
    public void setRange(int start, int end) {
        rangeStart = start;
        rangeEnd = end;
        invalidate();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        canvas.drawRect(0, 0, w, h, unselectedPaint);
        canvas.drawRect(rangeStart, 0, rangeEnd, h, selectedPaint);
    }


    private void initPaints() {
        Resources res = getResources();
        selectedPaint = new Paint();
        // Anti-aliasing is off so the rectangle edges are drawn hard rather than blended.
        selectedPaint.setAntiAlias(false);
        selectedPaint.setColor(res.getColor(R.color.regionselectorliner_selected));
        unselectedPaint = new Paint();
        unselectedPaint.setAntiAlias(false);
        unselectedPaint.setColor(res.getColor(R.color.regionselectorliner_unselected));
    }
}
