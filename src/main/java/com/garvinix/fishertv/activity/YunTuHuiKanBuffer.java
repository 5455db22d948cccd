/*
 * Replays a past stretch of a TV channel, named by the "key" extra, in a fullscreen Vitamio video
 * view. The stretch runs from playdate to an end taken from HtmlHelper.HourAdd(playdate, 2) and
 * capped at the current date. setvideo asks HuiKanHelper for a stream URL on a background thread
 * and loads it on the UI thread; it runs at start, on completion and on each user move of the seek
 * bar, which shifts playdate from originPlayDate. A one-second timer posts to a handler that moves
 * the seek bar and the time label unless isDraging is set. Touching the video toggles a status
 * overlay that hides itself after three seconds.
 */
package com.garvinix.fishertv.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvivan.jjyya.R;
import com.garvinix.fishertv.helper.ADControl;
import com.garvinix.fishertv.helper.HtmlHelper;
import com.garvinix.fishertv.helper.HuiKanHelper;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class YunTuHuiKanBuffer extends Activity implements MediaPlayer.OnInfoListener,MediaPlayer.OnBufferingUpdateListener,View.OnClickListener {

	
	private VideoView mVideoView;
	private SeekBar mSeekBar;
	long currentposition;
    private MediaController controller;
	ProgressBar pb;

	TextView downloadRateView, loadRateView;//下载速度、缓冲百分比
	private boolean isStart;


 private Uri uri;
 private String path = "";
 int index = 0;

/**
 * 观看节目所用参数
 */
private Date originPlayDate;
private Date playdate;// 传入的播放时间
private Date endDate;
private String tv_key;
private int totalSeconds=0;//总秒数
private TextView txtCurrentTime, txtTotaltime;//左右的时间显示
private Button btn_paly;
private Button btn_screen;
/*
 * 状态设置
 */
private RelativeLayout lytStatue;

private Timer timer;

@Override
public void onCreate(Bundle icicle) {
	super.onCreate(icicle);
	
	if (!LibsChecker.checkVitamioLibs(this))
		return;
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置全屏	
		
		setContentView(R.layout.localvideobuffer);
		AddBaiduAd();
		lytStatue=(RelativeLayout) findViewById(R.id.lytStatue);
		txtCurrentTime=(TextView)findViewById(R.id.txtCurrentTime);
		txtTotaltime=(TextView)findViewById(R.id.txtTotaltime);
		mVideoView = (VideoView) findViewById(R.id.buffer);
	    pb = (ProgressBar) findViewById(R.id.probar);
		mVideoView.setVideoLayout(2, 0);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)      
         {    
                   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);    
         }
	    downloadRateView = (TextView) findViewById(R.id.download_rate);
	    loadRateView = (TextView) findViewById(R.id.load_rate);	  
	    // Both extras are read unchecked; "playdate" must be a java.util.Date stored in the
	    // Bundle.
	    tv_key=this.getIntent().getExtras().getString("key");
	    playdate=(java.util.Date)this.getIntent().getExtras().get("playdate");//传入的播放时间
	    // originPlayDate stays fixed as the zero point of the seek bar, while playdate moves with
	    // every seek.
	    this.originPlayDate=playdate;
	    this.endDate = HtmlHelper.HourAdd(playdate,2);
	    // An end lying in the future is replaced by the current date, so the window never reaches
	    // past now.
	    if(endDate.getTime()>System.currentTimeMillis())
	    {
	    	this.endDate=HtmlHelper.GetCurrentDate();
	    }
	    
	    // The cast applies to the millisecond difference before dividing: a 7,200,000 ms window
	    // gives 7200, which becomes the seek bar maximum.
	    this.totalSeconds=(int)(endDate.getTime()-playdate.getTime())/1000;
	    
	    txtTotaltime.setText(HtmlHelper.DateToHHmmss(endDate));
		 controller =new MediaController(this);
	        mVideoView.setMediaController(controller);
        
        
      mVideoView.requestFocus();
		mVideoView.setOnInfoListener(this);
		mVideoView.setOnBufferingUpdateListener(this);
		 // When a stream ends, a fresh URL is requested for the current playdate and endDate.
		 mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {			
			@Override
			public void onCompletion(MediaPlayer mp) {
				setvideo();
			}
		});
		 mVideoView.setOnTouchListener(new View.OnTouchListener() 
	     {
	      @Override
	      public boolean onTouch(View v, MotionEvent event) 
	      {
	       show();
	       // Returning false leaves the touch unconsumed, so the video view's own touch handling
	       // still runs after the overlay toggles.
	       return false;
	      }
	     });
		 
		 // Every playback error shows a toast asking the user to change the replay time, and
		 // returning true reports the error as handled.
		 mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			 public boolean onError(MediaPlayer mp, int what, int extra) {
			    Toast.makeText(YunTuHuiKanBuffer.this, "当前节目无法回放该时段电视,请调整回放时间!", Toast.LENGTH_LONG).show();
			  return true;
			 }
			});
		 
		 mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			      @Override
			      public void onPrepared(MediaPlayer mediaPlayer) {
			        mediaPlayer.setPlaybackSpeed(1.0f);
			        // Clearing isDraging here lets the timer resume progress updates once the new
			        // stream is prepared.
			        isDraging =false;
			       }
		  });
			
	       mSeekBar = (SeekBar)findViewById(R.id.mediacontroller_voicebar);
	       mSeekBar.setMax(this.totalSeconds);//设置进度条最大
	       mSeekBar.setOnSeekBarChangeListener(mSeekListener);
	       
	       
	       btn_screen=(Button)findViewById(R.id.btn_screen);
	       btn_screen.setOnClickListener(this);
	       
	       btn_paly=(Button)findViewById(R.id.btn_paly);
	       btn_paly.setOnClickListener(this);
	       
	       setvideo();
	       
	       
	     //设置计时器
	     timer=new Timer(true);
		 // Timer(true) runs the task on a daemon thread, first after 1000 ms and then every 1000
		 // ms.
		 timer.schedule(task, 1000, 1000);//1s计划      
	}
/**
 * Hours appear only when positive, and minutes and seconds are zero-padded: 3725 gives "1:02:05"
 * and 65 gives "01:05".
 */
String GetTimeStr(int Totalseconds)
{
    String ret="";	
	int hour	=Totalseconds/3600;
	int minute	=(Totalseconds%3600)/60	;
	int second	=(Totalseconds%3600)%60	;	
	if(hour>0) ret+= hour+":";
	if(minute<10)ret+="0";
	ret+=minute+":";
	if(second<10)ret+="0";
	ret+=second;	
	return ret;	
}



/**
 * Buffering end restarts playback only when buffering start paused it, so a video the user paused
 * is not resumed by a buffering end.
 */
public boolean onInfo(MediaPlayer mp, int what, int extra) {
	switch (what) {
	case MediaPlayer.MEDIA_INFO_BUFFERING_START:
		if (mVideoView.isPlaying()) {
			mVideoView.pause();
			isStart = true;
			pb.setVisibility(View.VISIBLE);
			downloadRateView.setVisibility(View.VISIBLE);
			loadRateView.setVisibility(View.VISIBLE);
		}
		break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			if(isStart){
				isStart = false;
				mVideoView.start();
				pb.setVisibility(View.GONE);
				downloadRateView.setVisibility(View.GONE);
				loadRateView.setVisibility(View.GONE);
			}
			
			break;
		case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
			downloadRateView.setText(extra + "kb/s" + "  ");
			break;
		}
		return true;
	}

	
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		loadRateView.setText(percent + "%");

	}
	
	
	
	

	
	protected void onResume() {
		super.onResume();
		
	}
	
	protected void onRestart() {
		super.onRestart();		
		mVideoView.start();
		
	}
	protected void onStop() {
		super.onStop();		
		
	}
	
	protected void onPause() {
		// The position is saved before pausing; onRestart calls start without seeking to it.
		currentposition=mVideoView.getCurrentPosition();
		mVideoView.pause();
		super.onPause();
	}
	
	//捕捉back按键返回键
	private long exitTime = 0;	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean istrue = true;		
		if ((keyCode == KeyEvent.KEYCODE_BACK)&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// Back exits only when pressed twice within 2000 ms; the first press just shows a
			// toast and records exitTime.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {	
				istrue =super.onKeyDown(keyCode, event);
				
			}
		}
		else{
			istrue =super.onKeyDown(keyCode, event);
		}
		return istrue;
	}
	
	protected void onDestroy(){	
		// The empty catch also covers mVideoView and timer being null when onCreate returned early
		// after the library check.
		try{
			System.out.println("退出播放:");
			mVideoView.stopPlayback();
			timer.cancel();
			
			
		}
		catch(Exception ex){}
		
		super.onDestroy();
	}
	//加百度广告
	private void AddBaiduAd(){
		LinearLayout baiduad= (LinearLayout)findViewById(R.id.baiduad);		
		ADControl.AddAd(baiduad,this);
		
	}	
	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {  

	    public void onStartTrackingTouch(SeekBar bar) {
	        // While the thumb is held, isDraging stops the timer from pushing progress into the
	        // bar.
	        isDraging=true;
	    }

	    public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
	            // Only user moves reload the stream: progress 600 sets playdate 600 s after
	            // originPlayDate and fetches a new URL, and each value passed during a drag
	            // triggers its own fetch.
	            if(fromuser){
	            	System.out.println("进度"+ progress);
					 playdate=HtmlHelper.SecondsAdd(originPlayDate, progress);
	            	 setvideo();
	            	
	            }        
	    }

	    public void onStopTrackingTouch(SeekBar bar) {
	        isDraging=false;
	    }
	}; 
	 void setvideo()
	 {
		 // GetUrl runs off the main thread and reads playdate and endDate when the thread runs;
		 // only setVideoPath is posted back to the UI thread.
		 new Thread(new Runnable() {
				public void run() {
					String yuntuurl=HuiKanHelper.GetUrl(tv_key, playdate,endDate);
					System.out.println("回看云图url:"+ yuntuurl);
					
					System.out.println("回看地址1:" + yuntuurl);

					runOnUiThread(new Runnable() {  
			            public void run() {     				            		
						mVideoView.setVideoPath(yuntuurl);
			            }  
			        });				
				}
			}).start();		
					
}
	
	 
	  private boolean IsShow=true;
	  
	  private void show()
	  {
		  // Hiding cancels a pending FADE_OUT, while showing restarts it, so each show gets a full
		  // 3000 ms timeout before the overlay hides.
		  if(lytStatue.getVisibility()==View.VISIBLE)
		  {
			  IsShow=false;
			  lytStatue.setVisibility(View.GONE);
			  mHandler.removeMessages(FADE_OUT);
		  }else
		  {
			  IsShow=true;
			  lytStatue.setVisibility(View.VISIBLE);
			  mHandler.removeMessages(FADE_OUT);
			  mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT), timeout);
		  }
	  }
	  
	  private long timeout=3000;
	  final int FADE_OUT= 1;  
	  // 隐藏状态栏
	  private Handler mHandler = new Handler() {
	         public void handleMessage(Message msg) {
	              switch (msg.what) {
	              case FADE_OUT:
	              {
	                    lytStatue.setVisibility(View.GONE);
	                    IsShow=false;
	                    break;
	              }
	              default:
	                    break; 
	              }
	         }
	       };  
	  
			
	
			
	TimerTask task = new TimerTask() {
		public void run() {			 
			Message message = new Message();
			message.what = 1;
			// The task runs on the timer thread and only sends message 1, leaving view updates to
			// handler on the main thread; no message is sent while isDraging is true.
			if(isDraging==false)
			{
				handler.sendMessage(message);
			}
		 
		}
	};
	 

	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:	
				
				// Progress is the seconds already skipped from originPlayDate plus the player
				// position: playdate 600 s after origin and a position of 45,000 ms give 645, and
				// the label shows playdate plus 45 s.
				int currentSecond=(int)(mVideoView.getCurrentPosition()/1000);
				int hasplayseconds=(int)(playdate.getTime()-originPlayDate.getTime())/1000;
			mSeekBar.setProgress(hasplayseconds + currentSecond);
			txtCurrentTime.setText(HtmlHelper.DateToHHmmss(HtmlHelper.SecondsAdd(playdate, currentSecond)));
				break;
			}
			super.handleMessage(msg);
		}
	};


	
	protected boolean isDraging;
		
		public void onClick(View v) {
			
			switch (v.getId()) {			 		
			case R.id.btn_paly:
				    if(mVideoView.isPlaying())
					{
				    	mVideoView.pause();
				    	btn_paly.setBackgroundResource(R.drawable.mediacontroller_pause_button);
					}else
					{
						mVideoView.start();
						btn_paly.setBackgroundResource(R.drawable.mediacontroller_play_button);
					}
				break;
			case R.id.btn_screen:
				// screensize cycles 2, 0, 1, 2, starting from the same layout value that onCreate
				// passes.
				screensize++;
				screensize=screensize%3;
				mVideoView.setVideoLayout(screensize, 0);
				break;			
			default:
				
				break;
			}		
				

		}
		private int screensize=2;		
	

}
