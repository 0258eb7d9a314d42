/*
 * Shows video files as rows, mixed with the large native ad rows of AdListAdapter, and handles
 * opening, sharing and deleting them. Row type 2 marks a file and ad views fall back to the base
 * type, so onCreateViewHolder and onBindViewHolder each branch on it. Every bind still reaches the
 * base class, which appends the next ad and batch when the last row is bound. Click handlers look
 * up the file by the holder's current adapter position, because rows shift as batches are inserted
 * and items are removed.
 */
package com.lordavia.magicvideomaker.adapter;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.magicvideomaker.activitys.VideoDetailActivity;
import com.lordavia.magicvideomaker.activitys.VideoListActivity;
import com.lordavia.magicvideomaker.ads.NativeAdManager;
import com.lordavia.magicvideomaker.application.MagicVideoMakerApp;
import com.lordavia.magicvideomaker.drawable.ThumbnailManager;
import com.lordavia.magicvideomaker.utils.StoreLinks;
import com.lordavia.magicvideomaker.widget.ActionSheet;
import com.lordavia.pro.reversevideomakerhr.R;
import com.lordavia.sdk.common.analytics.AnalyticsTracker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class VideoListAdapter extends AdListAdapter<File> {
    private List placeholderItems = new ArrayList();
    private VideoListActivity activity;
    public VideoListAdapter(VideoListActivity context) {
        super(context);
        // Four videos per batch between ads; adSlot is set here, before any setItems call, because
        // the base class fetches its ads from it.
        adInterval = 4;
        adSlot = NativeAdManager.bigNativeAd;
        activity = context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder.getItemViewType() == 2) {
            final VideoHolder videoHolder = (VideoHolder) holder;
            // Non-null here, since type 2 is given only to rows whose getItem returns a File.
            final File file = getItem(position);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            // The thumbnail loads by absolute path through the shared ThumbnailManager loader, and
            // the name line shows the file's last-modified time in the pattern above.
            ThumbnailManager.getInstance().getLoader().load(file.getAbsolutePath(), videoHolder.iconView);
            videoHolder.nameText.setText(sdf.format(new Date(file.lastModified())));
            videoHolder.editButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showItemMenu(videoHolder);
                }
            });
            videoHolder.root.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The position is read at click time rather than taken from the bound
                    // position, which can be stale after inserts or removals.
                    File file = getItem(videoHolder.getAdapterPosition());
                    Intent intent = new Intent(activity, VideoDetailActivity.class);
                    intent.putExtra("EXTRA_VIDEO_PATH", file.getAbsolutePath());
                    activity.startActivity(intent);
                }
            });
            videoHolder.root.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    showItemMenu(videoHolder);
                    return true;
                }
            });
        }
        // Called for file rows too, so binding a file row that is last still lets the base class
        // load the next batch.
        super.onBindViewHolder(holder, position);
    }

    @Override
    protected int getLayoutId() {
        // Ad rows use a separate layout when isXiaomiVersion() is true.
        return MagicVideoMakerApp.isXiaomiVersion()? R.layout.express_xiaomi_ad_video_view_item:R.layout.express_ad_video_view_item;
    }

    private static class VideoHolder extends RecyclerView.ViewHolder {
        ImageView editButton;
        ImageView iconView;
        TextView nameText;
        View root;
        TextView sizeText;

        VideoHolder(View itemView) {
            super(itemView);
            this.nameText = (TextView) itemView.findViewById(R.id.fileName);
            this.iconView = (ImageView) itemView.findViewById(R.id.icon);
            this.editButton = (ImageView) itemView.findViewById(R.id.ivEdit);
            this.sizeText = (TextView) itemView.findViewById(R.id.tvFileSize);
            this.root = itemView;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            return new VideoHolder(this.inflater.inflate(R.layout.video_item, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // Ad views are stored as View, and getItem turns them into null, so they fall through to
        // the base type 1.
        if (getItem(position) != null) {
            return 2;
        }
        return super.getItemViewType(position);
    }


    public void showItemMenu(final VideoHolder videoHolder) {
        // The file is fixed when the sheet opens, and both actions below act on that file.
        final File file = getItem(videoHolder.getAdapterPosition());
        final ActionSheet actionSheet = new ActionSheet(activity);
        actionSheet.setFirstItem(R.string.share, new View.OnClickListener() {
            public void onClick(View v) {
                AnalyticsTracker.getInstance().trackEvent("\u70b9\u51fb", "\u5217\u8868\u89c6\u9891\u5206\u4eab", "");
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/*");
                // Shares the file as a file Uri together with a text holding the store link from
                // StoreLinks, with FLAG_ACTIVITY_NEW_TASK set on the intent.
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                String content = activity.getResources().getString(R.string.share_content, StoreLinks.getStoreUrl(activity));
                shareIntent.putExtra(Intent.EXTRA_TEXT, content);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(shareIntent);
            }
        });
        actionSheet.setSecondItem(R.string.delete, new View.OnClickListener() {
            public void onClick(View v) {
                AnalyticsTracker.getInstance().trackEvent("\u70b9\u51fb", "\u5217\u8868\u89c6\u9891\u5220\u9664", "");
                // The toast and the row removal follow only a successful delete.
                if (!file.delete()) {
                    return;
                }
                Toast.makeText(activity,
                        activity.getResources().getString(R.string.delete_succeed, file.getAbsolutePath()), Toast.LENGTH_SHORT).show();
                // The position is read after deleting, so the row removed is wherever the holder
                // sits now; ad rows around it stay in place.
                removeItem(videoHolder.getAdapterPosition());
            }
        });
        // Touching outside the sheet closes it without running either action.
        actionSheet.setCanceledOnTouchOutside(true);
        actionSheet.show();
    }


}
