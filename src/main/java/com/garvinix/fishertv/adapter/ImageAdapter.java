/*
 * Shows nine fixed TV channel category names, inflating one item layout per row and setting its
 * text to the name at that position. getItem returns null and getItemId returns 0, so callers can
 * identify a row only by its position.
 */
package com.garvinix.fishertv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvivan.jjyya.R;

public class ImageAdapter extends BaseAdapter {	
	private Context mContext;
	 private String []tv_types=new String[]{"CCTV","卫视频道","少儿频道","体育频道","财经频道", "港澳台","新闻频道","收藏频道","全部频道"};
	 
	public ImageAdapter(Context c) {
		mContext=c;
	}
	public int getCount() {
		return tv_types.length;
	}
	public Object getItem(int position) {
		return null;
	} 
	public long getItemId(int position) {
		return 0;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=convertView;
		
		if(view==null){
			view=LayoutInflater.from(mContext).inflate(R.layout.tv_program_item, null);
			
		}
			TextView txt_tvtypename = (TextView)view.findViewById(R.id.ItemText);
			txt_tvtypename.setText(tv_types[position]);
		return view;
	} 
	
	public class ViewHolder {
        public ImageView img_ico;
        public TextView txt_tvtypename;
        public int id;
    }
	    
	}
