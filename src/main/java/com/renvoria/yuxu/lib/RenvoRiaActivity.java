package com.renvoria.yuxu.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class RenvoRiaActivity extends Activity {

	private ListView brotherlist;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.renvoria_main);
		brotherlist = (ListView) findViewById(R.id.brotherlist);
		
		final List<TV_UnionModel> tvmodels = new ArrayList<TV_UnionModel>();
		
		tvmodels.add(new TV_UnionModel("手机电视直播",
				"http://bcs.duapp.com/unionapp/sjdszb.apk",
				"联盟一号作品，流畅高清稳定",R.drawable.sjdszb,"sjdszb"));
		
		tvmodels.add(new TV_UnionModel("手机高清电视直播",
				"http://bcs.duapp.com/unionapp/sjgqdszb.apk",
				"联盟二号作品，流畅高清",R.drawable.sjgqdszb,"sjgqdszb"));
		
		tvmodels.add(new TV_UnionModel("高清手机电视直播",
				"http://bcs.duapp.com/unionapp/gqsjdszb.apk",
				"联盟三号作品，稳定高清",R.drawable.gqsjdszb,"gqsjdszb"));
		
		tvmodels.add(new TV_UnionModel("电视直播",
				"http://bcs.duapp.com/unionapp/dszb.apk",
				"联盟四号作品，节目源丰富",R.drawable.dszb,"dszb"));
		
		tvmodels.add(new TV_UnionModel("手机电视电影直播",
				"http://bcs.duapp.com/unionapp/sjdsdyzb.apk",
				"联盟五号作品，流畅稳定",R.drawable.sjdsdyzb,"sjdsdyzb"));
		
		TV_UnionAdapter adapter = new TV_UnionAdapter(tvmodels,this);
		brotherlist.setAdapter(adapter);
		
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
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	// 安装apk,传入文件名
	public void installApkFromLocalPath(String apkname) {
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("file://"+Environment.getExternalStorageDirectory().getAbsolutePath()+ "/ourtv_union/"+apkname),
			"application/vnd.android.package-archive");
			startActivity(intent);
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
