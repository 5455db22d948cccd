/*
 * Binds a list of YouKuVideoDownloadModel records to rows in a download manager list. Each row
 * shows a thumbnail read from a local file, the name, publish date, duration, format, size and
 * progress, and its layout changes with the model's statue code. The row's delete, play and
 * pause/start buttons share state with the download threads through ThreadManage.downloadMap and
 * ThreadManage.threadMap, keyed by id + "_" + type. Stopping a download sets that entry's statue
 * to 2 and then polls its isrun flag. Starting one hands the id and type to DownloadService.
 */
package com.garvinix.fishertv.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvivan.jjyya.R;
import com.garvinix.fishertv.activity.NewLocalVideoMinerActivity;
import com.garvinix.fishertv.activity.YouKuVideoBufferMinerActivity;
import com.garvinix.fishertv.helper.DownloadHelper;
import com.garvinix.fishertv.model.YouKuProgramModel;
import com.garvinix.fishertv.model.download.ThreadManage;
import com.garvinix.fishertv.model.download.YouKuVideoDownloadModel;
import com.garvinix.fishertv.service.DBServices;
import com.garvinix.fishertv.service.DownloadService;

import io.vov.vitamio.utils.Log;

import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.List;

public class DownloadManageAdapter extends BaseAdapter {



	/**
	 * Backing rows. This may be null, in which case getCount reports 0. updateData replaces the
	 * reference, while addData appends into the list it already holds.
	 */
	private List<YouKuVideoDownloadModel> youKuVideoModels;

	private DBServices service;

	
	/**
	 * Byte units for the size labels. G is 1073741824, which still fits in an int before it is
	 * widened to long.
	 */
	private final long M=1024*1024;
	private final long G=1024*1024*1024;

	private Context context;

	/**
	 * Holds the row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	private static class ViewHolder {
		public TextView tvName;
		public TextView loadProgressBarTxt;
		public ProgressBar loadProgressBar;
		public TextView tv_releaseDate;
		public TextView tv_duration;
		public TextView tvPause;
		public TextView tvtype;
		public TextView tvBtnPlay;
		public TextView tvBtnDelete;
		public TextView tvStatue;
		public TextView tvsize;
		public ImageView ivIcon;
		
	}

	public DownloadManageAdapter(Context context,
			List<YouKuVideoDownloadModel> youKuVideoModels) {
		this.context = context;
		this.youKuVideoModels = youKuVideoModels;
		service = new DBServices(context);
	}

	public int getCount() {
		return youKuVideoModels == null ? 0 : youKuVideoModels.size();
	}

	public Object getItem(int position) {
		// With no list this returns an empty YouKuProgramModel instead of a download model.
		// Otherwise it returns the row at position.
		return youKuVideoModels == null ? new YouKuProgramModel() : youKuVideoModels
				.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	private void ShowMessage(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Reuses convertView when one is given, then rewrites every text, visibility and listener from
	 * the model at position. This is needed because a recycled row still carries the previous
	 * row's state.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_downloadmanage, null);

			viewHolder.ivIcon = (ImageView) convertView
					.findViewById(R.id.ivIcon);
			viewHolder.tvPause = (TextView) convertView
					.findViewById(R.id.tvPause);
			viewHolder.tvBtnDelete = (TextView) convertView
					.findViewById(R.id.tvBtnDelete);
			viewHolder.tvBtnPlay = (TextView) convertView
					.findViewById(R.id.tvBtnPlay);
			viewHolder.tvName=(TextView) convertView
					.findViewById(R.id.tvName);
			viewHolder.loadProgressBarTxt=(TextView) convertView.findViewById(R.id.txtJindu);
			viewHolder.tv_releaseDate=(TextView) convertView
					.findViewById(R.id.tvPublished);
			viewHolder.tvStatue=(TextView) convertView.findViewById(R.id.tvStatue);
			viewHolder.tv_duration=(TextView) convertView.findViewById(R.id.tvTime);
			viewHolder.loadProgressBar=(ProgressBar) convertView.findViewById(R.id.loadProgressBar);
			viewHolder.tvtype=(TextView) convertView.findViewById(R.id.tvtype);
			viewHolder.tvsize=(TextView) convertView.findViewById(R.id.tvsize);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final YouKuVideoDownloadModel youKuVideoModel = youKuVideoModels.get(position);

		// imageurl is read as a local file path. A failed read or decode gives null, and the row
		// then shows the placeholder drawable.
		Bitmap bmp=getLoacalBitmap(youKuVideoModel.imageurl);
		if(bmp==null)
		{
			viewHolder.ivIcon.setImageResource(R.drawable.bg_youklist_hor);

		}
		else
			viewHolder.ivIcon.setImageBitmap(bmp);

		
		viewHolder.tvName.setText(youKuVideoModel.name);
		
		// A date ending in -00-00 shows only its first four characters, so 2012-00-00 shows 2012.
		// Strings longer than 10 characters are cut to their first 10, which drops any time part.
		if(youKuVideoModel.PublishDate.endsWith("-00-00"))
		{
			viewHolder.tv_releaseDate.setText("发布时间:" + youKuVideoModel.PublishDate.substring(0, 4));
			
		}
		else if(youKuVideoModel.PublishDate.length()>10)
			viewHolder.tv_releaseDate.setText("发布时间:" + youKuVideoModel.PublishDate.substring(0, 10));
		else
			viewHolder.tv_releaseDate.setText("发布时间:" + youKuVideoModel.PublishDate);
		
		int time=youKuVideoModel.totalseconds;
        int hour=0;  
        int minute=0;  
        int second=0;  
        // Splits the seconds into hours, minutes and seconds and leaves out each zero part. For
        // example, 3725 gives 1 hour, 2 minutes and 5 seconds, 3600 gives only the hour, and 0
        // leaves just the label.
        hour=time/3600;  
        minute=time%3600/60;  
        second=time%3600%60;  
       String timeStr= "时长:" +(hour==0?"":(hour+"时"))+(minute==0?"":(minute+"分"))+(second==0?"":(second+"秒"));
		
		viewHolder.tv_duration.setText(timeStr);
		
		viewHolder.loadProgressBar.setMax(100);
		            // Percent done on the 0 to 100 scale set above, truncated toward zero. For
		            // example, 512 of 2048 bytes gives 25.
		            int progress=(int) (youKuVideoModel.downloadlength*100.0/youKuVideoModel.TotalSize);

		 DecimalFormat df1 = new DecimalFormat("0.00");//格式化小数，不足的补0
		 String progressTxt="";
		 // Totals at or above one G show both numbers in G, and smaller totals show them in M,
		 // each with two decimals. For example, a total of 1610612736 with 536870912 downloaded
		 // shows 0.50G/1.50G.
		 if(youKuVideoModel.TotalSize>=G)
		 {
			 String totalSize=df1.format((0.0+youKuVideoModel.TotalSize)/G);
			 String ProgressSize=df1.format((0.0+youKuVideoModel.downloadlength)/G);

			 progressTxt=ProgressSize+"G"+"/"+totalSize+"G";

		 }
		 else{
			 String totalSize=df1.format((0.0+youKuVideoModel.TotalSize)/M);
			 String ProgressSize=df1.format((0.0+youKuVideoModel.downloadlength)/M);
			 progressTxt=ProgressSize+"M"+"/"+totalSize+"M";
		 }
		viewHolder.loadProgressBarTxt.setText(progressTxt);
		viewHolder.loadProgressBar.setProgress(progress);
		
		
		// Visibility is reset first because state 4 hides these views, and a recycled row may have
		// come from a state-4 row.
		viewHolder.tvStatue.setVisibility(View.VISIBLE);
		viewHolder.tvPause.setVisibility(View.VISIBLE);
		viewHolder.loadProgressBarTxt.setVisibility(View.VISIBLE);
		viewHolder.loadProgressBar.setVisibility(View.VISIBLE);
		 // Statue 1 shows the downloading status with a pause button, and 2 and 3 show the paused
		 // or error status with a start button. All three hide the plain size line.
		 if(youKuVideoModel.statue==1)
		{
			viewHolder.tvStatue.setText("状态:正在下载");
			viewHolder.tvStatue.setTextColor(context.getResources().getColor(R.color.txtonDownloading));
			
			viewHolder.tvPause.setText("暂停");
			setPauseStatus(viewHolder.tvPause);
			viewHolder.tvsize.setVisibility(View.GONE);

		}
		else if(youKuVideoModel.statue==2)
		{
			viewHolder.tvStatue.setText("状态:暂停");
			viewHolder.tvPause.setText("开始");
			viewHolder.tvStatue.setTextColor(context.getResources().getColor(R.color.txtonPause));
			setStartStatus(viewHolder.tvPause);
			viewHolder.tvsize.setVisibility(View.GONE);
		}
		else if(youKuVideoModel.statue==3)
		{
			viewHolder.tvStatue.setText("状态:异常");					
			viewHolder.tvStatue.setTextColor(context.getResources().getColor(R.color.txtonError));
			
			viewHolder.tvPause.setText("开始");
			setStartStatus(viewHolder.tvPause);
			viewHolder.tvsize.setVisibility(View.GONE);
		}
		else if(youKuVideoModel.statue==4)
		{
			// State 4 hides the status, the pause button and the progress views, and shows only
			// the total size. Play then opens the local player.
			viewHolder.tvStatue.setVisibility(View.GONE);
			viewHolder.tvPause.setVisibility(View.GONE);
			viewHolder.loadProgressBarTxt.setVisibility(View.GONE);
			viewHolder.loadProgressBar.setVisibility(View.GONE);
			viewHolder.tvsize.setVisibility(View.VISIBLE);
		}	
		else
		{
			// Any other statue value shows an empty status text with a start button.
			viewHolder.tvStatue.setText("");
			viewHolder.tvPause.setText("开始");
			setStartStatus(viewHolder.tvPause);
			viewHolder.tvStatue.setTextColor(context.getResources().getColor(R.color.txtonPause));
			viewHolder.tvsize.setVisibility(View.GONE);
		}

		
	
		// Types 1, 2 and 3 map to the standard, high and super definition labels. Any other value
		// sets no text here.
		if(youKuVideoModel.type==1)
		 {
			viewHolder.tvtype.setText("格式:标清");
		 }
		else if(youKuVideoModel.type==2)
		 {
			viewHolder.tvtype.setText("格式:高清");
		 }
		else if(youKuVideoModel.type==3)
		 {
			viewHolder.tvtype.setText("格式:超清");
		 }
		 
		 // Reuses progressTxt for the total size alone, with the same G or M rule used above.
		 if(youKuVideoModel.TotalSize>=G)
		 {
			 String totalSize=df1.format((0.0+youKuVideoModel.TotalSize)/G);

			 progressTxt=totalSize+"G";

		 }
		 else{
			 String totalSize=df1.format((0.0+youKuVideoModel.TotalSize)/M);

			 progressTxt=totalSize+"M";
		 }
		 
		viewHolder.tvsize.setText("大小:"+progressTxt);
		
		

		
		// Deleting asks for confirmation first. Only the positive button stops the thread, removes
		// the database record and folder, and drops the shared map entries.
		viewHolder.tvBtnDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(context);

				builder.setTitle("删除确认")// 设置对话框标题
						.setMessage("确定删除该视频?")// 设置显示的内容
						.setPositiveButton("删除", new DialogInterface.OnClickListener() {// 添加确定按钮

							public void onClick(DialogInterface dialog,
									int which) {// 确定按钮的响应事件

								// Setting the shared entry's statue to 2 tells the download thread
								// to stop. The key joins id and type, so id 42 with type 2 gives
								// 42_2.
								ThreadManage.downloadMap.get(youKuVideoModel.id+"_"+youKuVideoModel.type).statue = 2; 

							
		
								
		
								// 通知线程停止
								for (int i = 0; i <= 30; i++) {
									// Polls isrun up to 31 times at 100 ms intervals, so the wait
									// lasts at most about 3.1 seconds before the next steps run.
									if (ThreadManage.downloadMap.get(youKuVideoModel.id+"_"+youKuVideoModel.type).isrun) {
										try {

											Thread.sleep(100);

										} catch (Exception e) {

										}
									} else { 
										break;
									}
								}


								// The database record and then the download folder are removed
								// after the wait, which gives the thread a chance to stop before
								// its files go.
								service.DeleteYouKuVideoDownloadModel(
										youKuVideoModel.id, youKuVideoModel.type);

								DownloadHelper.deleteFolderFile(youKuVideoModel.GetDirPath(), true);

								
									
									// Drops the entry from both shared maps so the task is no
									// longer tracked.
									if(ThreadManage.downloadMap.containsKey(youKuVideoModel.id+"_"+youKuVideoModel.type))
									ThreadManage.downloadMap
											.remove(youKuVideoModel.id+"_"+youKuVideoModel.type);
								
									if(ThreadManage.threadMap.containsKey(youKuVideoModel.id+"_"+youKuVideoModel.type))
										ThreadManage.threadMap.remove(youKuVideoModel.id+"_"+youKuVideoModel.type);

							}

							
						}).setNegativeButton("点错了", null).show();// 显示对话框

			}
		});

		viewHolder.tvBtnPlay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Log.e("test", "statue"+youKuVideoModel.statue);
				// State 4 opens the local player, and any other state opens the buffering player.
				// Both get the same extras, with type passed as playflag.
				if(youKuVideoModel.statue==4)
				{
						Intent intent = new Intent(context, NewLocalVideoMinerActivity.class);
	
						intent.putExtra("id", youKuVideoModel.id);
						intent.putExtra("playflag", youKuVideoModel.type);
						intent.putExtra("duration", youKuVideoModel.totalseconds);
						intent.putExtra("tv_name", youKuVideoModel.name);
						intent.putExtra("published", youKuVideoModel.PublishDate);
						intent.putExtra("thumbnail", youKuVideoModel.imageurl);
						context.startActivity(intent);
				}
				else
				{
					int type=youKuVideoModel.type;
					
					System.out.println("playflagtype："+type);
					
					    Intent intent = new Intent(context, YouKuVideoBufferMinerActivity.class);
	
						intent.putExtra("id", youKuVideoModel.id);
						intent.putExtra("playflag", youKuVideoModel.type);
						intent.putExtra("duration", youKuVideoModel.totalseconds);
						intent.putExtra("tv_name", youKuVideoModel.name);
						intent.putExtra("published", youKuVideoModel.PublishDate);
						intent.putExtra("thumbnail", youKuVideoModel.imageurl);
						context.startActivity(intent);
				}

			}
		});
		

		viewHolder.tvPause.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// The button's current label decides the action, not the model's statue. This
				// means the label has to match the thread's real state.
				if (viewHolder.tvPause.getText().equals("暂停")) {

					// Uses the same stop signal and the same bounded wait for isrun as delete.
					ThreadManage.downloadMap.get(youKuVideoModel.id+"_"+youKuVideoModel.type).statue = 2; 

					
					
					
					// 通知线程停止
					for (int i = 0; i <= 30; i++) {
						if (ThreadManage.downloadMap.get(youKuVideoModel.id+"_"+youKuVideoModel.type).isrun) {
							try {

								Thread.sleep(100);

							} catch (Exception e) {

							}
						} else { 
							break;
						}
					}
					

					// Only the label changes here. The model and the list are not refreshed.
					viewHolder.tvPause.setText("开始");
				} else {
					
					// Starting goes through DownloadService with action 1 and the id/type pair.
					// The label flips to pause right away without waiting on the service.
					Intent it = new Intent(context, DownloadService.class);
					it.putExtra("id", youKuVideoModel.id); 
					it.putExtra("type", youKuVideoModel.type);
					it.putExtra("action", 1);
					context.startService(it);
					viewHolder.tvPause.setText("暂停");
					
				}

			}
		});
		
		
		// Setting a listener makes the row clickable, so taps on the row itself are handled here
		// and do nothing.
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		return convertView;
	}
	
	/**
	 * Styles a TextView as a start button, with selector text colours and a left drawable.
	 * setBounds is needed because setCompoundDrawables draws the drawable at the bounds it already
	 * has.
	 */
	public void setStartStatus(TextView textView)
	{
		textView.setTextColor(context.getResources().getColorStateList(R.drawable.start_btn_font_selector));

		Drawable startBtnDrawable = context.getResources().getDrawable(
				R.drawable.start_btn_selector);
		startBtnDrawable.setBounds(0, 0, startBtnDrawable.getMinimumWidth(),
				startBtnDrawable.getMinimumHeight());
		textView.setCompoundDrawables(startBtnDrawable,
				null, null, null);
	}
	
	/**
	 * The pause counterpart of setStartStatus, using the pause selectors.
	 */
	public void setPauseStatus(TextView textView)
	{
	    textView.setTextColor(context.getResources().getColorStateList(R.drawable.pause_btn_font_selector));


		Drawable pauseBtnDrawable = context.getResources().getDrawable(
				R.drawable.pause_btn_selector);
		pauseBtnDrawable.setBounds(0, 0, pauseBtnDrawable.getMinimumWidth(),
				pauseBtnDrawable.getMinimumHeight());
		textView.setCompoundDrawables(pauseBtnDrawable,
				null, null, null);
	}


	public void updateData(
			List<YouKuVideoDownloadModel> youKuVideoModels) {
		this.youKuVideoModels = youKuVideoModels;

		notifyDataSetChanged();
	}

	/**
	 * Appends into the current list in place, so a non-null list must already be set through the
	 * constructor or updateData.
	 */
	public void addData(List<YouKuVideoDownloadModel> youKuVideoModels) {
		this.youKuVideoModels.addAll(youKuVideoModels);

		notifyDataSetChanged();
	}
	
	/**
	 * Decodes a bitmap from a filesystem path. Any exception, such as a missing file, is printed
	 * and gives null, and the stream is closed whenever it was opened.
	 */
	private static Bitmap getLoacalBitmap(String url) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(url);
			return BitmapFactory.decodeStream(fis);

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (fis != null) fis.close();
			} catch (Exception e) {
			}
		}
	}


}
