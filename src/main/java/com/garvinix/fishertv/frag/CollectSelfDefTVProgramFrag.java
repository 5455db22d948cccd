/*
 * Lets the user type a channel name and stream URL, then play it, save it as a custom entry, or
 * wipe every saved entry, and lists the saved entries below the form. DBServices is the store:
 * onCreate opens it and onCreateView loads GetSelfDefModelList into the inner adapter. Each save,
 * single delete or full clear writes to DBServices first and then updates the adapter's own list,
 * so the screen matches without a reload. Playing from the form or tapping a row starts
 * NewSelfdefBufferMinerActivity with the name and URL as the "name" and "tv_url" extras.
 */
package com.garvinix.fishertv.frag;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvivan.jjyya.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.garvinix.fishertv.activity.AnimateFirstDisplayListener;
import com.garvinix.fishertv.activity.NewSelfdefBufferMinerActivity;
import com.garvinix.fishertv.model.SelfDefModel;
import com.garvinix.fishertv.service.DBServices;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class CollectSelfDefTVProgramFrag extends Fragment implements
		View.OnClickListener {
	private EditText etTVName;
	private EditText etUrl;
	private View btClear;
	private View btImport;
	private View btSave;
	private View btPlay;

	/**
	 * Left false unless onCreate finds both the "shengfen" and "position" keys in the saved state,
	 * and only then is it read from the "ishide" key.
	 */
	private boolean ishide;
	private ListView listView;
	
	private DBServices service;
	private SelfDefTV_VedioImageAdapter dateAdapter;

	public CollectSelfDefTVProgramFrag() {
		
	};

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.collectselfdeftvprogram_list,
				container, false);
		listView = (ListView) v.findViewById(R.id.gridview);
		etTVName = (EditText) v.findViewById(R.id.etTVName);
		etUrl = (EditText) v.findViewById(R.id.etUrl);

		btImport = v.findViewById(R.id.btImport);
		btClear = v.findViewById(R.id.btClear);
		btSave = v.findViewById(R.id.btSave);
		btPlay = v.findViewById(R.id.btPlay);

		btPlay.setOnClickListener(this);
		btImport.setOnClickListener(this);
		btClear.setOnClickListener(this);
		btSave.setOnClickListener(this);
		
		// service must already exist here, and onCreate runs before onCreateView in the fragment
		// lifecycle. The rows are queried once per view creation and copied into the adapter's own
		// list.
		dateAdapter = new SelfDefTV_VedioImageAdapter(service.GetSelfDefModelList(),
				getActivity());
		listView.setAdapter(dateAdapter);
		
		return v;
	}

	

	/**
	 * Clearing first matters because addModelList appends, so without ClearAll every refresh would
	 * add the stored rows again after the old ones.
	 */
	public void refreshListView(){
		dateAdapter.ClearAll();
		dateAdapter.addModelList(service.GetSelfDefModelList());
	}
	
	
	public static int flag_ad = 1;

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		service = new DBServices(getActivity());
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("shengfen")
					&& savedInstanceState.containsKey("position")) {
				ishide = savedInstanceState.getBoolean("ishide", false);
				
			}
		}

	}

	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btImport:
			// Asks the hosting activity to show its managed dialog with id 0, which
			// Activity.showDialog builds in the activity rather than in this fragment.
			getActivity().showDialog(0);
			break;
		case R.id.btClear:
			// A full clear goes through a confirmation dialog. Only the positive button deletes;
			// the negative button has no listener and just dismisses.
			new AlertDialog.Builder(getActivity())
					.setTitle("确认")
					.setMessage("清空操作将会全部删除您自定义的节目，无法取消的，是否真要删除?")
					.setPositiveButton("确定",
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Storage is cleared before the adapter, so the list empties
									// only after the rows are gone from the database.
									service.DeleteAllSelfDefModel();
									dateAdapter.ClearAll();
									Toast.makeText(getActivity(), "删除自定义成功", Toast.LENGTH_LONG)
											.show();
								}
							}).setNegativeButton("取消", null).show();

			break;
		case R.id.btPlay:
			String tv_name = etTVName.getText().toString();
			String tv_url = etUrl.getText().toString();
			// Whitespace-only input counts as empty because the check trims, but the extras below
			// carry the untrimmed text as typed.
			if(tv_name.trim().equals("")||tv_url.trim().equals("")){
				Toast.makeText(getActivity(), "名称与链接都不能为空哦", Toast.LENGTH_LONG).show();
				return;
			}
			Intent intent = new Intent(getActivity(),
					NewSelfdefBufferMinerActivity.class);
			intent.putExtra("name", etTVName.getText().toString());
			intent.putExtra("tv_url", etUrl.getText().toString());
			getActivity().startActivity(intent);
			break;
		case R.id.btSave:
			AddSelfdefModel();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Appends to the displayed list only and writes nothing to DBServices, so these rows vanish on
	 * the next refreshListView unless the caller has stored them.
	 */
	public void AddModels(List<SelfDefModel> models){
		dateAdapter.addModelList(models);
	}

	
	/**
	 * Rejects a blank name or URL, stores the new row through DBServices and appends the same
	 * object to the adapter, so the list updates without re-querying. The form fields keep their
	 * text after saving.
	 */
	void AddSelfdefModel(){
		String tv_name = etTVName.getText().toString();
		String tv_url = etUrl.getText().toString();
		// The current time in milliseconds, as a decimal string, becomes the row id, and the row's
		// delete button later passes it to DeleteSelfDefModel.
		String uuid = String.valueOf(System.currentTimeMillis());
		if(tv_name.trim().equals("")||tv_url.trim().equals("")){
			Toast.makeText(getActivity(), "名称与链接都必须填写哦", Toast.LENGTH_LONG).show();
			return;
		}
		SelfDefModel model = new SelfDefModel();
		model.tv_name = tv_name;
		model.tv_url = tv_url;
		model.uuid = uuid;
		service.AddSelfDefModel(model);
		dateAdapter.addModel(model);
		Toast.makeText(getActivity(), "添加成功", Toast.LENGTH_LONG).show();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Can be called from a background thread because the update is posted through runOnUiThread.
	 * It finds the TextView in the list whose tag equals name and sets its text. If no such view
	 * is currently shown, it only prints a line to standard output.
	 */
	void SetYuGao(final String name, final String yugaoContent) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TextView txt_yugao = (TextView) listView.findViewWithTag(name);
				if (txt_yugao != null) {
					txt_yugao.setText(yugaoContent);
					txt_yugao.setSelected(true);
				} else
					System.out.println("找不到了");
			}
		});
	}

	/**
	 * Adapter over its own copy of the saved custom entries. Outside code changes it through
	 * addModelList, addModel and ClearAll, and each of these calls notifyDataSetChanged.
	 */
	public class SelfDefTV_VedioImageAdapter extends BaseAdapter {

		private List<SelfDefModel> tvmodels = new ArrayList<SelfDefModel>();

		private Context mContext;
		private DBServices service;

		public SelfDefTV_VedioImageAdapter(List<SelfDefModel> tvmodels,
				Context c) {
			mContext = c;
			this.tvmodels.addAll(tvmodels);
			service = new DBServices(mContext);
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.ic_stub)
					.showImageForEmptyUri(R.drawable.ic_empty)
					.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(20)).build();

			animateFirstListener = new AnimateFirstDisplayListener();
		}

		// 获取条目的个数
		@Override
		public int getCount() {
			return tvmodels.size();
		}

		/**
		 * Returns null for every position, because rows are read straight from tvmodels by index.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		DisplayImageOptions options;
		private AnimateFirstDisplayListener animateFirstListener;

		// 每个item的视图
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final SelfDefModel model = tvmodels.get(position);

			ViewHolder viewHolder;
			// A recycled row keeps its ViewHolder in the view tag, so the findViewById lookups run
			// only when a row is first inflated.
			if (convertView == null) {
				viewHolder = new ViewHolder();

				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.selfdeftv_program_item, null);

				viewHolder.txt_tvname = (TextView) convertView
						.findViewById(R.id.txt_tvname);
				viewHolder.txt_yugao = (TextView) convertView
						.findViewById(R.id.txt_yugao);
				viewHolder.img_taibiao = (ImageView) convertView
						.findViewById(R.id.img_taibiao);
				viewHolder.tvcollect = (TextView) convertView
						.findViewById(R.id.tvcollect);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Every field is set on every bind, including the fixed default icon, so a recycled
			// row shows nothing left over from its previous entry.
			viewHolder.img_taibiao.setImageResource(R.drawable.ic_default);
			

			// The second line shows the URL. The selected state is what lets marquee-ellipsized
			// text scroll.
			viewHolder.txt_yugao.setSelected(true);
			viewHolder.txt_yugao.setText(model.tv_url);
			
			viewHolder.txt_tvname.setText(model.tv_name);

			viewHolder.tvcollect.setText("删除");
			viewHolder.tvcollect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Deletes by uuid in storage, then removes the same object from tvmodels and
					// refreshes. The rebind gives every later row its new position.
					service.DeleteSelfDefModel(model.uuid);
					tvmodels.remove(model);
					notifyDataSetChanged();
				}
			});

			// Reads tvmodels at click time using the position captured at bind time. Any change
			// triggers notifyDataSetChanged, which rebinds the rows, so the captured position
			// keeps matching the visible row.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							NewSelfdefBufferMinerActivity.class);
					intent.putExtra("name", tvmodels.get(position).tv_name);
					intent.putExtra("tv_url", tvmodels.get(position).tv_url);
					mContext.startActivity(intent);
				}
			});

			return convertView;
		}

		public class ViewHolder {
			public int id;
			public TextView txt_tvname;
			public TextView txt_yugao;
			public ImageView img_taibiao;
			public TextView tvcollect;
			public ImageView img_ico;
		}

		/**
		 * Appends rather than replaces, which is why refreshListView calls ClearAll first for a
		 * full reload.
		 */
		public void addModelList(List<SelfDefModel> modelList) {
			tvmodels.addAll(modelList);
			notifyDataSetChanged();
		}

		public void addModel(SelfDefModel model) {
			tvmodels.add(model);
			notifyDataSetChanged();
		}

		public void ClearAll() {
			tvmodels.clear();
			notifyDataSetChanged();
		}
	}

}
