/*
 * Lists the videos of one category, chosen by index into HtmlHelper.vediotypes, and pages through
 * them as the list is scrolled. SetListAdapter shows a progress dialog and fetches page
 * currentPage on a background thread through getUKListByCategory, which appends it to
 * youKuVideoModels. Back on the UI thread, the accumulated list is copied into adapterList,
 * selectors is rebuilt with one false flag per video, and the adapter is refreshed. The first page
 * is requested once, from the first onCreateView. Later pages are requested when scrolling stops
 * at the end of the list.
 */
package com.garvinix.fishertv.frag;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.dalvivan.jjyya.R;
import com.garvinix.fishertv.adapter.YouKuVideoSearchResultAdapter;
import com.garvinix.fishertv.helper.DialogFactory;
import com.garvinix.fishertv.helper.HtmlHelper;
import com.garvinix.fishertv.helper.JsonParse;
import com.garvinix.fishertv.model.YouKuVideoListModel;
import com.garvinix.fishertv.model.YouKuVideoModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("ValidFragment")
public class SelectYouKuVideoByTagFrag extends Fragment
{
	String tv_name = null;
	int week = 0;
	/**
	 * The category index is saved in onSaveInstanceState and restored in onCreate, so a fragment
	 * recreated through the no-argument constructor keeps its category.
	 */
	int index = 0;
	private ListView listview = null;
	private Date yugaodate;
	private Boolean isHuiKan = false;
	YouKuVideoSearchResultAdapter youKuVideoAdapter;
	/**
	 * currentPage is the next page to fetch; totalPage is taken from the first page's total.
	 */
	int currentPage = 1;
	int totalPage = 1;
	int lastItem = 0;
	int listViewSize = 0;
	private boolean IsFirst = true;
	/**
	 * The adapter shares this list of per-row flags, and each load resets it to all false, so
	 * earlier selections are cleared whenever a page arrives.
	 */
	private List<Boolean> selectors = new ArrayList<Boolean>();
	private List<YouKuVideoModel> youKuVideoModels = new ArrayList<YouKuVideoModel>();
	private List<YouKuVideoModel> adapterList = new ArrayList<YouKuVideoModel>();
	private Dialog mDialog;
	public SelectYouKuVideoByTagFrag(){}
	public SelectYouKuVideoByTagFrag(int index)
	{
		this.index = index;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
			{
				if (savedInstanceState.containsKey("index"))
					index = savedInstanceState.getInt("index");
			}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.searchvideobytagfrag, container,false);
		listview = (ListView) v.findViewById(R.id.lv_yugao);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The next page loads only when scrolling stops at the last row.
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					if(lastItem==listViewSize&&youKuVideoAdapter!=null&&youKuVideoModels!=null){
						SetListAdapter(lastItem);
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: first visible row 35 with 5 rows visible gives lastItem 40, matching a
				// 40-row list, so stopping there loads the next page.
				lastItem=firstVisibleItem+visibleItemCount;
				listViewSize=totalItemCount;
				if(currentPage>totalPage+1){
					
				}
			}
		});
		// The adapter wraps the same adapterList and selectors objects that each load refills, so
		// they must not be reassigned.
		youKuVideoAdapter = new YouKuVideoSearchResultAdapter(getActivity(), adapterList, selectors);
			listview.setAdapter(youKuVideoAdapter);
			if(IsFirst){
					IsFirst = false;
					SetListAdapter(0);
			}
		return v;
	}
	public List<YouKuVideoModel> getUKListByCategory(String category) throws Exception 
	{
			YouKuVideoListModel youKuVideoListModel =JsonParse.ParseYouKuVideoByCategoryModel(category,currentPage);
			youKuVideoModels.addAll(youKuVideoListModel.videos);
			// Pages hold 20 videos and the count rounds up: total 61 gives 61/20 = 3 plus 1 = 4,
			// and total 0 gives 0.
			if(currentPage==1){
				totalPage = youKuVideoListModel.total%20==0?
						youKuVideoListModel.total/20:youKuVideoListModel.total/20 + 1;
			}
		return youKuVideoModels;
	}
	private void showRequestDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		mDialog = DialogFactory.creatRequestDialog(getActivity(),
				"正在努力搜索节目...");
		mDialog.show();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("index", index);
	}
	void SetListAdapter(final int lastItem)
	{
		// A detached fragment has no activity, so the load stops before any dialog or thread is
		// created.
		final Activity act = getActivity();
		if(act==null)
			return;
		showRequestDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try
				{
					getUKListByCategory(HtmlHelper.vediotypes[index]);
				} catch (Exception e)
				{
					// Errors are printed and told to the user, and the UI step still closes the
					// dialog; the page is stepped back here so that it stays on this page.
					System.out.println("...1128...onclick..." + e.toString());
					currentPage--;
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(act, "更新失败!", Toast.LENGTH_SHORT).show();
						}
					});
				}
					// This step runs whether or not the fetch failed, so the dialog always closes
					// and the list is redrawn.
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
									adapterList.clear();
									selectors.clear();
									// Example: after two pages of 20 videos, selectors gets 40
									// false entries, one for each row in adapterList.
									for(int i=0;i<youKuVideoModels.size();i++){
										selectors.add(false);
									}
									adapterList.addAll(youKuVideoModels);
									youKuVideoAdapter.notifyDataSetChanged();
									if (mDialog != null && mDialog.isShowing())
									{
										mDialog.dismiss();
									}
									// Scrolling back to lastItem keeps the user's position after
									// the list is refilled.
									listview.setSelection(lastItem);
									// Combined with the decrement on failure, this leaves
									// currentPage unchanged after a failed fetch and one higher
									// after a successful one.
									currentPage++;
						}
					});
			}
		}).start();
	}
}
