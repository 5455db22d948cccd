/*
 * Fills a grid with one cell per entry of tv_types. Each cell shows the icon at the same index of
 * tv_img as its background and the type name as its label. The cell count comes from tv_types, so
 * tv_img must be at least as long as tv_types.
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
import com.garvinix.fishertv.service.DBServices;

public class TV_MainImageAdapter extends BaseAdapter{
	private Context mContext;
	private int[] tv_img=null;
	private  DBServices service;
	public String[] tv_types=null; //电视节目的类型
	public TV_MainImageAdapter(Context c,int[] tv_img,String[] tv_types){
		mContext=c;
		service=new DBServices(mContext);
		this.tv_img=tv_img;  //电视节目的类型图标
		this.tv_types=tv_types; //电视节目的类型
	}
	
	@Override
	public int getCount() { 
	   return tv_types.length;
		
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
	public View getView(final int position, View convertView,  ViewGroup parent) {
 
			// Recycling works without a holder, so both child views are looked up again on every
			// bind.
			if (convertView == null) {
				convertView =  LayoutInflater.from(mContext).inflate(
						R.layout.tv_type_grid_item, null);
			}
			
			ImageView img=(ImageView)convertView.findViewById(R.id.ItemImage);
			// The array holds drawable resource ids, indexed the same way as tv_types.
			img.setBackgroundResource(tv_img[position]);
			
			TextView txt_tvtypename = (TextView) convertView.findViewById(R.id.ItemText);
			// A null type name skips setText, so a recycled cell keeps whatever label it last
			// showed.
			if(tv_types[position]!=null)
			{
			    txt_tvtypename.setText(tv_types[position]);
			}
			
			return convertView;
	 
	}
	

	
	
	public class ViewHolder {
		public ImageView img_ico;
		public TextView  txt_tvtypename;
		public int id;
	}  


}
