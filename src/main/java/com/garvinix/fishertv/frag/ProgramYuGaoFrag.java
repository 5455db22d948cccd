/*
 * Shows one channel's program schedule for one weekday in a list. onCreate reads the weekday
 * index, channel name and key, schedule date and a replay flag from the fragment arguments.
 * onCreateView inflates the list and hint text and takes the channel's source list from the shared
 * Global.tvModelMap, or from DBServices when it is not there yet, storing it. It then calls
 * BindYuGao, which fetches the schedule on a background thread and passes it to SetListAdapter;
 * that method switches to the UI thread to fill the list or show a hint.
 */
package com.garvinix.fishertv.frag;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvivan.jjyya.R;
import com.garvinix.fishertv.adapter.YuGaoListAdapter;
import com.garvinix.fishertv.helper.Global;
import com.garvinix.fishertv.helper.HtmlHelper;
import com.garvinix.fishertv.model.ProgrameTimeModel;
import com.garvinix.fishertv.service.DBServices;
import com.garvinix.fishertv.view.TabInfo;
import com.garvinix.fishertv.view.TabViewListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("ValidFragment")
public class ProgramYuGaoFrag extends BaseFrag implements TabViewListener
{
	String tv_name = null;
	DBServices service = null;
	private String tv_key;
	private Date yugaodate;
	private List<String> tvsourceList = new ArrayList<String>();
	int week = 0;
	private ListView listview = null;
	private TextView tv_tishi;
	private Boolean isHuiKan = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// The index is zero-based; onCreateView turns it into a one-based tag, so index 2 becomes
		// "w3".
		week = bundle.getInt("index");
		tv_name = bundle.getString("tv_name");
		tv_key = bundle.getString("tv_key");
		// The date arrives as a string, is parsed once here, and is passed unchanged to the
		// schedule fetch.
		yugaodate = HtmlHelper.StringTODate(bundle.getString("yugaodate"));
		isHuiKan = bundle.getBoolean("isHuiKan");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.programyugaofrag, container,false);
		listview = (ListView) v.findViewById(R.id.lv_yugao);
		tv_tishi = (TextView) v.findViewById(R.id.tv_tishi);
		service = new DBServices(getSherlockActivity());
		// Source lists are cached per channel name in the shared map, so only the first fragment
		// for a channel queries the database and later ones reuse the stored list.
		if (Global.tvModelMap.containsKey(tv_name)) {
			tvsourceList = Global.tvModelMap.get(tv_name);
		} else {
			tvsourceList = service.GetTVSources(0, tv_name);
			Global.tvModelMap.put(tv_name, tvsourceList);
		}
		BindYuGao("w" + (week + 1),yugaodate);
		return v;
	}

	@Override
	public void onSelected(View v, int index, TabInfo tabInfo) {
	}

	/**
	 * Called from the fetch thread, so it switches to the UI thread before touching views; a
	 * fragment no longer attached to an activity shows nothing. onshowIndex is the row on air now,
	 * or -1.
	 */
	void SetListAdapter(List<ProgrameTimeModel> programList,int onshowIndex) {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (activity == null) {
						tv_tishi.setVisibility(View.VISIBLE);
						tv_tishi.setText("暂时无法获取该频道节目预告");
					} else {
						// A null list (the fetch failed) and an empty list both end in the same
						// "not available" hint.
						if (programList == null || programList.size()==0) {
							tv_tishi.setVisibility(View.VISIBLE);
							tv_tishi.setText("暂时无法获取该频道节目预告");
						} else {
							listview.setAdapter(new YuGaoListAdapter(activity, programList,onshowIndex,tv_name,isHuiKan));
							tv_tishi.setVisibility(View.GONE);
						}
					}
				}
			});
		}
	}

	void BindYuGao(final String tag,Date playdate) {
		// The loading hint is set on the calling thread before the worker starts; SetListAdapter
		// later hides it or replaces its text.
		tv_tishi.setVisibility(View.VISIBLE);
		tv_tishi.setText("正在努力获取节目预告...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<ProgrameTimeModel> programList = HtmlHelper.GetProgrameModelList(tv_name, tv_key,playdate, tag);
					int onshowingIndex=-1;
					// The on-air row is looked up only when the tag is the current weekday, for
					// example tag "w3" when getCurrentWeek returns 2; other days keep -1.
					if(tag.equals("w"+(HtmlHelper.getCurrentWeek()+1)))
						onshowingIndex = HtmlHelper.GetOnShowingProgrameIndex(programList);
					String text =null;
					// With no on-air row, the first program (index -1 + 1 = 0) is taken as the
					// next one.
					if(onshowingIndex==-1){
						if(programList.size()>0){
							text = "正在播出:未知节目"+"      "+"即将播出:";
							text+=programList.get(onshowingIndex+1).program;
						}
					}
					else {
						// A single-program list gets no summary; an on-air row at the end names
						// only the current program.
						if(programList.size()==1)
							text=null;
						else if(programList.size()==onshowingIndex+1)
							text="正在播出:"+programList.get(onshowingIndex).program;
						else
							text="正在播出:"+programList.get(onshowingIndex).program+"      "+"即将播出:"+programList.get(onshowingIndex+1).program;
					}
					SetListAdapter(programList,onshowingIndex);
				} catch (Exception e) {
					// Any exception while fetching or summarizing leads to SetListAdapter(null,
					// -1), which shows the "not available" hint.
					SetListAdapter(null,-1);
				}
			}
		}).start();
	}
}
