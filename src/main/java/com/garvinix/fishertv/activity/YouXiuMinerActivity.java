/*
 * Hosts a child activity inside a fullscreen screen: onCreate starts KKChangXiangMinerActivity
 * through the local activity manager and inserts its window's decor view into the lytYouXiu
 * layout, then sets up the title bar. The left title button closes the screen and the right one is
 * hidden. The ad banner is rebuilt on every resume, right after ADControl.NO_AD.
 */
package com.garvinix.fishertv.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dalvivan.jjyya.R;
import com.garvinix.fishertv.helper.ADControl;
import com.garvinix.fishertv.helper.MyApplication;
import com.garvinix.fishertv.service.DBServices;

import java.util.ArrayList;
import java.util.List;

public class YouXiuMinerActivity extends ActivityGroup implements View.OnClickListener{

	private View btn_title_left;
	private ImageView btn_Collect;
	private TextView tv_top_title;
    DatePicker datehuifang ;
    TimePicker timehuifang ;
    private int year,month,day,hour,minute;//选择的时间
    private RadioButton rbDay1,rbDay2,rbDay3,rbDay4,rbDay5,rbDay6,rbDay7;
    DBServices service =  null; 
    private List<String> urlList=new ArrayList<String>();
   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置全屏
		setContentView(R.layout.youxiuactivity);
		LinearLayout layout = (LinearLayout) findViewById(R.id.lytYouXiu);
		// The child runs under the id "KKChangXiang", and its decor view fills the container in
		// both directions.
		Intent intent = new Intent(this, KKChangXiangMinerActivity.class);
		layout.addView(getLocalActivityManager().startActivity("KKChangXiang", intent).getDecorView(),
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText("美女直播现场");
		btn_title_left = findViewById(R.id.btn_title_left);		
		btn_title_left.setOnClickListener(this);
		btn_Collect= (ImageView)findViewById(R.id.btn_title_right);
		btn_Collect.setBackgroundResource(R.drawable.bg_huikan);
		// The right button stays hidden even though it gets a background and a click listener, and
		// onClick has no case for its id.
		btn_Collect.setVisibility(View.GONE);
		btn_Collect.setOnClickListener(this);
		
		// 增加activity到容器中
		MyApplication.getInstance().addActivity(this);

	}	
	
	//加广告
	private void AddBaiduAd(){
		LinearLayout baiduad= (LinearLayout)findViewById(R.id.baiduad);		
		ADControl.AddAd(baiduad,this);
		
	}	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			break;
		default:
			break;
		}
	}	
	@Override
	protected void onResume() {
		super.onResume();
		// NO_AD runs before AddBaiduAd on every resume, so each return to this screen repeats the
		// pair in that order.
		ADControl.NO_AD(this);
		AddBaiduAd();
	}
	@Override
    protected void onRestart() {
        super.onRestart();
        
    }
	
}
