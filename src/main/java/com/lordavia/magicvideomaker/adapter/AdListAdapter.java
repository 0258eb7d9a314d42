/*
 * Lays out a list of data items with native ad views between them and reveals the data in batches.
 * setItems either shows all items at once when ads are off, or keeps them in a pending list and
 * shows an ad followed by the first batch. Each time the last row is bound, onBindViewHolder adds
 * the next ad and batch, so the list grows as the user scrolls. Subclasses set adSlot and
 * adInterval, and tell ads from data because getItem returns null for ad views.
 */
package com.lordavia.magicvideomaker.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lordavia.adsdk.api.NativeAdProvider;
import com.lordavia.adsdk.api.model.NativeAdUnit;
import com.lordavia.sdk.common.LogUtil;
import com.lordavia.magicvideomaker.ads.NativeAdManager;
import com.lordavia.magicvideomaker.application.MagicVideoMakerApp;
import com.lordavia.pro.reversevideomakerhr.R;

import java.util.ArrayList;
import java.util.List;

public class AdListAdapter<T> extends RecyclerView.Adapter {

    /**
     * Number of data items per batch, which is also the count of data rows between two ads.
     */
    protected int adInterval = 4;
    /**
     * 所有显示的内容 包括广告
     */
    private List<Object> displayItems = new ArrayList<>();

    /**
     * 还没显示的原始数据项 不包括广告
     */
    private List<Object> pendingItems = new ArrayList<>();
    /**
     * 原始数据数量 不包括广告
     */
    private int dataCount = 0;

    final LayoutInflater inflater;

    /**
     * 是否显示广告
     */
    private boolean adEnabled = true;
    /**
     * Ad slot requested from NativeAdManager; subclasses assign it before setItems, which fetches
     * the first ad from it.
     */
    protected NativeAdUnit adSlot;
    private Context context;

    AdListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Read once here, so a later change in the app's ad setting does not affect an existing
        // adapter.
        adEnabled = MagicVideoMakerApp.shouldShowAds();
    }

    public void setItems(List<T> items) {
        displayItems.clear();
        if (adEnabled) {
            pendingItems.clear();

            if (items != null) {
                pendingItems.addAll(items);
            }
            dataCount = pendingItems.size();
            View adView = NativeAdManager.getInstance().getAdView(adSlot, new NativeAdProvider.Listener() {
            });
            // Example with adInterval 4 and 10 items: the list starts as [ad, 4 items]; binding
            // its last row appends [ad, 4 items], then [ad, 2 items], after which pending is empty
            // and insertItems returns. A null ad view is simply left out.
            insertItems(0, adView);
        } else {
            if (items != null) {
                displayItems.addAll(items);
            }
            notifyDataSetChanged();

        }
    }

    /**
     * Removes only the displayed entry; pendingItems and dataCount stay as they were.
     */
    public void removeItem(int index) {
        displayItems.remove(index);
        notifyItemRemoved(index);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AdHolder(inflater.inflate(getLayoutId(), parent, false));
    }

    protected int getLayoutId() {
        return R.layout.express_ad_view_item;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // In the base class every row is an ad row, and the object stored at its position is the
        // ad View itself.
        if (holder.getItemViewType() == 1) {
            AdHolder h = (AdHolder) holder;
            final View adView = (View) displayItems.get(position);
            //复用view和holder时，如果没从原来的父view中移除会报错
            if (adView.getParent() != null && adView.getParent() instanceof LinearLayout) {
                ((LinearLayout) (adView.getParent())).removeAllViews();
            }
            h.container.removeAllViews();
            h.container.addView(adView);
        }
        if (adEnabled) {//启用广告时
            // Growth is triggered only by binding the current last row, and never when the data
            // fit in one batch, e.g. 3 items with interval 4 stay as [ad, 3 items].
            if (dataCount > adInterval && position == displayItems.size() - 1) {
                insertAd(position + 1);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Subclasses override this to return other types for data rows.
        return 1;
    }

    private void insertAd(final int position) {
        insertItems(position, null);
    }

    /**
     * 在 position 处追加一个广告和下一批待显示的数据
     */
    private void insertItems(final int position, View adView) {
        // Stops once all pending data have been shown; an empty data set (dataCount 0) still lets
        // the first call place the lone ad.
        if (dataCount > 0 && pendingItems.size() == 0) {
            return;
        }
        // The first load, from setItems, refreshes the whole list at once; later loads come from a
        // bind pass and report only the inserted range.
        final boolean showAd = position != 0;
        // A bind pass may not change the list, so a later batch joins it when it is reported.
        final List<Object> batch = showAd ? new ArrayList<Object>() : displayItems;
        int insertCount = 0;
        if (position > 0) {
            View ad = NativeAdManager.getInstance().getAdView(adSlot, new NativeAdProvider.Listener() {
            });
            if (ad != null) {
                LogUtil.d("getAdView ad:" + ad + " position=" + position);
                batch.add(ad);
                insertCount++;
            }

        } else {
            LogUtil.d("getAdView adView:" + adView);
            if (adView != null) {
                insertCount++;
                batch.add(adView);
            }
        }
        // Takes adInterval items from the front of pending; a last batch of adInterval or fewer
        // takes the rest and empties the list.
        if (pendingItems.size() > adInterval) {
            for (int i = 0; i < adInterval; i++) {
                batch.add(pendingItems.remove(0));
                insertCount++;
            }
        } else {
            insertCount += pendingItems.size();
            batch.addAll(pendingItems);
            pendingItems.clear();
        }
        final int itemCount = insertCount;
        if (!showAd) {
            notifyDataSetChanged();
            return;
        }
        // Adding and notifying are delayed by 3 ms and posted to the looper of the calling thread,
        // so they do not run during the current bind pass.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                displayItems.addAll(batch);
                notifyItemRangeInserted(position, itemCount);
            }
        }, 3);
    }


    @Override
    public int getItemCount() {
        return displayItems == null ? 0 : displayItems.size();
    }

    public T getItem(int position) {
        Object o = displayItems.get(position);
        // Ad entries map to null, which callers use to tell ad rows from data rows.
        return o instanceof View ? null : (T) o;
    }

    private class AdHolder extends RecyclerView.ViewHolder {
        LinearLayout container;

        AdHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.root);
        }
    }
}
