/*
 * Fills four recommendation tiles from one item layout. Each tile takes its title from
 * KeyManager.tuijian_names and its image from KeyManager.tuijian_imgs at the same index, plus a
 * fixed message chosen by position. getItem returns null and getItemId returns 0.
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
import com.garvinix.fishertv.helper.KeyManager;

public class MeinvAdapter extends BaseAdapter {	
	private Context mContext;
	/**
	 * The row count. Both KeyManager arrays are indexed by position, so each must hold at least
	 * this many entries.
	 */
	int count=4;
	 
	public MeinvAdapter(Context c) {
		mContext=c;
	}
	public int getCount() {
		return count;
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
			view=LayoutInflater.from(mContext).inflate(R.layout.meinv_item, null);
			
		}
			TextView txt_tvtypename = (TextView)view.findViewById(R.id.ItemText);
			TextView txt_content= (TextView)view.findViewById(R.id.itemContent);
			txt_tvtypename.setText(KeyManager.tuijian_names[position]);
			ImageView img=(ImageView)view.findViewById(R.id.ItemImage);
			
			// Each of positions 0 to 3 sets the image the same way as a background resource. Only
			// the message text differs between the branches.
			if(position==0)
			{
				img.setBackgroundResource(KeyManager.tuijian_imgs[position]);
				txt_content.setText("注册一个账号，并在第二天登陆可能会有意外的惊喜哦(各种精彩表演，你懂的)!");
			}
			else if(position==1)
			{
				img.setBackgroundResource(KeyManager.tuijian_imgs[position]);
				txt_content.setText("注册一个账号，并在同一个房间里面跟主播聊天3分钟以上，可能会有机会与美女主播畅聊哦!");
				
			}
			else if(position==2)
			{
				img.setBackgroundResource(KeyManager.tuijian_imgs[position]);
				txt_content.setText("注册一个账号，与主播畅所欲言哦,可能会有机会与白领主播交换微信等福利哦!");
			}
			else if(position==3)
			{
				img.setBackgroundResource(KeyManager.tuijian_imgs[position]);
				txt_content.setText("注册账号即可看最全面的美女游戏解说,各种经典比赛直播,绝对都是大神中的大神,!");
			}
		return view;
	}
	
	public class ViewHolder {
      public ImageView img_ico;
      public TextView txt_tvtypename;
      public int id;
  }
}
