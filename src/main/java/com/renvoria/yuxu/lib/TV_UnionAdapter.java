package com.renvoria.yuxu.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class TV_UnionAdapter extends BaseAdapter {

	private List<TV_UnionModel> tvmodels;
	private Activity mContext;
	public TV_UnionAdapter(List<TV_UnionModel> tvmodels,Activity context) {
		super();
		mContext = context;
		this.tvmodels = tvmodels;
	}


	@Override
	public int getCount() {
	    return tvmodels.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final TV_UnionModel tvmodel = tvmodels.get(position);
	    final ViewHolder viewHolder;
	
	    if (convertView == null)
	    {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_renvoria, null);
			
			viewHolder = new ViewHolder();
			viewHolder.tv_ico = (ImageView) convertView.findViewById(R.id.tv_ico);
			viewHolder.txtname = (TextView) convertView.findViewById(R.id.txtname);
			viewHolder.txtDescription = (TextView) convertView.findViewById(R.id.txtDescription);
			viewHolder.btndownload = (Button) convertView.findViewById(R.id.btndownload);
			convertView.setTag(viewHolder);
			
	    }
	    else
	    {
	        viewHolder = (ViewHolder) convertView.getTag();
	    }
	    
	    viewHolder.tv_ico.setImageResource(tvmodel.iconresource);
	    viewHolder.txtname.setText(tvmodel.tvname);
	    viewHolder.txtDescription.setText(tvmodel.tv_description);
	    viewHolder.btndownload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if ("下载中".equals(viewHolder.btndownload.getText().toString())) return;
				markDir(Environment.getExternalStorageDirectory().getAbsolutePath()+"/ourtv_union");
				final String apkName = tvmodel.apkName + ".apk";
				viewHolder.btndownload.setText("下载中");
				notifyDataSetChanged();
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							downloadApktoappDir(tvmodel.url, apkName);
							mContext.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									installApkFromLocalPath(apkName);
									viewHolder.btndownload.setText("下载完成");		
									notifyDataSetChanged();
								}
							});
						} catch (Exception e) {
							mContext.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									viewHolder.btndownload.setText("下载异常");	
									notifyDataSetChanged();
								}
							});
						}
						
					}
				}).start();
			}
		});
	    return convertView; 
	}
	
	public class ViewHolder 
	{
	  public ImageView tv_ico;
	  public TextView txtname;
	  public TextView txtDescription;
	  public Button btndownload;
	}
	void markDir(String appDir){
		boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
	    if(sdCardExist)
	    { 
			File dirfile = new File(appDir);
			System.out.println("存储路径："+appDir);
			if (!dirfile.exists()) {
				dirfile.mkdir();
			}
		}
	}
	
	// 安装apk,传入文件名
		public void installApkFromLocalPath(String apkname) {
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse("file://"+Environment.getExternalStorageDirectory().getAbsolutePath()+ "/ourtv_union/"+apkname), "application/vnd.android.package-archive");
				mContext.startActivity(intent);
		}
		
		public void downloadApktoappDir(String path,String apkname) throws Exception{
			FileOutputStream fos = null; 
	      	BufferedInputStream bis = null;
	        InputStream is = null;
	        try {
	        	 URL url = new URL(path); 
	             HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	             conn.setConnectTimeout(5000);
	             conn.getContentLength();
	             
	             is = conn.getInputStream();
	             File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ourtv_union/"+ apkname);
	             fos = new FileOutputStream(f);
	             bis = new BufferedInputStream(is);
	             byte[] buffer = new byte[1024];
	             int len;
	             while ((len = bis.read(buffer)) != -1) { 
	             	fos.write(buffer, 0, len);
	             }
			} catch (Exception e) {
				throw e;
			}finally{
				try {
					if (fos != null) fos.close();
					if (bis != null) bis.close();
					if (is != null) is.close();
				} catch (Exception e2) {
					throw e2;
				}
			}
			
		}
}
