/*
 * Shows the user's saved program list from DBServices.GetCollectYouKuProgramModelList in a
 * ListView through YouKuProgramSearchResultAdapter. index picks the entry of
 * HtmlHelper.programtypes passed to the adapter. It comes from the one-argument constructor and is
 * saved and restored under the "index" key, so it survives the fragment being recreated through
 * the no-argument constructor.
 */
package com.garvinix.fishertv.frag;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalvivan.jjyya.R;
import com.garvinix.fishertv.adapter.YouKuProgramSearchResultAdapter;
import com.garvinix.fishertv.helper.HtmlHelper;
import com.garvinix.fishertv.model.YouKuProgramModel;
import com.garvinix.fishertv.service.DBServices;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("ValidFragment")
public class CollectYouKuProgramFrag extends Fragment {

	YouKuProgramSearchResultAdapter youKuProgramAdapter;
	String tv_name = null;
	private Date yugaodate;
	int week = 0;

	int index = 0;

	private ListView listview = null;

	private FragmentActivity act;

	private Boolean isHuiKan = false;

	int currentPage = 1;
	int totalPage = 1;
	int lastItem = 0;
	int listViewSize = 0;

	private boolean IsFirst = true;

	/**
	 * index must be a valid position in HtmlHelper.programtypes, or onCreateView throws when it
	 * reads the array.
	 */
	public CollectYouKuProgramFrag(int index) {
		this.index = index;
	}

	public CollectYouKuProgramFrag() {

	}

	private List<YouKuProgramModel> youKuProgramModels = new ArrayList<YouKuProgramModel>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("index")) {
				index = savedInstanceState.getInt("index");
			}
		}
		// Captured here because onCreate runs before onCreateView, which passes act to the
		// adapter.
		act = getActivity();
		if (act == null) {
			return;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getArguments();
		View v = inflater.inflate(R.layout.searchvideobytagfrag, container,
				false);
		listview = (ListView) v.findViewById(R.id.lv_yugao);

		// The saved list is queried once each time the view is created.
		DBServices services = new DBServices(getActivity());

		youKuProgramAdapter = new YouKuProgramSearchResultAdapter(act,
				services.GetCollectYouKuProgramModelList(),
				HtmlHelper.programtypes[index]);
		listview.setAdapter(youKuProgramAdapter);

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("index", index);
	}
}
