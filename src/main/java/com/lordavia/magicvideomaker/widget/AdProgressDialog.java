/*
 * Shows a dialog with a message line and a native ad slot that is refilled each time it is shown.
 * The constructor inflates the layout and caches both views. setMessage fills the text and makes
 * it visible. show() clears the slot and asks NativeAdManager for a fresh loading-ad view.
 */
package com.lordavia.magicvideomaker.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordavia.adsdk.api.NativeAdProvider;
import com.lordavia.magicvideomaker.ads.NativeAdManager;
import com.lordavia.pro.reversevideomakerhr.R;

public class AdProgressDialog extends Dialog{
    private TextView messageView;
    private LinearLayout adContainer;
    public AdProgressDialog(Context context) {
        this(context, R.style.default_dialog);
    }

    public AdProgressDialog(Context context, int style) {
        super(context, style);
        setContentView(R.layout.dialog_ad_progerss_layout);
        messageView = (TextView) findViewById(R.id.message);
        adContainer = (LinearLayout) findViewById(R.id.lvAds);
    }

    public void setMessage(CharSequence text) {
        messageView.setText(text);
        messageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void show() {
        super.show();
        // The slot is hidden and emptied before the ad is requested. A view from an earlier show
        // therefore never stays attached, and the slot stays hidden when no ad view comes back.
        adContainer.setVisibility(View.GONE);
        adContainer.removeAllViews();
        View adView = NativeAdManager.getInstance().getAdView(NativeAdManager.loadingNativeAd, new NativeAdProvider.Listener() {
            
        });
        if(adView!=null) {
            adContainer.setVisibility(View.VISIBLE);
            adContainer.addView(adView);
        }
    }
}
