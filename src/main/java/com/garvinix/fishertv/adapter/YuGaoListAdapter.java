/*
 * Binds a channel's schedule entries to rows that show the time, the program name and its synopsis
 * lines, with the entry at onshowIndex highlighted in orange. When the adapter is built for
 * replay, entries that started at least ten minutes before the current date get a replay button.
 * Tapping that button re-checks the ten-minute rule against the system clock. It then opens one of
 * two buffer screens: if the channel name is a key in the ADControl dictionary, it passes that
 * dictionary's value; otherwise it passes a key from Global.cntvyugaoMap plus the channel name.
 */
package com.garvinix.fishertv.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvivan.jjyya.R;
import com.garvinix.fishertv.activity.HuiFangVideoBuffer;
import com.garvinix.fishertv.activity.YunTuHuiKanBuffer;
import com.garvinix.fishertv.helper.ADControl;
import com.garvinix.fishertv.helper.Global;
import com.garvinix.fishertv.helper.HtmlHelper;
import com.garvinix.fishertv.model.ProgrameTimeModel;
import com.garvinix.fishertv.model.TVModel;

import java.util.Date;
import java.util.List;

public class YuGaoListAdapter extends BaseAdapter {
    private Context context;

    private List<ProgrameTimeModel> yugaoList;

    /**
     * Index of the entry now on air. -1 means no row is highlighted.
     */
    private int onshowIndex = -1;

    private int nextIndex = -1;

    private int selectWeek = -1;

    private int currentWeek = -1;

    private String tvname="";
    private boolean isHuikan = false;
    public YuGaoListAdapter(Context context,
                            List<ProgrameTimeModel> yugaoList, int onshowIndex,String tvname,boolean isHuikan) {
        this.context = context;
        this.yugaoList = yugaoList;
        this.onshowIndex = onshowIndex;
        this.tvname= tvname;

        // One past the on-air entry. It stays -1 when nothing is on air.
        if (onshowIndex >= 0) {
            nextIndex = onshowIndex + 1;
        }

        currentWeek = HtmlHelper.getCurrentWeek();

        this.isHuikan = isHuikan;
    }

    @Override
    public int getCount() {
        return yugaoList == null ? 0 : yugaoList.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list yields a new TVModel, which is a different type from the ProgrameTimeModel
        // items.
        return yugaoList == null ? new TVModel() : yugaoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(
                    R.layout.item_lv_yugao, null);
            holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
            holder.tvHuiKan = (TextView) view.findViewById(R.id.tvHuiKan);
            holder.tvProgramName = (TextView) view
                    .findViewById(R.id.tvProgramName);
            holder.tvJuQing = (TextView) view.findViewById(R.id.tvJuQing);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Colours are opaque ARGB values: orange for the on-air entry and grey for the rest. The
        // else branch resets recycled rows.
        if (position == onshowIndex) {
            holder.tvProgramName.setTextColor(0xFFFF9900);
            holder.tvTime.setTextColor(0xFFFF9900);
        } else {
            holder.tvProgramName.setTextColor(0xFF666666);
            holder.tvTime.setTextColor(0xFF666666);
        }

        holder.tvHuiKan.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Intent(context,HuiFangVideoBuffer.class);
                Date playdate = yugaoList.get(position).playDate;
                // The limit is 10*60*1000 = 600000 ms, ten minutes. A program that started 5
                // minutes ago gives about 300000, which is within the limit, so only the toast
                // appears. This check uses the system clock, while the visibility test below uses
                // HtmlHelper.GetCurrentDate.
                if(System.currentTimeMillis() - playdate.getTime() <= 10*60*1000){
                    Toast.makeText(context, "最晚回看10分钟以前的节目，请调整好时间", Toast.LENGTH_SHORT).show();
                }else {
                    Intent intent;
                    // A channel found in the dictionary takes priority. Otherwise the key comes
                    // from Global.cntvyugaoMap, which may have no entry for the name.
                    if (ADControl.GetYuntuHuiKanDic(context).containsKey(tvname)){
                        intent = new Intent(context, YunTuHuiKanBuffer.class);
                        intent.putExtra("playdate",playdate);
                        intent.putExtra("key",ADControl.GetYuntuHuiKanDic(context).get(tvname));

                    }else {
                        intent = new Intent(context, HuiFangVideoBuffer.class);
                        intent.putExtra("playdate",playdate);
                        intent.putExtra("key",Global.cntvyugaoMap.get(tvname));
                        intent.putExtra("tv_name",tvname);
                    }
                    context.startActivity(intent);
                }
            }
        });

        // A start 15 minutes before the current date gives -900000, which is at most -600000, so
        // the button shows, provided isHuikan is set.
        if ((yugaoList.get(position).playDate.getTime() - HtmlHelper.GetCurrentDate().getTime() <= -10*60*1000)&& isHuikan) {  // 之前的10分钟
            holder.tvHuiKan.setVisibility(View.VISIBLE);
        } else {
            holder.tvHuiKan.setVisibility(View.GONE);
        }

        holder.tvTime.setText(yugaoList.get(position).time);
        holder.tvProgramName.setText(yugaoList.get(position).program);

        String ret = "";
        // Each synopsis line is indented four spaces and ends with CRLF. An empty list leaves ret
        // empty, which hides the view.
        for (String str : yugaoList.get(position).juqinList) {
            ret += "    " + str + "\r\n";
        }
        if (ret.equals(""))
            holder.tvJuQing.setVisibility(View.GONE);
        else
            holder.tvJuQing.setVisibility(View.VISIBLE);

        holder.tvJuQing.setText(ret);

        // Row backgrounds alternate by position parity. Both branches set one, so recycled rows
        // are restyled.
        if (position % 2 == 0) {
            view.setBackgroundResource(R.drawable.huikanitembg1);
        } else {
            view.setBackgroundResource(R.drawable.huikanitembg2);
        }

        return view;
    }

    private class ViewHolder {
        TextView tvTime;

        TextView tvHuiKan;

        TextView tvProgramName;

        TextView tvJuQing;
    }
}
