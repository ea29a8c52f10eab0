/*
 * Plays a video from the "videoUrl" extra. If Configs.VIDEO_FILE_PATH already holds a file named
 * after the URL's last path segment, that copy is used; otherwise the video is first downloaded
 * there with NoHttp. Both paths attach a hidden MediaController, start the VideoView and hide the
 * progress bar once the player is prepared. A tap on the root layout, the back key or a failed
 * download closes the screen, the first two without a transition animation.
 */
package com.oblania.lzEducationApp.activity;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.bean.Configs;
import com.oblania.lzEducationApp.util.CallServer;
import com.oblania.lzEducationApp.util.SysPrintUtil;
import com.oblania.lzEducationApp.util.ToastUtil;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadRequest;

/**视频播放
 * 
 */
public class VideoPlayActivity extends BaseActivity{

	/**
	 * Remote address of the video, read from the intent in initView.
	 */
	private String videoUrl = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_play_activity);
		
		initView();
	}
	
	private void initView(){
		if (getIntent() != null) {
			videoUrl = getIntent().getStringExtra("videoUrl");
		}
		final RelativeLayout rela = (RelativeLayout) findViewById(R.id.rela);
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress); 
		
		final VideoView videoView = (VideoView) findViewById(R.id.video_paly_view_video);
		
		//本地已有缓存则直接播放，否则先下载再播放
		String videoName = videoUrl.substring(videoUrl.lastIndexOf("/") + 1, videoUrl.length());
		// The file name is everything after the last '/'. For ".../media/intro.mp4" it is
		// "intro.mp4", so URLs ending in the same name share one cached file.
		if (fileIsExists(Configs.VIDEO_FILE_PATH + videoName)) {
			MediaController controll = new MediaController(context);
			videoView.setVideoPath(Configs.VIDEO_FILE_PATH + videoName);
			SysPrintUtil.pt("打印的播放地址为", Configs.VIDEO_FILE_PATH + videoName);
			videoView.setMediaController(controll);
			controll.setMediaPlayer(videoView);
			// The controller is linked both ways with the view but kept invisible, so no playback
			// controls appear.
			controll.setVisibility(View.INVISIBLE);
			videoView.requestFocus();
			videoView.start();
			// The progress bar is hidden only when the player reports that it is prepared.
			videoView.setOnPreparedListener(new OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					progressBar.setVisibility(View.GONE);
				}
			});
			
			videoView.setOnErrorListener(new OnErrorListener() {
				
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Returning false leaves the error to VideoView's default handling.
					return false;
				}
			});
		} else {
			// Saves into the same folder and under the same name that the cache check looks for,
			// so the next open of this URL plays the local file.
			DownloadRequest downloadRequest = NoHttp.createDownloadRequest(videoUrl, RequestMethod.GET, Configs.VIDEO_FILE_PATH, videoName, false, false);
			// Tags the request with the activity so that downloads can be cancelled by that sign.
			downloadRequest.setCancelSign(context);
			
			// 1 is the what value handed back to each listener callback.
			CallServer.getDownloadInstance().add(1, downloadRequest, new DownloadListener() {
				
				@Override
				public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
					
				}
				
				@Override
				public void onProgress(int what, int progress, long fileCount, long speed) {
				}
				
				@Override
				public void onFinish(int what, String filePath) {
					MediaController controll = new MediaController(context);
					// Plays from the path the download reports rather than rebuilding it from
					// videoName.
					videoView.setVideoPath(filePath);
					videoView.setMediaController(controll);
					controll.setMediaPlayer(videoView);
					controll.setVisibility(View.INVISIBLE);
					videoView.requestFocus();
					videoView.start();
					videoView.setOnPreparedListener(new OnPreparedListener() {
						
						@Override
						public void onPrepared(MediaPlayer mp) {
							progressBar.setVisibility(View.GONE);
						}
					});
					
					videoView.setOnErrorListener(new OnErrorListener() {
						
						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							return false;
						}
					});
				}
				
				@Override
				public void onDownloadError(int what, Exception exception) {
					// A failed download shows a load-failure toast and closes the screen.
					ToastUtil.showToast(context, getResources().getString(R.string.load_fail), Toast.LENGTH_SHORT);
					finish();
				}
				
				@Override
				public void onCancel(int what) {
				}
			});
		}
		
		rela.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				// Passing 0 for both animations closes the screen without a transition.
				overridePendingTransition(0, 0);
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is consumed here so it closes the screen the same way as a tap on the layout; other
		// keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, 0);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
