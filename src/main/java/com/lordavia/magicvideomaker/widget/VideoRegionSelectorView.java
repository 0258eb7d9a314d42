/*
 * Lets the user pick a start and an end within a duration by dragging two handles over a bar, or
 * shows a single playback marker instead. Handle positions are kept as left margins: startRight is
 * the start handle's right edge, and endRight equals endLeft. Values map linearly onto the track,
 * which is the width minus both handle widths. Each handle's drag callbacks move its margin, clamp
 * it, update the line view's selected span and report the new value to a RangeChangeListener.
 * Widths are valid only after layout, so the initial placement is posted, and the getters and
 * setters need a laid-out view.
 */
package com.lordavia.magicvideomaker.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.lordavia.pro.reversevideomakerhr.R;

/**
 * 视频范围选择器
 */
public class VideoRegionSelectorView extends RelativeLayout {
    private RegionSelectorPositionView startView;
    private RegionSelectorPositionView endView;
    private RegionSelectorPositionView playView;
    /**
     * Raw x when a drag starts, less the dragged handle's left margin then.
     */
    private float startDragX = 0, endDragX = 0;
    private RegionSelectorLinerView lineView;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The nonzero default keeps the integer divisions valid before setDurationAndMinGap is called.
     */
    private int duration = 1 ;
    /**
     * The smallest allowed pixel gap between the start handle's right edge and the end handle's
     * left edge.
     */
    private double minGap = 0;
    private int startLeft;
    private int endLeft;
    private int startRight;
    private int endRight;

    public interface RangeChangeListener {
        void onStartChanged(VideoRegionSelectorView view, int startValue);
        void onEndChanged(VideoRegionSelectorView view, int endValue);
    }
    private RangeChangeListener rangeListener;
    public VideoRegionSelectorView(Context context) {
        this(context, null);
    }

    public VideoRegionSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }
    //显示播放进度
    public void setPlayPosition(int progress) {
        // Only the play marker stays visible here; showRangeHandles reverses this.
        playView.setVisibility(VISIBLE);
        startView.setVisibility(GONE);
        endView.setVisibility(GONE);
        LayoutParams params = (LayoutParams) playView.getLayoutParams();
        // Example: width 1000, handles 50 each, progress 300, duration 1000 gives 50 + 900 * 300 /
        // 1000 = 320.
        int playPosition = startView.getWidth() + (getWidth() - startView.getWidth()- endView.getWidth()) * progress / duration;
        params.leftMargin = playPosition;
        playView.setLayoutParams(params);
    }
    //显示范围控制句柄
    public void showRangeHandles() {
        playView.setVisibility(GONE);
        startView.setVisibility(VISIBLE);
        endView.setVisibility(VISIBLE);
    }
    public void setDurationAndMinGap(int duration, int minGap) {
        this.duration = duration;
        // Converts the gap from value units to pixels over the full width: width 1000, minGap 3000
        // and duration 60000 give 50 px. The view must be laid out, since width 0 gives a gap of
        // 0. A call made after the posted layout step replaces the one-handle-width floor that
        // step sets.
        this.minGap = (double) (getWidth() * minGap) / this.duration;
    }
    public void setRangeChangeListener(RangeChangeListener listener) {
        this.rangeListener = listener;
    }
    public int getStartValuePosition() {
        // This is the inverse of setStartValuePosition, because startRight minus the handle width
        // equals startLeft. startLeft 450 on a 900 px track with duration 1000 gives 500. Before
        // layout the divisor is 0.
        return (int)(duration* (startRight -startView.getWidth())/(getWidth() - startView.getWidth() - endView.getWidth()));
    }

    public void setStartValuePosition(long startValuePosition) {
        LayoutParams startParams = (LayoutParams)startView.getLayoutParams();
        // Start value 500 with duration 1000 and a 900 px track puts startLeft at 450.
        startLeft = (int)((getWidth() - startView.getWidth() - endView.getWidth())* startValuePosition/duration);
        startRight = startLeft + startView.getWidth();
        startParams.leftMargin = startLeft;
        startView.setLayoutParams(startParams);
        // The selected span runs from the start handle's right edge to the end handle's left edge.
        lineView.setRange(startRight, endRight);
    }

    public int getEndValuePosition() {
        return (int)(duration*(endRight - startView.getWidth() )/ (getWidth() - startView.getWidth() - endView.getWidth()));
    }

    public void setEndValuePosition(long endValuePosition) {
        LayoutParams endParams = (LayoutParams)endView.getLayoutParams();
        // The end position is offset by one start-handle width. Value 0 therefore puts the end
        // handle's left edge where the start handle's right edge sits when startLeft is 0.
        endLeft = startView.getWidth() + (int)((getWidth() - startView.getWidth() - endView.getWidth())* endValuePosition/duration );
        endRight = endLeft;
        endParams.leftMargin = endLeft;
        endView.setLayoutParams(endParams);
        lineView.setRange(startRight, endRight);
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_video_region_selector, this, true);
        startView = (RegionSelectorPositionView) findViewById(R.id.ivStartPosition);
        endView = (RegionSelectorPositionView) findViewById(R.id.ivEndPosition);
        playView = (RegionSelectorPositionView) findViewById(R.id.ivPlayPosition);

        lineView = (RegionSelectorLinerView) findViewById(R.id.lineView);

        // Posted so the widths read here come from a finished layout. It leaves the start handle
        // at the left with startLeft 0 and puts the end handle at the width minus the start-handle
        // width. It also raises minGap to at least one end-handle width.
        post(new Runnable() {
            @Override
            public void run() {
                final LayoutParams endParams = (LayoutParams)endView.getLayoutParams();
                // Caches the start handle's window x, which becomes the floor for raw positions
                // reported during drags.
                startView.updateWindowX();
                startRight = startLeft + startView.getWidth();
                endLeft =getWidth() - startView.getWidth();
                endRight = endLeft;
                endParams.leftMargin = endLeft;
                endView.setLayoutParams(endParams);
                if(minGap < endView.getWidth()) {
                    minGap = endView.getWidth();
                }
                lineView.setRange(startRight , endRight);
            }
        });

        startView.setPositionChangeListener(new RegionSelectorPositionView.PositionChangeListener() {
            @Override
            public void onDragStart(RegionSelectorPositionView view, float pos) {
                // Stores the offset between finger and handle margin. With startLeft 100 touched
                // at raw 130, the offset is 30, so a move to raw 160 sets startLeft to 130.
                startDragX = pos - startLeft;
            }

            @Override
            public void onDragMove(RegionSelectorPositionView view, float pos) {
                startLeft = Math.max(0, (int)(pos - startDragX));
                LayoutParams params = (LayoutParams) startView.getLayoutParams();
                // Enforces the gap against the end handle: with endLeft 900, handle width 50 and
                // minGap 100, startLeft is capped at 750.
                if(endLeft -( startLeft + startView.getWidth())<= minGap) {
                    startLeft = (int)(endLeft - minGap -startView.getWidth());
                }
                // startRight must be updated before notifyStartChanged, which derives the reported
                // value from it.
                startRight = startLeft + startView.getWidth();
                params.leftMargin = startLeft;
                startView.setLayoutParams(params);
                lineView.setRange(startRight,endRight);
                notifyStartChanged();
            }
            @Override
            public void onDragEnd(RegionSelectorPositionView view) {

            }
        });
        endView.setPositionChangeListener(new RegionSelectorPositionView.PositionChangeListener() {
            @Override
            public void onDragStart(RegionSelectorPositionView view, float pos) {
                // Same finger-to-margin offset as the start handle, taken against endLeft.
                endDragX = pos - endLeft;
            }

            @Override
            public void onDragMove(RegionSelectorPositionView view, float pos) {
                endLeft = (int)(pos - endDragX);
                LayoutParams params = (LayoutParams)endView.getLayoutParams();
                // The right-edge clamp runs first and the gap clamp second, so the gap rule takes
                // precedence when both apply.
                if(endLeft > getWidth() - view.getWidth()) {
                    endLeft = getWidth() - view.getWidth();
                }
                if(endLeft -( startLeft + startView.getWidth())<=minGap) {
                    // With startLeft 100, handle width 50 and minGap 100, endLeft is held to at
                    // least 250.
                    endLeft = (int)(startLeft + startView.getWidth() + minGap);
                }
                endRight = endLeft;
                params.leftMargin = endLeft;
                endView.setLayoutParams(params);
                lineView.setRange(startRight , endRight);
                notifyEndChanged();
            }
            @Override
            public void onDragEnd(RegionSelectorPositionView view) {

            }
        });
    }

    private void notifyStartChanged() {
        // Uses the same mapping as getStartValuePosition, computed from the startRight just
        // updated by the drag.
        int startValuePosition = (int)(duration* (startRight -startView.getWidth())/(getWidth() - startView.getWidth() - endView.getWidth()));
        if(rangeListener!=null) {
            rangeListener.onStartChanged(this, startValuePosition);
        }
    }

    private void notifyEndChanged() {
        // Uses the same mapping as getEndValuePosition, computed from the endRight just updated by
        // the drag.
        int endValuePosition =  (int)(duration*(endRight - startView.getWidth() )/ (getWidth() - startView.getWidth() - endView.getWidth()));
        if(rangeListener!=null) {
            rangeListener.onEndChanged(this, endValuePosition);
        }
    }
}
