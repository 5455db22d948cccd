/*
 * Shows a two-pane picker: a list of provinces on the left and, for the chosen province, its TV
 * channels with an icon, a collect/uncollect toggle and a one-line now-playing/next preview.
 * Picking a province queries DBServices.GetTVNames and swaps in a fresh channel adapter. The
 * scroll listener records which channel rows are visible. When scrolling stops, or 200 ms after a
 * new adapter is set through mHandler, loadyugao fetches program lists for those rows on a
 * background thread. It then redraws the list on the UI thread, where each row builds its preview
 * from Global.tvProgramMap.
 */
package com.garvinix.fishertv.frag;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvivan.jjyya.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.garvinix.fishertv.activity.AnimateFirstDisplayListener;
import com.garvinix.fishertv.activity.RoutLineSelectMinerAcctivity;
import com.garvinix.fishertv.helper.ADControl;
import com.garvinix.fishertv.helper.Global;
import com.garvinix.fishertv.helper.HtmlHelper;
import com.garvinix.fishertv.helper.KeyManager;
import com.garvinix.fishertv.model.ProgrameTimeModel;
import com.garvinix.fishertv.model.TVModel;
import com.garvinix.fishertv.service.DBServices;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class LocalTVProgramSelectFrag extends Fragment implements
        View.OnClickListener {

    public static int flag_ad = 1;
    /**
     * Index into KeyManager.tv_types; loadyugao skips all loading when the entry at this index is
     * "回放频道".
     */
    int type = 0;// 标识fragment的类型
    /**
     * Position of the province whose channels are shown. It starts at 0 to match the preselected
     * first entry, so clicking the first province again does not reload.
     */
    private int lastCheck = 0;
    private ListView listview;
    private ListView lv_shengfenListView;
    /**
     * Visible row range, written by onScroll on the UI thread and read by loadyugao's worker
     * thread; endIndex is inclusive.
     */
    int beginIndex = 0;
    int endIndex = 0;
    private DBServices service;
    private TV_VedioImageAdapter videoAdapter;
    /**
     * Replaced wholesale on each province change; loadyugao's thread indexes into whichever list
     * is current when it reads the field.
     */
    private List<TVModel> tvmodellist = new ArrayList<TVModel>();
    private String shengfen;


    public LocalTVProgramSelectFrag() {
    }

    public LocalTVProgramSelectFrag(int position, String shengfen) {
        this.type = position;
        this.shengfen = shengfen;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.localtvprogramfrag, container, false);
        this.lv_shengfenListView = (ListView) v.findViewById(R.id.lv_shengfen);
        this.listview = (ListView) v.findViewById(R.id.gridview);
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Every scroll state change is passed on, but loadyugao acts only on
                // SCROLL_STATE_IDLE.
                loadyugao(scrollState);
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                System.out.println("滚动调用" + beginIndex + ":" + endIndex);
                // Example: with rows 3 to 7 on screen, firstVisibleItem is 3 and visibleItemCount
                // is 5, so beginIndex is 3 and endIndex is 7. With nothing visible, endIndex is
                // beginIndex - 1 and loadyugao's loop runs zero times.
                beginIndex = firstVisibleItem;
                endIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });
        setAdapter();

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        service = new DBServices(getActivity());

        // Restores only when both keys are present; otherwise the constructor values, or the
        // defaults 0 and null, stay in place.
        if (savedInstanceState != null && savedInstanceState.containsKey("shengfen") &&
                savedInstanceState.containsKey("position")) {

            this.shengfen = savedInstanceState.getString("shengfen");
            this.type = savedInstanceState.getInt("position");

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("shengfen", shengfen);
        outState.putInt("position", type);
    }

    /**
     * Rebuilds both panes from scratch. It fills the province list, marks the first entry
     * selected, loads that province's channels into a new TV_VedioImageAdapter and schedules a
     * preview load.
     */
    private void setAdapter() {
        String shengfenStr = "";
        // The "shengji" list begins with 港澳台 and also carries 台湾 and 香港, so the extra rows and the
        // preselected first province both differ between the two lists.
        if (ADControl.Channel.equals("shengji"))
            shengfenStr = "港澳台,安徽,北京,重庆,福建,甘肃,广东,广西,贵州,海南,河北,黑龙江,河南,湖北,湖南,江苏,江西,吉林,辽宁,内蒙古,宁夏,青海,陕西,山东,上海,山西,四川,台湾,天津,香港,新疆,西藏,云南,浙江";
        else
            shengfenStr = "安徽,北京,重庆,福建,甘肃,广东,广西,贵州,海南,河北,黑龙江,河南,湖北,湖南,江苏,江西,吉林,辽宁,内蒙古,宁夏,青海,陕西,山东,上海,山西,四川,天津,新疆,西藏,云南,浙江";
        List<String> shengfenList = new ArrayList<String>();
        List<Boolean> selectors = new ArrayList<Boolean>();
        String[] shengfens = shengfenStr.split(",");
        for (String s : shengfens) {
            shengfenList.add(s);
            selectors.add(false);
        }
        // Only index 0 starts highlighted, matching lastCheck's initial value of 0 and the
        // province queried just below.
        selectors.set(0, true);
        lv_shengfenListView.setAdapter(new ShengfenLeftAdapter(getActivity(), shengfenList, selectors));
        // The arguments 0, GetTVKeyList(11) and "" are the same ones the province click handler
        // passes, so both paths query channels the same way.
        tvmodellist = service.GetTVNames(0,
                KeyManager.GetTVKeyList(11), "", shengfenList.get(0));
        videoAdapter = new TV_VedioImageAdapter(tvmodellist, this.type,
                getActivity());
        listview.setAdapter(videoAdapter);

        // Removing any pending message first means repeated calls leave a single load 200 ms after
        // the last call, rather than several.
        mHandler.removeMessages(1);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(1), 200);

    }

    /**
     * Left-pane adapter. The selectors list is shared with setAdapter and index-aligned with
     * beans, and clicks rewrite it so that exactly one entry is true.
     */
    public class ShengfenLeftAdapter extends BaseAdapter {
        private List<Boolean> selectors;
        private Context context;
        private List<String> beans;
        private LayoutInflater inflater;
        private ViewHolder holder;

        public ShengfenLeftAdapter(Context context,
                                   List<String> beans, List<Boolean> selectors) {
            this.context = context;
            this.beans = beans;
            this.inflater = LayoutInflater.from(context);
            this.selectors = selectors;
        }

        @Override
        public int getCount() {
            return beans == null ? 0 : beans.size();
        }

        @Override
        public Object getItem(int position) {
            return beans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_shengfen, null);
                holder.tvShengfen = (TextView) view
                        .findViewById(R.id.tvShengfen);
                holder.lytshenfen = (LinearLayout) view
                        .findViewById(R.id.lytshenfen);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.tvShengfen.setText(beans.get(position));

            // The selected province gets the danlvse background; every other row is reset to
            // white, which recycled views need.
            if (selectors.get(position)) {
                holder.lytshenfen.setBackgroundColor(context.getResources()
                        .getColor(R.color.danlvse));
            } else {
                holder.lytshenfen.setBackgroundColor(context.getResources()
                        .getColor(R.color.white));
            }

            holder.lytshenfen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Sets the clicked entry true and every other entry false before anything
                    // else, so the flags move even when the same province is clicked again.
                    for (int j = 0; j < selectors.size(); j++) {
                        if (j == position) {
                            selectors.set(position, true);

                        } else {
                            selectors.set(j, false);
                        }
                    }
                    // Only a different province triggers the database query and adapter swap. The
                    // new adapter also starts with fresh placeholder previews.
                    if (position != lastCheck) {
                        lastCheck = position;
                        tvmodellist = service.GetTVNames(0,
                                KeyManager.GetTVKeyList(11), "", beans.get(position));
                        mHandler.removeMessages(1);
                        videoAdapter = new TV_VedioImageAdapter(tvmodellist,
                                type, context);
                        listview.setAdapter(videoAdapter);
                        // Redraws the province rows so the new highlight shows. This call is
                        // skipped when the same province is clicked again.
                        notifyDataSetChanged();

                        mHandler.removeMessages(1);
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(1),
                                200);
                    }

                }
            });

            return view;
        }

        private class ViewHolder {
            public TextView tvShengfen;
            public LinearLayout lytshenfen;
        }
    }

    /**
     * Message 1 is the only one handled. It runs loadyugao as if scrolling had just stopped, so
     * rows visible after a new adapter is set get previews without the user scrolling.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    loadyugao(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                    break;
            }

        }
    };

    /**
     * Right-pane adapter for one province's channels. Each row shows the icon, name, a cached
     * program preview and a collect toggle, and opens a detail screen when clicked.
     */
    public class TV_VedioImageAdapter extends BaseAdapter {
        private ImageLoader imageLoader = ImageLoader.getInstance();
        /**
         * Per-row preview text, the same length as tvmodels. It starts as "..." and is overwritten
         * in getView once the cache holds that channel's list, so a row keeps its last text across
         * redraws.
         */
        private List<String> yugaoList = new ArrayList<String>();

        public class ViewHolder {
            public TextView txt_tvname;
            public TextView txt_yugao;
            public ImageView img_ico;
            public ImageView img_taibiao;
            public int id;
            public TextView tvcollect;
        }

        private Context mContext;
        private List<TVModel> tvmodels;
        private int type;
        private DBServices service;
        DisplayImageOptions options;
        private AnimateFirstDisplayListener animateFirstListener;


        public TV_VedioImageAdapter(List<TVModel> tvmodels, int type, Context c) {
            mContext = c;
            this.tvmodels = tvmodels;
            this.type = type;
            service = new DBServices(mContext);

            // Placeholders are set for loading, empty URI and failure. Images are cached in memory
            // and on disk, and drawn with corners rounded to radius 20.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_stub)
                    .showImageForEmptyUri(R.drawable.ic_empty)
                    .showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
                    .cacheOnDisk(true).considerExifParams(true)
                    .displayer(new RoundedBitmapDisplayer(20)).build();

            for (int i = 0; i < tvmodels.size(); i++) {
                yugaoList.add("...");
            }
            animateFirstListener = new AnimateFirstDisplayListener();
        }

        public int getCount() {
            return tvmodels.size();
        }

        public Object getItem(int position) {
            return null;
        }


        public long getItemId(int position) {
            return 0;
        }

        // 根据节目列表生成正在播出和即将播出的提示文字
        private String GetMsg(List<ProgrameTimeModel> programList) {
            // A result of -1 means nothing is on now. Worked cases: with 5 entries and index 2,
            // entry 2 is shown as playing and entry 3 as next; with index 4, only entry 4 is shown
            // as playing. With index -1 and a non-empty list, entry 0 is given as next. An empty
            // list, or a one-entry list whose entry is playing, gives the no-preview text.
            int onshowingIndex = HtmlHelper.GetOnShowingProgrameIndex(programList);
            String msg = "";

            if (onshowingIndex == -1) {
                msg = "暂时无节目预告";
                if (programList.size() > 0) {
                    msg = String.format("即将播出(%s):" + "%s", programList.get(onshowingIndex + 1).time, programList.get(onshowingIndex + 1).program);
                }
            } else {
                if (programList.size() == 1)
                    msg = "暂时无节目预告";
                else if (programList.size() == onshowingIndex + 1)
                {
                    msg = String.format("正在播出(%s):" + "%s", programList.get(onshowingIndex).time, programList.get(onshowingIndex).program);
                } else //正常情况
                {
                    msg = String.format("正在播出(%s):" + "%s      即将播出(%s):" + "%s",
                            programList.get(onshowingIndex).time, programList.get(onshowingIndex).program,
                            programList.get(onshowingIndex + 1).time, programList.get(onshowingIndex + 1).program);
                }
            }
            return msg;
        }

        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            final ViewHolder viewHolder;
            final TVModel model = tvmodels.get(position);
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.tv_program_item, null);
                viewHolder.txt_tvname = (TextView) convertView
                        .findViewById(R.id.txt_tvname);
                viewHolder.txt_yugao = (TextView) convertView
                        .findViewById(R.id.txt_yugao);

                viewHolder.img_taibiao = (ImageView) convertView
                        .findViewById(R.id.img_taibiao);
                viewHolder.tvcollect = (TextView) convertView
                        .findViewById(R.id.tvcollect);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Icons are fetched as Global.icon_url + icon + ".png"; a null or empty icon shows
            // ic_default without any request.
            if (model.icon != null && !model.icon.equals("")) {

                imageLoader.displayImage(Global.icon_url + model.icon + ".png",
                        viewHolder.img_taibiao, options, animateFirstListener);
            } else {
                viewHolder.img_taibiao.setImageResource(R.drawable.ic_default);
            }
            viewHolder.txt_yugao.setSelected(true);
            // Key is channel name, "-", then today's date. This is the key the lists loadyugao
            // fetches are cached under.
            String YuGaoKey = model.name + "-"
                    + HtmlHelper.DateToYYYY_MM_DD(HtmlHelper.GetCurrentDate());
            // On a cache miss the row shows whatever yugaoList already holds, which is "..." at
            // first.
            if (Global.tvProgramMap.containsKey(YuGaoKey)) {
                List<ProgrameTimeModel> programList = Global.tvProgramMap.get(YuGaoKey);
                String msg = GetMsg(programList);
                yugaoList.set(position, msg);
            }
            viewHolder.txt_yugao.setText(yugaoList.get(position));

            viewHolder.txt_tvname.setText(model.name);

            // The label reflects membership in Global.collectionTVNames at the time the row is
            // drawn.
            if (Global.collectionTVNames.contains(model.name)) {
                viewHolder.tvcollect.setText("取消");
            } else {
                viewHolder.tvcollect.setText("收藏");
            }
            viewHolder.tvcollect.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Decides by the same set at click time, then flips the label and shows a
                    // toast.
                    if (Global.collectionTVNames.contains(model.name)) {
                        service.DeleteCollectTV(model.name);
                        viewHolder.tvcollect.setText("收藏");
                        Toast.makeText(mContext, "取消成功", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        service.AddCollectTV(model.name);
                        viewHolder.tvcollect.setText("取消");
                        Toast.makeText(mContext, "收藏成功", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            });

            // A row click opens RoutLineSelectMinerAcctivity with the "name" and "tv_key" extras
            // taken from the clicked row's model.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(mContext,
                            RoutLineSelectMinerAcctivity.class);
                    intent.putExtra("name", tvmodels.get(position).name);
                    intent.putExtra("tv_key",
                            tvmodels.get(position).chanelKey);
                    mContext.startActivity(intent);
                }
            });
            return convertView;
        }


    }

    @Override
    public void onClick(View v) {
        // Clicking the view with id ivSearch re-runs setAdapter, which moves the selection back to
        // the first province.
        switch (v.getId()) {
            case R.id.ivSearch:
                setAdapter();
                break;

            default:
                break;
        }

    }

    public void onResume() {
        super.onResume();
    }

    // 加载节目预告
    void loadyugao(int scrollState) {
        try {
            // An index outside tv_types throws here and is swallowed by the outer catch, so
            // nothing loads.
            if (KeyManager.tv_types[type].equals("回放频道")) {
                return;
            }
            // The thread reads beginIndex and endIndex as they stand when it runs, not when it was
            // started.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // Each visible row is fetched in turn. A failure for one row, including an
                        // index past the end of a just-replaced list, is swallowed so the
                        // remaining rows still load.
                        for (int i = beginIndex; i <= endIndex; i++) {
                            try {
                                TVModel model = tvmodellist.get(i);
                                // Example: if getCurrentWeek returns 2, week is "w3".
                                String week = "w" + (HtmlHelper.getCurrentWeek(HtmlHelper.GetCurrentDate()) + 1);
                                // The returned list is not kept here; rows pick up program data
                                // from Global.tvProgramMap when they are redrawn.
                                HtmlHelper.GetProgrameModelList(model.name,
                                        model.chanelKey,
                                        HtmlHelper.GetCurrentDate(),
                                        week);

                            } catch (Exception ex) {

                            }
                        }


                        try {
                            // The redraw is posted to the UI thread because adapters must be
                            // notified there. getActivity() returns null once the fragment is
                            // detached, and the resulting exception is caught, so a late finish
                            // just skips the redraw.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    videoAdapter.notifyDataSetChanged();
                                }
                            });
                        } catch (Exception ex) {
                        }

                    }
                }).start();
            }

        } catch (Exception ex) {
        }
    }

}
