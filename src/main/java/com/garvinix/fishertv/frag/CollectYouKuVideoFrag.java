/*
 * Shows the videos stored in the local database as collected, in a single list, with no paging or
 * network loading. Each time the view is built, onCreateView reads the list from DBServices,
 * builds a matching list of false selection flags and hands both to YouKuVideoSearchResultAdapter.
 * The index passed to the constructor survives recreation through the saved-instance Bundle.
 */
package com.garvinix.fishertv.frag;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalvivan.jjyya.R;
import com.garvinix.fishertv.adapter.YouKuVideoSearchResultAdapter;
import com.garvinix.fishertv.model.YouKuVideoModel;
import com.garvinix.fishertv.service.DBServices;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("ValidFragment")
public class CollectYouKuVideoFrag extends Fragment {
    String tv_name = null;
    int week = 0;
    int index = 0;
    private ListView listview = null;
    private Boolean isHuiKan = false;
    int currentPage = 1;//当前的页数
    int totalPage = 1;//总页数
    int lastItem = 0;
    int listViewSize = 0;
    private boolean IsFirst = true;
    /**
     * One flag per video, kept index-aligned with youKuVideoModels; the adapter receives this same
     * list object.
     */
    private List<Boolean> selectors = new ArrayList<Boolean>();
    private List<YouKuVideoModel> youKuVideoModels = new ArrayList<YouKuVideoModel>();
    YouKuVideoSearchResultAdapter youKuVideoAdapter;
    private Date yugaodate;
    public CollectYouKuVideoFrag() {

    }

    /**
     * The system recreates fragments through the no-argument constructor, so the index set here is
     * kept only because onSaveInstanceState writes it and onCreate reads it back.
     */
    public CollectYouKuVideoFrag(int index) {
        this.index = index;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null Bundle (first creation) and a Bundle without the key both leave index at its
        // constructor value.
        if (savedInstanceState != null
                && savedInstanceState.containsKey("index")) {

            index = savedInstanceState.getInt("index");

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.searchvideobytagfrag, container,
                false);
        listview = (ListView) v.findViewById(R.id.lv_yugao);
        DBServices services = new DBServices(getActivity());
        // Re-read on every view creation, so collections changed elsewhere appear whenever the
        // view is rebuilt.
        youKuVideoModels = services.GetCollectYouKuVideoModelList();
        // Cleared first because the field outlives the view; without this, a rebuilt view would
        // append a second set of flags and the flags would no longer line up with the videos.
        selectors.clear();
        for (int i = 0; i < youKuVideoModels.size(); i++) {
            selectors.add(false);
        }

        youKuVideoAdapter = new YouKuVideoSearchResultAdapter(getActivity(), youKuVideoModels, selectors);
        listview.setAdapter(youKuVideoAdapter);
        return v;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        outState.putInt("index", index);
    }

}
