/*
 * Plays one live TV channel in a Vitamio VideoView and works through the channel's list of stream
 * addresses ("lines") until one of them prepares. SetRout is the single way to switch lines. It
 * points the player at one address, arms a 20 second fallback on mPlayHandle and rebuilds the row
 * of line buttons. onPrepared cancels that fallback. Both the fallback and errorListener move
 * currentIndex to the next line, modulo the list size, and give up once they wrap back to
 * Global.index. Global.tv_name, tv_key and index are shared state read by the channel list, the
 * collect button and the status overlay. Touching the video toggles an overlay that mFadeOut hides
 * after timeout, buffering events pause and resume playback, and the search panel refills the
 * channel list from DBServices for the chosen category.
 */
package com.garvinix.fishertv.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garvinix.fishertv.adapter.ProgramListAdapter;
import com.garvinix.fishertv.helper.ADControl;
import com.garvinix.fishertv.helper.Global;
import com.garvinix.fishertv.helper.HtmlHelper;
import com.garvinix.fishertv.helper.KeyManager;
import com.garvinix.fishertv.helper.MyApplication;
import com.garvinix.fishertv.model.ProgrameTimeModel;
import com.garvinix.fishertv.model.TVModel;
import com.garvinix.fishertv.service.DBServices;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.R;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

public class VideoBufferMinerActivity extends Activity implements MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener, View.OnClickListener {
    private VideoView mVideoView;
    TextView downloadRateView, loadRateView;
    ProgressBar pb;
    MediaController controller;
    private LinearLayout lytSearch;
    private TextView txt_mediatv_name;
    private Button btn_screen;
    private ImageView btn_voice;
    private EditText etSearch;
    private Uri uri;
    private RelativeLayout lytStatue;
    private RelativeLayout rlplayControl;
    private Button btn_paly;
    private Button btnList;
    private TextView txtOnshow;
    private TextView txtnextshow;
    private TextView txtCurrentTime;
    private Button btnCollect;
    private DBServices service;
    private ListView lvProgram;
    private List<TVModel> tvModelList;
    /**
     * Starts at 2 to match the initial setVideoLayout(2, 0). Because onClick pre-increments before
     * taking mod 3, the first press gives layout 0, then 1, then 2, then 0 again.
     */
    private int screensize = 2;
    /**
     * Stream addresses of the current channel, indexed by currentIndex; SetRout replaces this with
     * the list it is given.
     */
    private List<String> tvsourceList = new ArrayList<String>();
    private TextView txt_currentconnect_rout;
    /**
     * Line now being tried. Global.index holds the line the current cycle started from, and
     * reaching it again means every line has failed.
     */
    private int currentIndex;
    private Button btn_left;
    private Button btn_right;
    private AudioManager mAM;
    private SeekBar mVoiceProgress;
    private boolean isVoiceOn = true;
    /**
     * Message codes for the handlers below. FADE_OUT is shared by two handlers, but removeMessages
     * only clears a handler's own messages, so they do not interfere.
     */
    final int FADE_OUT = 1;
    final int VIDEO_CONTROL = 2;
    private long timeout = 3000;// 毫秒
    private boolean IsShow = true;
    LinearLayout rlroutList;
    /**
     * Index into KeyManager.tv_types that selects the channel category used by the search box and
     * the left and right buttons.
     */
    private int type = 0;

    /**
     * Hides the status overlay and play controls when the FADE_OUT posted by show() arrives;
     * show() clears any earlier one first.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FADE_OUT: {
                    lytStatue.setVisibility(View.GONE);
                    rlplayControl.setVisibility(View.GONE);
                    IsShow = false;
                }
                break;
            }
        }

        ;
    };

    /**
     * Receives the fallback that SetRout posts 20 seconds after loading a line; onPrepared removes
     * it once the stream starts.
     */
    private Handler mPlayHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case VIDEO_CONTROL: {
                    currentIndex++;
                    currentIndex = currentIndex % tvsourceList.size();
                    if (currentIndex == Global.index) {
                        mPlayHandle.removeMessages(VIDEO_CONTROL);
                        // No fade is scheduled on this path, so the give-up text stays visible.
                        // The errorListener path hides it after timeout.
                        txt_currentconnect_rout.setText("抱歉，该节目无法播放,您可以在网络视频搜素直接播放");
                    } else {
                        // Passes Global.index unchanged, so the start of the cycle stays fixed
                        // while lines are tried in turn.
                        SetRout(tvsourceList, Global.index, currentIndex);
                    }
                }
                break;
            }
        }

        ;
    };


    /**
     * Hides the line status text; errorListener schedules it after showing the give-up message.
     */
    private Handler currentconnect_routHandler = new Handler() {
        public void handleMessage(Message msg) {// 重写消息处理函数
            switch (msg.what) {
                case FADE_OUT: {
                    txt_currentconnect_rout.setVisibility(View.GONE);
                }
                break;
            }
        }
    };

    /**
     * Uses the same next-line rule as the fallback, but it is driven by a player error rather than
     * the 20 second wait. Returning true reports the error as handled.
     */
    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int arg1, int arg2) {
            currentIndex++;
            currentIndex = currentIndex % tvsourceList.size();
            if (currentIndex == Global.index) {
                mPlayHandle.removeMessages(VIDEO_CONTROL);
                currentconnect_routHandler.removeMessages(FADE_OUT);
                txt_currentconnect_rout.setText("抱歉，该节目无法播放,您可以在网络视频搜素直接播放");
                // The give-up message is cleared after timeout, 3000 ms.
                currentconnect_routHandler.sendMessageDelayed(currentconnect_routHandler.obtainMessage(FADE_OUT), timeout);
            } else {
                SetRout(tvsourceList, Global.index, currentIndex);
            }
            return true;
        }
    };

    /**
     * index is the line the cycle wraps back to, and i is the line to play now. Any pending
     * fallback and text fade are cancelled first, so a stale message cannot skip the new line or
     * hide its "connecting" text.
     */
    private void SetRout(final List<String> tvsourceList, final int index,
                         final int i) {
        uri = Uri.parse(tvsourceList.get(i));
        mPlayHandle.removeMessages(VIDEO_CONTROL);
        currentconnect_routHandler.removeMessages(FADE_OUT);
        txt_currentconnect_rout.setText("正在连接专线" + (i + 1));
        txt_currentconnect_rout.setVisibility(View.VISIBLE);
        mVideoView.setVideoURI(uri);
        // If onPrepared does not arrive within 20000 ms, mPlayHandle moves on to the next line.
        mPlayHandle.sendMessageDelayed(mPlayHandle.obtainMessage(VIDEO_CONTROL), 20000);
        this.tvsourceList = tvsourceList;
        Global.index = index;
        currentIndex = i;
        // Rebuilds one button per line on every call. Clicking line j calls SetRout(list, j, j),
        // which makes j the new start, so a full cycle is tried from j.
        rlroutList.removeAllViews();
        for (int ii = 0; ii < tvsourceList.size(); ii++) {
            final int selectIndex = ii;
            Button txtRout = new Button(this);
            txtRout.setText("专线" + (ii + 1));
            txtRout.setBackgroundResource(com.dalvivan.jjyya.R.drawable.yugaoroutline_selector);
            // Marks the line being played in red and all the others in white.
            if (i == ii) {
                txtRout.setTextColor(Color.RED);
            } else {
                txtRout.setTextColor(Color.WHITE);
            }
            txtRout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SetRout(tvsourceList, selectIndex, selectIndex);
                }
            });

            rlroutList.addView(txtRout);
        }
    }


    /**
     * Re-queries on every text change, including the setText("") calls in onClick, and replaces
     * the adapter each time. The favourites category reads collected channels, and any other
     * category filters by that category's key list.
     */
    private TextWatcher searchTextviewWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (KeyManager.tv_types[type].equals("我的收藏")) {
                tvModelList = service.GetCollectTVNames(etSearch.getText().toString().trim());
            } else {
                tvModelList = service.GetTVNames(0, KeyManager.GetTVKeyList(type),
                        etSearch.getText().toString().trim(), "");
            }
            System.out.println("count:" + tvModelList.size());
            lvProgram.setAdapter(new ProgramListAdapter(VideoBufferMinerActivity.this,
                    tvModelList));
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // If the Vitamio native libraries are not ready, onCreate returns here and none of the
        // views or listeners below are set up.
        if (!LibsChecker.checkVitamioLibs(this)) {
            return;
        }
        // requestWindowFeature has to run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏
        setContentView(com.dalvivan.jjyya.R.layout.videobuffer);
        int oritentation = this.getResources().getConfiguration().orientation;
        if (oritentation == Configuration.ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//全屏显示时强制为横屏
        }
        AddBaiduAd();
        txt_currentconnect_rout = (TextView) findViewById(com.dalvivan.jjyya.R.id.txt_currentconnect_rout);
        lytStatue = (RelativeLayout) findViewById(com.dalvivan.jjyya.R.id.lytStatue);
        rlplayControl = (RelativeLayout) findViewById(com.dalvivan.jjyya.R.id.rlplayControl);
        rlroutList = (LinearLayout) findViewById(com.dalvivan.jjyya.R.id.rlroutList);
        txtOnshow = (TextView) findViewById(com.dalvivan.jjyya.R.id.txtOnshow);
        txtnextshow = (TextView) findViewById(com.dalvivan.jjyya.R.id.txtnextshow);
        txtCurrentTime = (TextView) findViewById(com.dalvivan.jjyya.R.id.txtCurrentTime);
        txt_mediatv_name = (TextView) findViewById(com.dalvivan.jjyya.R.id.txt_mediatv_name);
        lytSearch = (LinearLayout) findViewById(com.dalvivan.jjyya.R.id.lytSearch);
        lytSearch.setVisibility(View.GONE);
        btn_left = (Button) findViewById(com.dalvivan.jjyya.R.id.btn_left);
        btn_left.setOnClickListener(this);
        btn_right = (Button) findViewById(com.dalvivan.jjyya.R.id.btn_right);
        btn_right.setOnClickListener(this);
        etSearch = (EditText) findViewById(com.dalvivan.jjyya.R.id.etSearch);
        etSearch.setHint(KeyManager.tv_types[type]);
        mAM = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        lvProgram = (ListView) findViewById(com.dalvivan.jjyya.R.id.lvProgram);
        lvProgram.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Global.tv_name = tvModelList.get(i).name;
                Global.tv_key = tvModelList.get(i).chanelKey;
                Global.index = 0;
                currentIndex = Global.index;
                tvsourceList = Global.GetTVAdress(Global.tv_name, service);
                SetRout(tvsourceList, Global.index, currentIndex);
                show();
            }
        });
        // service must exist before GetTVAdress below and before setCollectButton. The item
        // listener above uses it only when clicked, which happens later.
        service = new DBServices(this);
        etSearch.addTextChangedListener(searchTextviewWatcher);
        currentIndex = Global.index;
        tvsourceList = Global.GetTVAdress(Global.tv_name, service);


        mVideoView = (VideoView) findViewById(com.dalvivan.jjyya.R.id.buffer);
        pb = (ProgressBar) findViewById(com.dalvivan.jjyya.R.id.probar);
        mVideoView.setVideoLayout(2, 0);
        downloadRateView = (TextView) findViewById(com.dalvivan.jjyya.R.id.download_rate);
        loadRateView = (TextView) findViewById(com.dalvivan.jjyya.R.id.load_rate);


        controller = new MediaController(this);
        btn_screen = (Button) findViewById(com.dalvivan.jjyya.R.id.btn_screen);
        btn_screen.setOnClickListener(this);
        btn_paly = (Button) findViewById(com.dalvivan.jjyya.R.id.btn_paly);
        btn_paly.setOnClickListener(this);
        mVideoView.setMediaController(controller);
        mVideoView.requestFocus();

        mVideoView.setOnInfoListener(this);

        mVideoView.setOnBufferingUpdateListener(this);

        // A prepared stream ends the search through the lines: the pending fallback is removed and
        // the "connecting" text is hidden.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setPlaybackSpeed(1.0f);
                mPlayHandle.removeMessages(VIDEO_CONTROL);
                txt_currentconnect_rout.setVisibility(View.GONE);
            }
        });
        mVideoView.setOnErrorListener(errorListener);
        // Returning false lets the touch continue to the VideoView's own handling after the
        // overlay is toggled.
        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                show();
                return false;
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                System.out.println("完成了哦:");
            }
        });
        // The first line loads only after the prepared and error listeners are attached, so that
        // load's outcome reaches them.
        SetRout(tvsourceList, Global.index, currentIndex);

        btn_voice = (ImageView) findViewById(com.dalvivan.jjyya.R.id.btn_voice);
        btn_voice.setOnClickListener(this);

        btnList = (Button) findViewById(com.dalvivan.jjyya.R.id.btnList);
        btnList.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                lytSearch.setVisibility(View.VISIBLE);
            }
        });
        btnCollect = (Button) findViewById(com.dalvivan.jjyya.R.id.btnCollect);
        setCollectButton();
        // Toggles the current channel in favourites, then redraws the star from the database
        // state.
        btnCollect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (service.IsTVExistCollect(Global.tv_name)) {
                    service.DeleteCollectTV(Global.tv_name);
                    Toast.makeText(VideoBufferMinerActivity.this, "取消成功", Toast.LENGTH_SHORT).show();
                } else {
                    service.AddCollectTV(Global.tv_name);
                    Toast.makeText(VideoBufferMinerActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                }
                setCollectButton();
            }
        });

        mVoiceProgress = (SeekBar) findViewById(com.dalvivan.jjyya.R.id.mediacontroller_voicebar);
        if (mVoiceProgress != null) {
            if (mVoiceProgress instanceof SeekBar) {
                mVoiceProgress.setOnSeekBarChangeListener(mVoiceListener);
                mVoiceProgress.setThumbOffset(1);
            }

            // The bar's maximum is set to the stream's maximum, so its progress equals the volume
            // index one to one.
            int streamMax = mAM.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            mVoiceProgress.setMax(streamMax);
            int streamVolume = mAM.getStreamVolume(AudioManager.STREAM_MUSIC);
            mVoiceProgress.setProgress(streamVolume);

        }

        // show() toggles the overlay, so its effect here depends on the overlay's visibility in
        // the layout.
        show();
        MyApplication.getInstance().addActivity(this);

    }

    /**
     * Shows the green star when Global.tv_name is collected and the gray one otherwise. setBounds
     * is required because setCompoundDrawables draws with the bounds as given.
     */
    void setCollectButton() {
        if (service.IsTVExistCollect(Global.tv_name)) {
            Drawable drawable = getResources().getDrawable(com.dalvivan.jjyya.R.drawable.star_green);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            btnCollect.setCompoundDrawables(drawable, null, null, null);//设置左图标
        } else {
            Drawable drawable = getResources().getDrawable(com.dalvivan.jjyya.R.drawable.star_gray);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            btnCollect.setCompoundDrawables(drawable, null, null, null);//设置左图标
        }
    }

    /**
     * Hides a visible overlay, or refreshes and shows a hidden one. Each show clears any earlier
     * fade, so the overlay stays up for a full timeout from the latest call. The search panel is
     * always closed.
     */
    private void show() {
        if (lytStatue.getVisibility() == View.VISIBLE) {
            IsShow = false;
            lytStatue.setVisibility(View.GONE);
            rlplayControl.setVisibility(View.GONE);
            mHandler.removeMessages(FADE_OUT);
        } else {
            IsShow = true;
            InitStatue();
            lytStatue.setVisibility(View.VISIBLE);
            rlplayControl.setVisibility(View.VISIBLE);
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT), timeout);
        }
        lytSearch.setVisibility(View.GONE);
    }

    /**
     * Fills the clock, channel name and now-playing and next texts for Global.tv_name. Schedule
     * data is used only when Global.tvProgramMap has an entry for the name and today's date.
     */
    private void InitStatue() {
        txtCurrentTime.setText(HtmlHelper.DateToYYYYMMDDHHMMStr(HtmlHelper.GetCurrentDate()));
        txt_mediatv_name.setText(Global.tv_name);
        // An empty key clears both programme texts, but execution continues to the lookup below.
        if (Global.tv_key.equals("")) {
            txtOnshow.setText("");
            txtnextshow.setText("");
        }
        // Example: if getCurrentWeek returns 2, the tag is "w3".
        final String tag = "w" + (HtmlHelper.getCurrentWeek(HtmlHelper.GetCurrentDate()) + 1);
        // The cache key is the channel name, a hyphen and today's date in the form
        // DateToYYYY_MM_DD produces.
        String key = Global.tv_name + "-" + HtmlHelper.DateToYYYY_MM_DD(HtmlHelper.GetCurrentDate());
        if (Global.tvProgramMap.containsKey(key)) {
            List<ProgrameTimeModel> myprogramList = HtmlHelper.GetProgrameModelList(Global.tv_name, Global.tv_key, HtmlHelper.GetCurrentDate(), tag);
            int currentindex = HtmlHelper.GetOnShowingProgrameIndex(myprogramList);
            // -1 means no programme is on air, which blanks both texts. Otherwise the next
            // programme is the following entry, and nothing is shown when the current one is last
            // in the list.
            if (currentindex == -1)
                txtOnshow.setText("");
            else
                txtOnshow.setText("正在播放:" + myprogramList.get(currentindex).program);
            if (currentindex == -1)
                txtnextshow.setText("");
            else {
                int i = currentindex + 1;
                if (i >= myprogramList.size())
                    txtnextshow.setText("");
                else
                    txtnextshow.setText("即将播放:" + myprogramList.get(i).program);
            }
        } else {
            // Load today's program list in the background
            new Thread(new Runnable() {

                @Override
                public void run() {
                    HtmlHelper.GetProgrameModelList(Global.tv_name, Global.tv_key, HtmlHelper.GetCurrentDate(), tag);
                }
            }).start();
        }
    }

    /**
     * Records that this class, not the user, paused playback for buffering, so BUFFERING_END
     * resumes only in that case.
     */
    private boolean isStart;

    @Override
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
                if (isStart) {
                    isStart = false;
                    mVideoView.start();
                    pb.setVisibility(View.GONE);
                    downloadRateView.setVisibility(View.GONE);

                    loadRateView.setVisibility(View.GONE);
                }
                break;
            case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
                // For this event extra carries the download rate, which is shown in kb/s.
                downloadRateView.setText("" + extra + "kb/s" + "  ");
                break;
        }
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer arg0, int percent) {
        loadRateView.setText(percent + "%");

    }

    private SeekBar.OnSeekBarChangeListener mVoiceListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) {
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
        }

        // Maps the bar's position to a stream volume as progress * streamMax / barMax. With both
        // maxima at 15 and progress 9, that is 9 * 15 / 15 = 9, and integer division truncates
        // other ratios.
        public void onStopTrackingTouch(SeekBar bar) {
            int streamMax = mAM.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int sreamVolume = bar.getProgress() * streamMax / bar.getMax();
            // The icon and the mute flag are switched on only for a non-zero volume; a zero volume
            // leaves both unchanged.
            if (sreamVolume > 0) {
                btn_voice.setBackgroundResource(R.drawable.voice_on);
                isVoiceOn = true;
            }
            mAM.setStreamVolume(AudioManager.STREAM_MUSIC, sreamVolume, 0);
        }

    };

    @Override
    public void onClick(View v) {
        // Used below to wrap the category index in both directions.
        int length = KeyManager.tv_types.length;
        switch (v.getId()) {
            case com.dalvivan.jjyya.R.id.btn_paly:
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                    btn_paly.setText("开始");
                } else {
                    mVideoView.start();
                    btn_paly.setText("暂停");
                }
                break;
            case com.dalvivan.jjyya.R.id.btn_screen:
                // See screensize: the cycle runs 0, 1, 2 and repeats.
                mVideoView.setVideoLayout(++screensize % 3, 0);
                break;
            case com.dalvivan.jjyya.R.id.btn_left:
                // Steps back with wraparound; with 5 categories, type 0 becomes (0 + 5 - 1) % 5 =
                // 4. A step that lands on either of the two named categories moves one more place
                // in the same direction.
                type = (type + length - 1) % length;
                if (KeyManager.tv_types[type].equals("地方频道")
                        || KeyManager.tv_types[type].equals("回放频道")) {
                    type--;
                    type = (type + length) % length;
                }
                etSearch.setHint(KeyManager.tv_types[type]);
                // Clearing the text fires searchTextviewWatcher, so the list refreshes for the new
                // category.
                etSearch.setText("");

                break;
            case com.dalvivan.jjyya.R.id.btn_right:
                type = (type + length + 1) % length;
                if (KeyManager.tv_types[type].equals("地方频道")
                        || KeyManager.tv_types[type].equals("回放频道")) {
                    type++;
                    type = (type + length) % length;
                }
                etSearch.setHint(KeyManager.tv_types[type]);
                etSearch.setText("");
                break;
            case com.dalvivan.jjyya.R.id.btn_voice:
                // Muting sets the stream volume to 0 but leaves the bar's progress unchanged, and
                // unmuting restores the volume from that bar position.
                if (isVoiceOn) {
                    isVoiceOn = false;
                    mAM.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                    btn_voice.setBackgroundResource(R.drawable.voice_off);
                } else {
                    isVoiceOn = true;
                    int streamMax = mAM.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    int sreamVolume = mVoiceProgress.getProgress() * streamMax
                            / mVoiceProgress.getMax();
                    btn_voice.setBackgroundResource(R.drawable.voice_on);
                    mAM.setStreamVolume(AudioManager.STREAM_MUSIC, sreamVolume, 0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Time of the last back press that showed the exit hint; 0 makes the first press always show
     * it.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press shows a hint and is consumed. A second press within 2000 ms stops
        // playback and falls through to the default back handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出播放", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
                return true;
            } else {
                try {
                    System.out.println("退出播放:");
                    mVideoView.stopPlayback();
                } catch (Exception ex) {
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        // The pending 20 second fallback and the fades must not reach the closed player.
        mPlayHandle.removeMessages(VIDEO_CONTROL);
        // Overlay and line-text fades are cleared as well before the player stops.
        mHandler.removeMessages(FADE_OUT);
        currentconnect_routHandler.removeMessages(FADE_OUT);
        try {
            System.out.println("退出播放:");
            mVideoView.stopPlayback();
        } catch (Exception ex) {
        }
        super.onDestroy();
    }


    /**
     * Fills the layout's ad container through ADControl.
     */
    private void AddBaiduAd() {
        LinearLayout baiduad = (LinearLayout) findViewById(com.dalvivan.jjyya.R.id.baiduad);
        ADControl.AddAd(baiduad, this);
    }
}
