/*
 * Keeps the channel names that match a keyword together with their keys, then shows one row per
 * match. The constructor splits each "name,key" entry of HuiKanHelper.huifangArray at its commas
 * and stores the name and key in two parallel lists. getView puts the name at a position into a
 * recycled row, picks one of two backgrounds by row parity, and wires a tap that starts
 * HuiFangMinerAcctivity with that row's name and key as extras. The keyword is applied only in the
 * constructor, so a new search needs a new adapter.
 */
package com.garvinix.fishertv.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvivan.jjyya.R;
import com.garvinix.fishertv.activity.HuiFangMinerAcctivity;
import com.garvinix.fishertv.helper.HuiKanHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the entries of HuiKanHelper.huifangArray whose name contains the search keyword, and opens the
 * matching screen when a row is tapped.
 */
public  class TV_HuiFangAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Parallel to keys: index i in both lists comes from the same array entry, and getCount and
	 * the click handler depend on that.
	 */
	private List<String> tvNames=new ArrayList<String>();
	private  List<String> keys=new ArrayList<String>();
	private int type;
	public  TV_HuiFangAdapter(Context c,String keywords){
		mContext = c;  
		for (int i=0;i<HuiKanHelper.huifangArray.length;i++){
			String s=HuiKanHelper.huifangArray[i];
			// Every entry needs at least one comma, because index 1 is read as the key when the
			// name matches.
			String[] huikankey=s.split(",");
			// Three case forms are tried, so the keyword "cctv" also matches a name "CCTV5"
			// through keywords.toUpperCase().
			if (huikankey[0].contains(keywords)||huikankey[0].contains(keywords.toLowerCase())||huikankey[0].contains(keywords.toUpperCase())) {
				tvNames.add(huikankey[0]);
				keys.add(huikankey[1]);
				
			}
		}
	}
	@Override
	public int getCount() {
		return tvNames.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.tv_huifangprogram_item, null);
			viewHolder.txt_tvname = (TextView) convertView.findViewById(R.id.txt_tvname);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.txt_tvname.setText(tvNames.get(position));
		
		// The listener is set again on every bind, so a recycled row opens the item at its current
		// position rather than the one it first showed.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,HuiFangMinerAcctivity.class);
				intent.putExtra("name", tvNames.get(position));
				intent.putExtra("key", keys.get(position));
				mContext.startActivity(intent);
			}
		});
		
		// The background is set on every bind because recycled rows keep the one from their last
		// position. Row 0 gets huikanitembg2, row 1 gets huikanitembg1, and so on.
		if (position%2==0){
			convertView.setBackgroundResource(R.drawable.huikanitembg2);
		}else{
			convertView.setBackgroundResource(R.drawable.huikanitembg1);
		}
		return convertView;
	}
	
	public class ViewHolder {
		public ImageView img_ico;
		public TextView  txt_tvname;
		public int id;
	}  
}
