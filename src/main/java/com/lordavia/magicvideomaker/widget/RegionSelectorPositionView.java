/*
 * Turns touches on an image handle into drag callbacks or clicks. On down and on every move,
 * onTouchEvent reports the raw screen x to a PositionChangeListener. It also tracks how far the
 * finger travelled, and on release chooses between onDragEnd and performClick. updateWindowX
 * caches the handle's x within its window, and that value bounds the positions reported during
 * moves.
 */
package com.lordavia.magicvideomaker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.lordavia.sdk.common.LogUtil;

/**
 * 移动的拖拉标注
 */
public class RegionSelectorPositionView extends ImageView {
    public interface PositionChangeListener {
        /**
         *
         * @param position  raw x coordinate of the touch
         */
        void onDragStart(RegionSelectorPositionView view, float position);
        void onDragMove(RegionSelectorPositionView view, float position);
        void onDragEnd(RegionSelectorPositionView view);
    }


    /**
     * Each holds the sum of absolute per-event moves on one axis, so back-and-forth motion counts
     * in full. Both reset on every down.
     */
    private float moveDistanceX;
    private float moveDistanceY;
    /**
     * The last touch point seen, in view-local coordinates; it is updated on every move, not only
     * on down.
     */
    private float downX , downY;
    private long downTime;
    private PositionChangeListener listener;
    private int windowX = 0;
    public RegionSelectorPositionView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }
    public RegionSelectorPositionView(Context context) {
        this(context, null);
    }

    public void setPositionChangeListener(PositionChangeListener listener) {
        this.listener = listener;
    }
    public void updateWindowX() {
        int[] location = new int[2];
        this.getLocationInWindow(location);
        windowX = location[0];
        LogUtil.d(" ivEndPosition.getX():" + location[0]);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moveDistanceX = 0;
                moveDistanceY = 0;
                downTime = System.currentTimeMillis();
                this.requestFocus();
                LogUtil.d( "MotionEvent.ACTION_DOWN Down RawX:" + event.getRawX()+",event.getX():" + event.getX());
                if(listener!=null) {
                    listener.onDragStart(this, event.getRawX());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                moveDistanceX += Math.abs(event.getX() - downX);
                moveDistanceY += Math.abs(event.getY() - downY);
                downX = event.getX();
                downY = event.getY();
                LogUtil.d( "MotionEvent.ACTION_MOVE X:" + event.getRawX());
                if(listener!=null) {
                    // A raw x below the cached window x is reported as 0 rather than the raw
                    // value. The bound stays 0 until updateWindowX has run.
                    listener.onDragMove(this, event.getRawX() < windowX?0:event.getRawX());
                }
                break;
            case MotionEvent.ACTION_UP:
                // A drag needs both more than 200 ms since down and more than 20 px travelled on
                // either axis. For example, 150 ms with 60 px travelled still counts as a click.
                if (System.currentTimeMillis() - downTime > 200 && (moveDistanceX > 20 || moveDistanceY > 20)) {
                    if(listener!=null) {
                        listener.onDragEnd(this);
                    }
                } else {
                    this.performClick();
                }
                LogUtil.d("MotionEvent.ACTION_UP X");
                break;
        }
        // Consuming every event, including the down, keeps the move and up events coming to this
        // view.
        return true;
    }
}
