/*
 * Shows province names as tappable tags laid out in flowing rows, then opens a program search for
 * the tapped name. Which names appear depends on ADControl.Channel. onCreate splits the name
 * string and hands the list to initHotWordsData, which measures each label's text width and packs
 * as many labels as fit into one horizontal row before starting the next. Each tag gets a randomly
 * chosen background and uses this activity as its click listener. onClick sends the tag's text,
 * with position 9, to SearchTVProgramMinerActivity.
 */
package com.garvinix.fishertv.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvivan.jjyya.R;
import com.garvinix.fishertv.helper.ADControl;
import com.garvinix.fishertv.helper.MyApplication;
import com.garvinix.fishertv.helper.MyTools;
import com.garvinix.fishertv.service.DBServices;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

//地方台栏目
public class LocalProgramSelectMinerAcctivity extends Activity implements
		View.OnClickListener {
	private EditText txt_content, etSearch;
	private LinearLayout llHotwordsLayout;
	private View btn_title_left;
	String tv_name = null;
	DBServices service = null;
	private TextView tv_top_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_hotword);
		// 按钮返回
		btn_title_left = findViewById(R.id.btn_title_left);
		btn_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LocalProgramSelectMinerAcctivity.this.finish();

			}
		});
		txt_content = (EditText) findViewById(R.id.txt_content);
		// The shared hotword layout has an input field that this screen does not use, so it is
		// hidden.
		txt_content.setVisibility(View.GONE);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setVisibility(View.VISIBLE);
		tv_top_title.setText("地方台");
		llHotwordsLayout = (LinearLayout) findViewById(R.id.llHotwords);
		String shengfenStr = "";
		// Only the shengji channel gets the four extra regions; both lists are comma-separated
		// with no spaces, so split yields names with no stray whitespace.
		if (ADControl.Channel.equals("shengji")) {
			shengfenStr =
"港澳台,安徽,北京,重庆,福建,甘肃,广东,广西,贵州,海南,河北,黑龙江,河南,湖北,湖南,江苏,江西,吉林,辽宁,内蒙古,宁夏,青海,陕西,山东,上海,山西,四川,台湾,天津,香港,新疆,西藏,云南,浙江";
		} else {
			shengfenStr =
"安徽,北京,重庆,福建,甘肃,广东,广西,贵州,海南,河北,黑龙江,河南,湖北,湖南,江苏,江西,吉林,辽宁,内蒙古,宁夏,青海,陕西,山东,上海,山西,四川,天津,新疆,西藏,云南,浙江";
		}
		String data[] = shengfenStr.split(",");
		List list = new ArrayList();
		for (String shengfen : data) {
			list.add(shengfen);
		}
		initHotWordsData(llHotwordsLayout, list);
		MyApplication.getInstance().addActivity(this);

	}

	private void AddBaiduAd() {
		LinearLayout baiduad = (LinearLayout) findViewById(R.id.baiduad);
		ADControl.AddAd(baiduad, this);
	}

	/**
	 * 根据热线关键字列表生成关键字布局<br>
	 * 动态生成 关键字线性布局 <br>
	 * 1、确认每行的布局个数 <br>
	 * 2、生成每行的布局 <br>
	 * 3、逐行加入到 主布局
	 * 
	 * @param llHotwords
	 *            布局容器父控件
	 * @param dataList
	 *            关键字列表
	 */

	private void initHotWordsData(LinearLayout llHotwords, List<String> dataList) {

		// 将dp转换成像素,以适应不同密度的手机
		int dp_item = 10;
		int dp_left_right_padding = 20;
		// These pixel values serve as the top padding of each row and as the gap between tags.
		float dp_item_padding = MyTools.dp2px(this, dp_item);
		float left_right_padding = MyTools.dp2px(this, dp_left_right_padding);

		// 判断关键字数据是否为空 是：显示空提示后返回
		if (dataList == null || dataList.size() == 0) {

			// Shows a blank centred TextView and returns; the lists built in onCreate are never
			// empty, so this branch is not reached from there.
			TextView tvTips = new TextView(this);
			tvTips.setGravity(Gravity.CENTER);
			int padding = MyTools.dp2px(this, dp_item_padding);
			tvTips.setPadding(0, padding, 0, padding);
			tvTips.setTextSize(15);
			tvTips.setText("");
			llHotwords.addView(tvTips);
			return;
		} else {// 否:开始动态创建关键字布局

			// 关键字列表动态添加入布局容器前，索引变量
			int i = 0;
			// 获得布局容器 填入器
			LayoutInflater layoutInflater = LayoutInflater.from(this);
			// 屏幕宽度 - 左右布局容器的padding值 = 关键字列表容许的宽度
			int max_Width = MyTools.getScreenSize(this).widthPixels
					- (int) left_right_padding;

			// 生成每一行的线性布局控件 与 关键字布局容器（wrap-content，wrap-content；weight = 1）
			LinearLayout.LayoutParams layoutParams_line = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// One LayoutParams object with weight 1 is shared by every tag, and its gravity field
			// is reassigned as tags are placed.
			LinearLayout.LayoutParams layoutParams_item = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);

			// 每行添加的关键字个数 不定，所以需要一个循环 判断动态创建关键字布局
			while (i < dataList.size()) {

				// 生成每一行的线性布局控件
				LinearLayout linearLayout_line = new LinearLayout(this);
				// 生成的线性布局控件 添加本行的LayoutParams
				linearLayout_line.setLayoutParams(layoutParams_line);
				// 本行已占用的宽度
				float item_HasWidth = dp_item_padding;

				// 关键字布局容器 修改关键字布局
				LinearLayout childLayout = (LinearLayout) layoutInflater
						.inflate(R.layout.item_hotword, null);
				// 获得改布局控件中的 文本显示控件
				TextView tvHotword = (TextView) childLayout
						.findViewById(R.id.tvHotword);
				// 关键字
				String keyword = dataList.get(i);
				// 设置 文本显示控件中的关键字
				tvHotword.setText(keyword);
				// 设置 背景和点击响应
				SetTextViewBackground(tvHotword);
				tvHotword.setOnClickListener(this);
				// 获得该行 第一个关键字的宽度
				float keywordWidth = tvHotword.getPaint().measureText(keyword);
				// 子控件的位置，靠左
				layoutParams_item.gravity = Gravity.LEFT;
				// 设置 关键字布局容器 填入父控件线性布局（一行）的 约束
				childLayout.setLayoutParams(layoutParams_item);
				// 在这一行的线性布局中加入 第一个关键字布局容器
				linearLayout_line.addView(childLayout);

				i++;
				item_HasWidth += keywordWidth;
				// 剩余控件数小于1或者剩余宽度无法容纳，则跳出 加入当前行布局的循环
				while (item_HasWidth < max_Width && i < dataList.size()) {

					// 关键字布局容器 修改关键字布局
					LinearLayout childLayout2 = (LinearLayout) layoutInflater
							.inflate(R.layout.item_hotword, null);
					// 获得该布局文件中的 文本控件
					TextView childTV2 = (TextView) childLayout2
							.findViewById(R.id.tvHotword);
					// 设置背景，获得关键字的宽度
					SetTextViewBackground(childTV2);
					// The tag is inflated before the fit test; when it does not fit, it is dropped
					// and the same index is inflated again as the first tag of the next row.
					String keyword2 = dataList.get(i);
					keywordWidth = childTV2.getPaint().measureText(keyword2);

					// Example with max_Width 1020, gap 60 and 400 already used: a 300-pixel word
					// needs 760, so it fits, and the used width becomes 400 + 60 + 300 + 60 = 820;
					// the next word then fits only if it is at most 140 pixels wide.
					if ((item_HasWidth + left_right_padding + keywordWidth) <= max_Width) {
						// 若加上该控件后，依然<最大宽度，则设置 该子布局控件
						childTV2.setText(keyword2);

						childTV2.setOnClickListener(this);
						i++;

						// 当前行的填充宽度 = 原宽度 + left_right_padding + 当前控件的宽度（keywordWidth)
						item_HasWidth += left_right_padding + keywordWidth;
						// 子控件居中
						layoutParams_item.gravity = Gravity.CENTER;
						childLayout2.setGravity(Gravity.CENTER);
						// 设置 关键字布局容器 填入父控件线性布局（一行）的 约束
						childLayout2.setLayoutParams(layoutParams_item);
						linearLayout_line.addView(childLayout2);
						// 每个加入的控件之后再留出一段间隔
						item_HasWidth += left_right_padding;
					} else {// 若后续宽度无法填入一个控件，则跳出本循环
						break;
					}
				}

				// 后面还有 控件的话， 需要设置 最右边一个子控件 的weight 使其右边缘大约 一致
				if (linearLayout_line.getChildCount() > 1) {
					// 最后一个子关键字布局控件的 填充为 前面的宽度(其实可以不要weight，根据剩余的自然就是处于右对齐的位置)
					layoutParams_item.gravity = Gravity.RIGHT;
					LinearLayout last_kwLayout = (LinearLayout) linearLayout_line
							.getChildAt(linearLayout_line.getChildCount() - 1);
					// 设置约束
					last_kwLayout.setLayoutParams(layoutParams_item);
					// 设置位置为 靠右
					last_kwLayout.setGravity(Gravity.RIGHT);
				}

				// 设置 该行布局 的显示
				linearLayout_line.setPadding(0, (int) dp_item_padding, 0, 0);
				// 在在主布局 中添加一行
				llHotwords.addView(linearLayout_line);
			}
		}
	}

	void SetTextViewBackground(TextView txt) {
		Random ran = new Random();

		// A new Random is made on every call and picks one of four values; value 3 ends up with
		// selector4 applied.
		int bgtype = ran.nextInt(4);
		if (bgtype == 0)
			txt.setBackgroundResource(R.drawable.localbutton_selector1);
		else if (bgtype == 1)
			txt.setBackgroundResource(R.drawable.localbutton_selector2);
		else if (bgtype == 2)
			txt.setBackgroundResource(R.drawable.localbutton_selector3);
		else {
			txt.setBackgroundResource(R.drawable.localbutton_selector1);
			txt.setBackgroundResource(R.drawable.localbutton_selector4);

		}
	}

	@Override
	public void onClick(View view) {

		// Every view registered with this listener is a tvHotword TextView, so the cast holds and
		// its text is the province name.
		TextView shengfenview = ((TextView) view);
		String shengfen = shengfenview.getText().toString();
		Intent intent = new Intent(this, SearchTVProgramMinerActivity.class);
		intent.putExtra("position", 9);
		// The tapped name travels as the shengfen extra, alongside the fixed position value.
		intent.putExtra("shengfen", shengfen);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The ad container is filled again each time the screen returns to the foreground.
		AddBaiduAd();
	}
}
