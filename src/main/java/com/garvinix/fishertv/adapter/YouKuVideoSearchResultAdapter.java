/*
 * Binds a list of video search results to list rows, each showing a thumbnail, a title, a
 * shortened publish date and a duration split into hours, minutes and seconds. The caller-supplied
 * selectors list holds one expand flag per row. Tapping a row's toggle area flips that flag and
 * redraws the list, which shows or hides the row's action panel. The play and download buttons
 * first ask for one of three quality levels, then start the buffer screen or the download manager.
 * The collect button adds or removes a favourite through DBServices, and its label is read from
 * the global favourite id list each time the row is bound.
 */
package com.garvinix.fishertv.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvivan.jjyya.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.garvinix.fishertv.activity.AnimateFirstDisplayListener;
import com.garvinix.fishertv.activity.DownLoadManageMinerActivity;
import com.garvinix.fishertv.activity.YouKuVideoBufferMinerActivity;
import com.garvinix.fishertv.helper.Global;
import com.garvinix.fishertv.model.YouKuProgramModel;
import com.garvinix.fishertv.model.YouKuVideoModel;
import com.garvinix.fishertv.service.DBServices;

import java.util.List;

public class YouKuVideoSearchResultAdapter extends BaseAdapter {
    private Context context;
    private List<YouKuVideoModel> youKuVideoModels;
    private DBServices service;
    /**
     * One expand flag per position, held by reference, so the caller and this adapter share the
     * same list. getView indexes it by position, so it needs an entry for every row shown;
     * updateData and addData leave it unchanged.
     */
    private List<Boolean> selectors;

    // 图片
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private AnimateFirstDisplayListener animateFirstListener;


    public YouKuVideoSearchResultAdapter(Context context,
                                         List<YouKuVideoModel> youKuVideoModels, List<Boolean> selectors) {
        this.context = context;
        this.youKuVideoModels = youKuVideoModels;
        service = new DBServices(context);

        // Placeholder drawables cover loading, an empty URI and a failed load. Bitmaps are cached
        // in memory and on disk, and drawn with corners rounded by 20 pixels.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_stub)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(20)).build();

        animateFirstListener = new AnimateFirstDisplayListener();

        this.selectors = selectors;

    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view draws no rows instead of failing.
        return youKuVideoModels == null ? 0 : youKuVideoModels.size();
    }

    @Override
    public Object getItem(int position) {
        // With no list, a fresh YouKuProgramModel is returned, which is a different type from the
        // YouKuVideoModel items the list holds.
        return youKuVideoModels == null ? new YouKuProgramModel()
                : youKuVideoModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private void ShowMessage(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Recycled rows reuse the holder stored in their tag, so the findViewById lookups run only
        // once per inflated view.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_ukvideo, null);

            holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvPublished = (TextView) convertView
                    .findViewById(R.id.tvPublished);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            holder.tvBtnPlay = (TextView) convertView
                    .findViewById(R.id.tvBtnPlay);
            holder.tvBtnDownload = (TextView) convertView
                    .findViewById(R.id.tvBtnDownload);
            holder.tvBtnCollect = (TextView) convertView
                    .findViewById(R.id.tvBtnCollect);
            holder.tvBtnDownloadManage = (TextView) convertView
                    .findViewById(R.id.tvBtnDownloadManage);

            holder.la_contnet = (LinearLayout) convertView.findViewById(R.id.la_contnet);
            holder.dianji = (LinearLayout) convertView.findViewById(R.id.dianji);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // getView reads the list directly rather than through getItem, so it relies on getCount
        // having been zero when the list is null.
        YouKuVideoModel youKuVideoModel = youKuVideoModels.get(position);

        imageLoader.displayImage(youKuVideoModel.thumbnail, holder.ivIcon,
                options, animateFirstListener);
        holder.tvName.setText(youKuVideoModel.title);
        // A date with unknown month and day, such as "2010-00-00", shows only the year "2010". A
        // longer stamp such as "2014-05-12 08:30:00" is cut to "2014-05-12", and shorter strings
        // are shown whole.
        if (youKuVideoModel.published.endsWith("-00-00")) {
            holder.tvPublished.setText("发布时间:"
                    + youKuVideoModel.published.substring(0, 4));
        } else {
            if (youKuVideoModel.published.length() > 10) {
                holder.tvPublished.setText("发布时间:"
                        + youKuVideoModel.published.substring(0, 10));
            } else {
                holder.tvPublished
                        .setText("发布时间:" + youKuVideoModel.published);
            }
        }

        // The duration is truncated to whole seconds. For example, 3725 gives hour 1, minutes 2
        // and second 5, shown as "时长:1时2分5秒". Zero parts are left out, so 3600 shows "1时" and 0
        // shows only the label.
        int time = (int) youKuVideoModel.duration;
        int hour = time / 3600;
        int minutes = (time % 3600) / 60;
        int second = (time % 3600) % 60;

        String t = "时长:" + (hour == 0 ? "" : hour + "时")
                + (minutes == 0 ? "" : minutes + "分")
                + (second == 0 ? "" : second + "秒");
        holder.tvTime.setText(t);

        // All listeners are reassigned on every bind, so a recycled row acts on its current
        // position and not on the one it was first built for.
        holder.tvBtnDownloadManage
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,
                                DownLoadManageMinerActivity.class);
                        context.startActivity(intent);
                    }
                });

        // 点击播放
        holder.tvBtnPlay.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Item order matters: which is 0 to 2, and the flag passed on is which + 1, so 标清
                // is 1, 高清 is 2 and 超清 is 3.
                final String[] items = new String[]{"标清","高清","超清"};


                AlertDialog dialog = new AlertDialog.Builder(context).setTitle("请选择格式类型").setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final int playFlag = which + 1;

                        // The model is looked up when the choice is made, so it reflects the list
                        // as it is at click time.
                        YouKuVideoModel model = youKuVideoModels
                                .get(position);
                        Intent intent = new Intent(context, YouKuVideoBufferMinerActivity.class);
                        intent.putExtra("id", model.id);
                        intent.putExtra("playflag", playFlag);
                        // The duration is cast to int for this intent, while the download intent
                        // below puts the field as it is.
                        intent.putExtra("duration", (int) model.duration);
                        intent.putExtra("tv_name", model.title);
                        intent.putExtra("published", model.published);
                        intent.putExtra("thumbnail", model.thumbnail);
                        context.startActivity(intent);
                    }
                }).create();
                dialog.show();
            }
        });


        // 点击下载
        holder.tvBtnDownload
                .setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String[] items = new String[]{"标清","高清","超清"};


                        AlertDialog dialog = new AlertDialog.Builder(context).setTitle("请选择格式类型").setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                YouKuVideoModel model = youKuVideoModels.get(position);
                                int type = which +1;
                                // The queue check uses both id and quality type, so the same video
                                // can be queued once per quality level.
                                if(service.ISVideoExist(model.id, type)) {
                                    Toast.makeText(context, "该视频已经在您的缓冲队列中", Toast.LENGTH_LONG).show();
                                }else {
                                    Intent intent = new Intent(context,
                                            DownLoadManageMinerActivity.class);
                                    intent.putExtra("type", type);
                                    intent.putExtra("id", model.id);
                                    intent.putExtra("title", model.title);
                                    intent.putExtra("thumbnail", model.thumbnail);
                                    intent.putExtra("duration", model.duration);
                                    intent.putExtra("published", model.published);
                                    context.startActivity(intent);
                                }
                            }
                        }).create();
                        dialog.show();
                    }
                });

        // The label is recomputed on each bind, so a recycled row never keeps the previous row's
        // state.
        if (Global.collectionYouKuVideoidlist.contains(youKuVideoModels
                .get(position).id)) {
            holder.tvBtnCollect.setText("取消");
        } else {
            holder.tvBtnCollect.setText("收藏");
        }

        holder.tvBtnCollect.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Membership is checked again at click time. After the database call the label is
                // flipped directly, without re-reading the global list.
                if (Global.collectionYouKuVideoidlist
                        .contains(youKuVideoModels.get(position).id)) {
                    service.DeleteCollectYouKuVideo(youKuVideoModels.get(
                            position).id);
                    holder.tvBtnCollect.setText("收藏");
                    Toast.makeText(context, "取消成功", Toast.LENGTH_SHORT).show();
                } else {
                    service.AddCollectYouKuVideo(youKuVideoModels.get(position));
                    holder.tvBtnCollect.setText("取消");
                    Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Backgrounds alternate between even and odd positions, and both branches must set one
        // because rows are recycled.
        if (position % 2 == 0) {
            convertView.setBackgroundResource(R.drawable.huikanitembg1);
        } else {
            convertView.setBackgroundResource(R.drawable.huikanitembg2);
        }

        convertView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Both branches set visibility, so a recycled row never keeps another row's expanded
        // state.
        if (selectors.get(position)) {
            holder.la_contnet.setVisibility(View.VISIBLE);
        }else {
            holder.la_contnet.setVisibility(View.GONE);
        }

        holder.dianji.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips this row's flag. notifyDataSetChanged rebinds the visible rows, and the
                // new visibility is applied there.
                if (selectors.get(position)) {
                    selectors.set(position, false);
                }else {
                    selectors.set(position, true);
                }
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Caches the child views of one inflated row, so rebinding skips the view lookups.
     */
    private static class ViewHolder {
        public ImageView ivIcon;
        public TextView tvName;
        public TextView tvPublished;
        public TextView tvDescription;
        public TextView tvArea;
        public TextView tvTime;
        public TextView tvBtnPlay;
        public TextView tvBtnDownload;
        public TextView tvBtnCollect;
        public TextView tvBtnDownloadManage;

        public LinearLayout la_contnet;
        public LinearLayout dianji;
    }

    /**
     * Replaces the list reference and redraws. The selectors list must still cover the new size.
     */
    public void updateData(List<YouKuVideoModel> youKuVideoModels) {
        this.youKuVideoModels = youKuVideoModels;
        this.notifyDataSetChanged();
    }

    public void addData(List<YouKuVideoModel> youKuVideoModels) {
        // Appends into the list currently held, which is the caller's own list object, so the
        // caller sees the new items too. The list must not be null here.
        this.youKuVideoModels.addAll(youKuVideoModels);
        this.notifyDataSetChanged();
    }
}
