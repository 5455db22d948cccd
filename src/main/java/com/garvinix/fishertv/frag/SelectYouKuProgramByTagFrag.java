/*
 * Lists the programs of one category, chosen by index into HtmlHelper.programtypes, and loads them
 * page by page as the user scrolls. For each load, SetListAdapter shows a progress dialog and
 * fetches page currentPage on a background thread through getUKListByCategory, which appends the
 * page to youKuProgramModels. Back on the UI thread, the whole accumulated list is copied into
 * adapterList, the list the adapter holds, and the adapter is refreshed. currentPage starts at 1
 * and advances after each successful load. IsFirst limits the first-page request to the first
 * onCreateView.
 */
package com.garvinix.fishertv.frag;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.dalvivan.jjyya.R;
import com.garvinix.fishertv.adapter.YouKuProgramSearchResultAdapter;
import com.garvinix.fishertv.helper.DialogFactory;
import com.garvinix.fishertv.helper.HtmlHelper;
import com.garvinix.fishertv.helper.JsonParse;
import com.garvinix.fishertv.model.YouKuProgramListModel;
import com.garvinix.fishertv.model.YouKuProgramModel;
import com.garvinix.fishertv.view.TabInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("ValidFragment")
public class SelectYouKuProgramByTagFrag extends Fragment
{
	String tv_name = null;
	int week = 0;
	/**
	 * The category index is written in onSaveInstanceState and read back in onCreate, so it
	 * survives recreation through the no-argument constructor.
	 */
	int index = 0;
	private ListView listview = null;
	private TabInfo tabInfo;
	private Date yugaodate;
	private Boolean isHuiKan = false;
	YouKuProgramSearchResultAdapter youKuProgramAdapter;
	int currentPage = 1;
	int totalPage = 1;
	/**
	 * onScroll writes lastItem and listViewSize, and onScrollStateChanged compares them to decide
	 * whether the end of the list is reached.
	 */
	int lastItem = 0;
	int listViewSize = 0;
	private boolean IsFirst = true;
	private List<YouKuProgramModel> youKuProgramModels = new ArrayList<YouKuProgramModel>();
	/**
	 * The adapter keeps this same list object, so each load refills it in place instead of
	 * replacing it.
	 */
	private List<YouKuProgramModel> adapterList = new ArrayList<YouKuProgramModel>();
	private Dialog mDialog;
	private FragmentActivity act;
	public SelectYouKuProgramByTagFrag(){}
	public SelectYouKuProgramByTagFrag(int index)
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
		// The activity is captured once here and used for the dialog, the adapter and every
		// runOnUiThread call.
		act = getActivity();
		if(act==null)
			return;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		View v = inflater.inflate(R.layout.searchvideobytagfrag, container,false);
		listview = (ListView) v.findViewById(R.id.lv_yugao);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				// A page is loaded only once scrolling stops with the last row visible.
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					// Example: first visible row 15 with 5 rows visible gives lastItem 20; if the
					// list holds 20 rows, that equals listViewSize and the next page is requested.
					if(lastItem==listViewSize&&youKuProgramAdapter!=null&&youKuProgramModels!=null){
						SetListAdapter(lastItem);
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem=firstVisibleItem+visibleItemCount;
				listViewSize=totalItemCount;
				if(currentPage>totalPage){
					
				}
			}
		});
			// The adapter is rebuilt on each onCreateView but wraps the same adapterList, so a
			// recreated view still shows the rows loaded earlier.
			youKuProgramAdapter = new YouKuProgramSearchResultAdapter(act,
					adapterList, HtmlHelper.programtypes[index]);
			listview.setAdapter(youKuProgramAdapter);
			if(IsFirst){
					IsFirst = false;
					SetListAdapter(0);
			}
		return v;
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	public List<YouKuProgramModel> getUKListByCategory(String category) throws Exception
	{
			// Appends page currentPage to youKuProgramModels. The list grows across pages and is not
			// cleared here.
			YouKuProgramListModel youKuProgramListModel =JsonParse.ParseYouKuProgramByTagModel(category,currentPage);
			youKuProgramModels.addAll(youKuProgramListModel.shows);
			// totalPage is set only from the first page's total, at 20 rows per page rounded up:
			// total 45 gives 45/20 = 2 plus 1 = 3, and total 40 gives exactly 2.
			if(currentPage==1)
			{
				totalPage = youKuProgramListModel.total%20==0?
						youKuProgramListModel.total/20:youKuProgramListModel.total/20 + 1;
			}
		return youKuProgramModels;
	}
	private void showRequestDialog() {
		// Any earlier dialog is dismissed before a new one is made, so repeated loads do not stack
		// dialogs.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		mDialog = DialogFactory.creatRequestDialog(act, "正在努力搜索节目...");
		mDialog.show();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("index", index);
	}
	/**
	 * lastItem is the row to scroll to once the new rows are in, so the list stays where the user
	 * left it instead of returning to the top.
	 */
	void SetListAdapter(final int lastItem)
	{
		showRequestDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try
				{
					// The result is not read from the return value; the UI step reads the shared
					// youKuProgramModels list.
					getUKListByCategory(HtmlHelper.programtypes[index]);
				} catch (Exception e)
				{
					// A failure is printed and told to the user. The UI step still runs, so the
					// dialog closes; currentPage is stepped back so that it stays on this page.
					System.out.println("...1128...onclick..." + e.toString());
					currentPage--;
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(act, "更新失败!", Toast.LENGTH_SHORT).show();
						}
					});
				}
					// This step runs after both success and failure; after a failure it re-shows
					// the unchanged list and still closes the dialog.
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
								adapterList.clear();
								adapterList.addAll(youKuProgramModels);
								youKuProgramAdapter.notifyDataSetChanged();
								if (mDialog != null && mDialog.isShowing())
								{
									mDialog.dismiss();
								}
								listview.setSelection(lastItem);
								// After a failure, the earlier decrement and this increment cancel
								// out, so the same page is tried next time; after a success, the
								// following page is next.
								currentPage++;
						}
					});
			}
		}).start();
	}
}
