/*
 * Plays a live program's HLS stream in a full-screen fragment. loadProgram records the starting
 * volume and brightness, reads the ids from the arguments and requests the program detail.
 * loadListener validates the reply and hands the Program to onProgramLoaded, which updates the
 * watch history and passes the stream address to playUrl. playUrl resolves the final address,
 * which may take a POST or a background lookup, and setVideoUri then runs preparePlayer to build a
 * DemoPlayer, attach the surface and start playback. Lifecycle callbacks and audio-capability
 * changes release and re-prepare the player, carrying resumePosition across, while touch gestures
 * adjust brightness and volume and onReconnect re-requests the detail through retryListener.
 */
package com.calnolor.cnlive3.ui.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.CaptioningManager;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.VideoSurfaceView;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.metadata.TxxxMetadata;
import com.google.android.exoplayer.text.CaptionStyleCompat;
import com.google.android.exoplayer.text.SubtitleView;
import com.google.android.exoplayer.util.Util;
import com.calnolor.cnlive3.R;
import com.calnolor.cnlive3.application.VideoChinaApp;
import com.calnolor.cnlive3.dao.GreenDaoHelper;
import com.calnolor.cnlive3.dao.History;
import com.calnolor.cnlive3.dao.HistoryDao;
import com.calnolor.cnlive3.exoplayer.EventLogger;
import com.calnolor.cnlive3.exoplayer.PlayerUtil;
import com.calnolor.cnlive3.exoplayer.player.DemoPlayer;
import com.calnolor.cnlive3.exoplayer.player.HlsRendererBuilder;
import com.calnolor.cnlive3.exoplayer.player.UnsupportedDrmException;
import com.calnolor.cnlive3.model.ErrorMessage;
import com.calnolor.cnlive3.model.MLiveDetail;
import com.calnolor.cnlive3.model.Program;
import com.calnolor.cnlive3.ui.widget.CNPrepareView;
import com.calnolor.cnlive3.ui.widget.CNTouchView;
import com.calnolor.cnlive3.ui.widget.MediaController;
import com.calnolor.cnlive3.util.HttpRequest;
import com.calnolor.cnlive3.util.StringUtils;
import com.calnolor.cnlive3.util.SystemTools;
import com.calnolor.cnlive3.util.volley.RequestItemListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 播放页面
 *
 */
public class SimplePlayerFragment extends BaseFragment implements
		SurfaceHolder.Callback,
		AudioCapabilitiesReceiver.Listener,
		DemoPlayer.Id3MetadataListener,
		DemoPlayer.Listener,
		DemoPlayer.TextListener,
	    CNPrepareView.PrepareViewListener,
	    CNTouchView.VideoTouchListener{
	protected MediaController mediaController;
	/**
	 * Null until a detail reply is converted by one of the listeners, unless it was set before
	 * loadProgram runs, in which case no request is made.
	 */
	protected Program program;
	protected String docId;
	protected String mediaId;
	protected String roomId;
	protected String title;

	private View shutterView;
	private VideoSurfaceView surfaceView;
	private SubtitleView subtitleView;

	/**
	 * Null between releasePlayer and the next preparePlayer, so every use outside preparePlayer
	 * checks for null first.
	 */
	private DemoPlayer player;
	/**
	 * Set when a new player is created or after a playback error, so the next preparePlayer
	 * rebuilds the renderers.
	 */
	private boolean needsPrepare;
	/**
	 * Saved from the player just before it is released and sought to when the next player is
	 * created, so playback resumes where it stopped.
	 */
	private long resumePosition;
	/**
	 * Stays null until setVideoUri runs, and preparePlayer returns early while it is null.
	 */
	private Uri videoUri;

	private EventLogger eventLogger;
	private AudioCapabilitiesReceiver audioCapsReceiver;
	private AudioCapabilities audioCapabilities;

	private AudioManager audioManager;
	private int maxVolume;
	/**
	 * Re-armed whenever a new URI is set or audio capabilities change, and cleared once
	 * setPlayWhenReady(true) has been issued, so playback is requested once per preparation.
	 */
	private boolean playWhenReadyPending = true;
	private boolean paused = false;
	private CNTouchView touchView = null;
	protected CNPrepareView prepareView = null;
	/**
	 * The gesture percentages are kept apart from the raw brightness and volume values, so small
	 * deltas accumulate instead of being lost to rounding.
	 */
	private int brightnessPercent = 0;
	private int volumePercent = 0;
	private int screenBrightness = 0;
	private int currentVolume = 0;
	/**
	 * Incremented on each reconnect and appended to resolvable URLs by SetVideoUrlTask.
	 */
	private int retryCount = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LayoutInflater activityInflater = LayoutInflater.from(getActivity());
		View view = activityInflater.inflate(R.layout.activity_player_full,
				container, false);
		loadProgram();
		bindViews(view);
		return view;
	}

	protected void loadProgram() {
		try {
			final ContentResolver resolver = getActivity()
					.getContentResolver();
			audioManager = (AudioManager) getActivity().getSystemService(
					Context.AUDIO_SERVICE);
			maxVolume = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			currentVolume = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			// Swipes start from the current volume, e.g. 12 of 15 steps gives 80.
			volumePercent = currentVolume * 100 / maxVolume;
			// A system brightness of 204 on the 0 to 255 scale gives 204 / 255 * 100 = 80 percent.
			screenBrightness = Settings.System.getInt(resolver,
					Settings.System.SCREEN_BRIGHTNESS);
			brightnessPercent = (int) (screenBrightness / 255.0f * 100);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}

		// Without an "id" argument the four fields keep their current values, so mediaId may still
		// be null when the request is sent.
		if (getArguments().containsKey("id")) {
			docId = getArguments().getString("id");
			title = getArguments().getString("title");
			mediaId = getArguments().getString("mediaId");
			roomId = getArguments().getString("roomId");
		}

		if (program == null) {
			HttpRequest.requestMLiveDetail(getActivity(), loadListener, mediaId);
		} else {
			onProgramLoaded(program);
		}
	}
	/**
	 * Handles the first detail request. Any failure closes the hosting activity, because there is
	 * nothing to show yet.
	 */
	private RequestItemListener<MLiveDetail> loadListener = new RequestItemListener<MLiveDetail>() {

		@Override
		public void onItem(MLiveDetail detail) {
			if (getActivity() != null) {
				// An error code of "0" is the only success value, and a null detail counts as a
				// failure.
				if (detail == null || !"0".equals(detail.getErrorCode())) {
					Toast.makeText(getActivity(), "加载失败，再踹（try）一下吧。",
							Toast.LENGTH_SHORT).show();
					getActivity().finish();
				} else if (!StringUtils.isEmptyOrNull(detail.getVip_product_id())) {
					Toast.makeText(getActivity(), "暂不支持观看，请下载互动电视客户端。",
							Toast.LENGTH_SHORT).show();
					getActivity().finish();
				} else {
					program = detail.toProgram();
					onProgramLoaded(program);

				}
			}
		}
	};

	/**
	 * Handles the detail request made by onReconnect. Failures only show a toast, so the activity
	 * stays open and the user can retry. On success it plays and sends a probe but skips the
	 * history update and the controller setup that onProgramLoaded performs.
	 */
	private RequestItemListener<MLiveDetail> retryListener = new RequestItemListener<MLiveDetail>() {

		@Override
		public void onItem(MLiveDetail detail) {
			if (getActivity() != null) {
				if (detail == null || !"0".equals(detail.getErrorCode())) {
					Toast.makeText(getActivity(), "加载失败，再踹（try）一下吧。",
							Toast.LENGTH_SHORT).show();
				} else if (!StringUtils.isEmptyOrNull(detail.getVip_product_id())) {
					Toast.makeText(getActivity(), "暂不支持观看，请下载互动电视客户端。",
							Toast.LENGTH_SHORT).show();
				} else {
					program = detail.toProgram();
					playUrl(program.getM3u8());
					HttpRequest.sendPlayProbe(getActivity(), program, "");
				}
			}
		}
	};

	/**
	 * Keeps the history at 25 rows or fewer. If this doc id is already stored, its row is deleted
	 * so the insert puts it back fresh. Otherwise, when 25 or more rows exist, the first row the
	 * unordered limit(1) query returns is removed. With 25 rows and a new doc, one row is deleted
	 * and one inserted, leaving 25.
	 */
	protected void onProgramLoaded(Program program) {
		HistoryDao historyDao = GreenDaoHelper.getInstance(getActivity())
				.getHistoryDao();
		long hasCount = historyDao.queryBuilder().where(
				HistoryDao.Properties.Id.eq(program.getDocID())).count();
		if (hasCount > 0) {
			historyDao.deleteByKey(program.getDocID());
		} else if (historyDao.queryBuilder().count() >= 25) {
			historyDao.deleteByKey(historyDao.queryBuilder().limit(1).list()
					.get(0).getId());
		}
		// add to history
		historyDao.insert(new History(program.getDocID(), program.getMediaId(),
				program.getTitle(), program.getImg(), program.getDesc(),
				program.getType()));
		// Gives the controller the program before playback starts.
		mediaController.setProgram(program);
		playUrl(program.getM3u8());
		// send probe
		HttpRequest.sendPlayProbe(getActivity(), this.program, "");
	}

	private void setVideoUri(String uri) {
		videoUri = Uri.parse(uri);
		playWhenReadyPending = true;
		preparePlayer();
	}

	/**
	 * Chooses how to resolve the address. Addresses on one particular host are POSTed and answer
	 * with JSON holding the real URL. Other http addresses go through SetVideoUrlTask. Non-http
	 * addresses are played directly, and a null URL does nothing.
	 */
	private void playUrl(String url) {
		if (url != null) {
			if (url.startsWith("http")) {
				if (url.contains("media.streamhost.example")) {
					if (getActivity() != null) {
						StringRequest strReq = new StringRequest(
								Request.Method.POST, url, new Response.Listener<String>() {

									@Override
									public void onResponse(String response) {
										try {
											JSONObject objRoot = new JSONObject(
													response);
											// optString returns an empty string when the reply has
											// no "url" field, and that value still goes through
											// SetVideoUrlTask.
											String url = objRoot
													.optString("url");
											new SetVideoUrlTask()
													.execute(url);
										} catch (JSONException e) {
											Log.e("Player Response Error", e.getMessage(), e);
											// Malformed JSON is reported through the same path as
											// a player error, so the reconnect button appears.
											onPlayerError(e);
										}

									}
								}, new Response.ErrorListener() {

									@Override
									public void onErrorResponse(VolleyError error) {
										onPlayerError(error);
									}
								}) {
							@Override
							protected Map<String, String> getParams()
									throws AuthFailureError {
								// Sends form fields that include the device id from
								// TelephonyManager, which needs the phone-state permission at
								// runtime.
								TelephonyManager tm = (TelephonyManager) getActivity()
										.getSystemService(
												Context.TELEPHONY_SERVICE);
								HashMap<String, String> params = new HashMap<String, String>();
								params.put("nodeId", "NODE_ID_START");
								params.put("WD_UUID", tm.getDeviceId());
								params.put("WD_CLIENT_TYPE", "03");
								params.put("WD_UA", "");
								params.put("WD_VERSION", "1.3.1");
								params.put("WD_CHANNEL", "24A0009");
								params.put("WD_RESOLUTION", "480*762");
								return params;
							}
						};
						// The request runs on the application-wide Volley queue, so its callbacks
						// arrive on the main thread.
						VideoChinaApp.getInstance().getRequestQueue()
								.add(strReq);
					}

				} else {
					new SetVideoUrlTask()
							.execute(url);
				}
			} else {
				setVideoUri(url);
			}
		}

	}

	/**
	 * Resolves a URL off the main thread in doInBackground, then sets it on the main thread in
	 * onPostExecute, provided the fragment is still attached.
	 */
	public class SetVideoUrlTask extends AsyncTask<Object, String, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			if (params.length > 0 && params[0] != null) {
				String url = params[0].toString();
				// Only http URLs that contain the substring "ips" are resolved. The retry count is
				// appended first, so with retryCount 2 the URL ends in "&retry=2".
				if (url.startsWith("http") && url.contains("ips")) {
					try {
						url =url.concat("&retry="+retryCount);
						ErrorMessage resp = SystemTools
								.resolveUrl(url);
						// On success the resolver puts the final URL in the message field. On any
						// other code, or on an IOException, the URL with the retry suffix is used
						// as is.
						if (resp.getErrorCode().equals("0")) {
							url = resp.getErrorMessage();
						}
					} catch (IOException e) {
						Log.e("FullPlayerActivity", e.getMessage(), e);
					}
				}

				return url;
			}

			return "";

		}

		@Override
		protected void onPostExecute(Object result) {

			if (getActivity() != null) {
				setVideoUri(result.toString());
			}
		}

	}

	/**
	 * Moves brightness by a percentage delta, clamped to 1 to 100 so the window never goes fully
	 * black. It changes only this window's brightness, not the system setting. For example, 50 +
	 * 10 gives 60 percent, which is 153 of 255, so the window brightness becomes 0.6.
	 */
	@Override
	public final int adjustBrightness(int delta) {
		brightnessPercent += delta;
		brightnessPercent = clampPercent(brightnessPercent, 1);
		final int value = (int) (brightnessPercent / 100.0f * 255);
		if (value != screenBrightness) {
			final Activity activity = getActivity();
			screenBrightness = value;
			WindowManager.LayoutParams params = activity.getWindow()
					.getAttributes();
			params.screenBrightness = Float.valueOf(screenBrightness)
					* (1f / 255f);
			activity.getWindow().setAttributes(params);
		}
		return brightnessPercent;
	}

	@Override
	public final int adjustVolume(int delta) {
		volumePercent += delta;
		volumePercent = clampPercent(volumePercent, 0);
		// The percentage is truncated to a volume step. With 15 steps, 60 percent gives step 9,
		// and the stream volume is set only when the step actually changes.
		int value = (int) (volumePercent / 100.0f * maxVolume);
		if (value != currentVolume) {
			currentVolume = value;
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
		}
		return volumePercent;
	}

	/**
	 * Bounds a percentage to the range min to 100. Brightness uses 1 as the minimum and volume
	 * uses 0.
	 */
	private static int clampPercent(int value, int min) {
		if (value < min) {
			return min;
		} else if (value > 100) {
			return 100;
		}
		return value;
	}

	@Override
	public final void onSingleTap() {
		// A single tap toggles the controller. showController may still refuse to show it while
		// loading.
		if (mediaController.showing) {
			mediaController.hide();
		} else {
			showController();
		}
	}

	@Override
	public void onBackClick() {

	}

	/**
	 * Releases the player, which saves the position, and shows the loading state with a new
	 * message. It then bumps retryCount and fetches the detail again, and retryListener restarts
	 * playback.
	 */
	@Override
	public final void onReconnect() {
		releasePlayer();
		mediaController.hide();
		prepareView.loadingLayout.setVisibility(View.VISIBLE);
		prepareView.loadingProgress.setVisibility(View.VISIBLE);
		prepareView.reconnectButton.setVisibility(View.GONE);
		prepareView.titleLayout.setVisibility(View.GONE);
		prepareView.tagText.setText("缓冲速度，感觉快快哒~");
		retryCount ++;
		HttpRequest.requestMLiveDetail(getActivity(), retryListener, mediaId);
	}

	protected void bindViews(View root) {
		View rootView = root.findViewById(R.id.root);
		touchView = (CNTouchView) root.findViewById(R.id.media_touchview);
		touchView.setListener(this);
		prepareView = (CNPrepareView) root.findViewById(R.id.media_prepare);
		prepareView.setPrepareViewListener(this);

		// Created here but registered only in onResume and unregistered in onPause.
		audioCapsReceiver = new AudioCapabilitiesReceiver(getActivity()
				.getApplicationContext(), this);

		shutterView = root.findViewById(R.id.shutter);
		surfaceView = (VideoSurfaceView) root.findViewById(R.id.surface_view);
		// Surface callbacks let the player attach or detach the surface as it is created and
		// destroyed.
		surfaceView.getHolder().addCallback(this);
		subtitleView = (SubtitleView) root.findViewById(R.id.subtitles);

		mediaController = new MediaController(getActivity(), false);
		mediaController.setAnchorView(rootView);

		PlayerUtil.init();
	}

	/**
	 * Gives a 16:9 height for the shorter screen side, so a 1080-pixel side yields 9 * 1080 / 16 =
	 * 607.
	 */
	public static int getVideoHeight(Context context) {
		return 9 * getMinScreenSize(context) / 16;
	}

	protected static int getMinScreenSize(Context context) {
		return Math.min(
				context.getResources().getDisplayMetrics().widthPixels, context
						.getResources().getDisplayMetrics().heightPixels);
	}

	@Override
	public void onResume() {
		super.onResume();

		Display display = ((WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point displaySize = new Point();
		display.getSize(displaySize);
		// The subtitle size is 5.33 percent of the shorter display side, but never below the
		// minimum dimension. A 1080-pixel side gives about 57.6 px, and on API 19 and later the
		// user's caption font scale is applied on top.
		float subtitleSize = Math.max(
				getResources().getDimension(R.dimen.subtitle_minimum_font_size),
				SUBTITLE_SCALE_RATIO * Math.min(displaySize.x, displaySize.y));
		CaptionStyleCompat captionStyle;
		if (Util.SDK_INT >= 19) {
			captionStyle = CaptionStyleCompat.createFromCaptionStyle(((CaptioningManager) getActivity().getSystemService(
			        Context.CAPTIONING_SERVICE)).getUserStyle());
			subtitleSize *= ((CaptioningManager) getActivity().getSystemService(
			        Context.CAPTIONING_SERVICE)).getFontScale();
		} else {
			captionStyle = CaptionStyleCompat.DEFAULT;
		}
		subtitleView.setStyle(captionStyle);
		subtitleView.setTextSize(subtitleSize);

		// listen for HDMI audio plug changes and report the default capabilities
		// Registering reports the current capabilities on every resume, which in turn releases and
		// re-prepares the player through onAudioCapabilitiesChanged.
		audioCapsReceiver.register();
	}

	@Override
	public void onPause() {
		super.onPause();
		// When not paused the player is released, so onResume rebuilds it. Otherwise only the
		// surface is detached.
		if (!paused) {
			releasePlayer();
		} else {
			player.clearSurface();
		}
		audioCapsReceiver.unregister();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		releasePlayer();
	}

	/**
	 * Recreates the player from scratch with the new capabilities, resuming from the position
	 * saved by releasePlayer.
	 */
	@Override
	public final void onAudioCapabilitiesChanged(
			AudioCapabilities audioCapabilities) {
		this.audioCapabilities = audioCapabilities;
		releasePlayer();
		playWhenReadyPending = true;
		preparePlayer();
	}

	// Internal methods

	private void preparePlayer() {
		if (videoUri == null) {
			return;
		}

		// A new player is wired to this fragment and a fresh EventLogger, sought to
		// resumePosition, and marked as needing preparation.
		if (player == null) {
			HlsRendererBuilder builder;
			String userAgent = PlayerUtil.getUserAgent(getActivity());
			builder = new HlsRendererBuilder(userAgent, videoUri.toString(),
					"doc_id");
			player = new DemoPlayer(builder);
			player.addListener(this);
			player.textListener = this;
			player.id3MetadataListener = this;
			player.exoPlayer.seekTo(resumePosition);
			needsPrepare = true;
			mediaController.setMediaPlayer(player.playerControl);
			mediaController.setEnabled(true);
			eventLogger = new EventLogger();
			eventLogger.sessionStartTimeMs = SystemClock.elapsedRealtime();
			Log.d("EventLogger", "start [0]");
			player.addListener(eventLogger);
			player.infoListener = eventLogger;
			player.internalErrorListener = eventLogger;

		}
		if (needsPrepare) {
			// cancel any pending build and start building the renderers again
			if (player.rendererBuildingState == 3) {
				player.exoPlayer.stop();
			}
			if (player.builderCallback != null) {
				player.builderCallback.canceled = true;
			}
			player.rendererBuildingState = 2;
			player.reportPlayerState();
			// A new callback object is built for each renderer build, so releasePlayer and a later
			// prepare can cancel this one by flag.
			player.builderCallback = player.new InternalRendererBuilderCallback();
			player.rendererBuilder.buildRenderers(player, player.builderCallback);
			needsPrepare = false;

		}
		// The surface is attached after each prepare. If it is not valid yet, surfaceCreated
		// attaches it again and retries maybeStartPlayback.
		player.setSurface(surfaceView.getHolder().getSurface());
		maybeStartPlayback();
	}

	private void maybeStartPlayback() {
		if (playWhenReadyPending
				&& (player.surface.isValid() || player.selectedTracks[0] == -1)) {
			// start once there is a valid surface or the first track is disabled
			player.exoPlayer.setPlayWhenReady(true);
			playWhenReadyPending = false;
		}
	}

	private void releasePlayer() {
		if (player != null) {
			// The position must be read before release, because the player reference is dropped
			// afterwards.
			resumePosition = player.exoPlayer.getCurrentPosition();
			if (player.builderCallback != null) {
				player.builderCallback.canceled = true;
				player.builderCallback = null;
			}
			player.rendererBuildingState = 1;
			player.surface = null;
			player.exoPlayer.release();
			player = null;
			Log.d("EventLogger", "end [" + eventLogger.getSessionTimeString() + "]");
			eventLogger = null;

		}
	}

	// Player.Listener

	@Override
	public final void onPlayerStateChanged(boolean playWhenReady,
			int playbackState) {
		// The controller is also shown at the end of the stream so the user can act on it.
		if (playbackState == ExoPlayer.STATE_ENDED) {
			showController();
		}
		String text = "playWhenReady=" + playWhenReady + ", playbackState=";
		switch (playbackState) {
		case ExoPlayer.STATE_BUFFERING:
			text += "buffering";
			prepareView.hideLoading();
			prepareView.setMSG("正在读取视频 ，请稍等");
			break;
		case ExoPlayer.STATE_ENDED:
			text += "ended";
			prepareView.hideLoading();
			break;
		case ExoPlayer.STATE_IDLE:
			text += "idle";
			break;
		case ExoPlayer.STATE_PREPARING:
			text += "preparing";
			break;
		case ExoPlayer.STATE_READY:
			text += "ready";
			prepareView.hideLoading();
			showController();
			break;
		default:
			text += "unknown";
			break;
		}
		Log.d("SimplePlayer", " 状态 " + text);

	}

	@Override
	public final void onPlayerError(final Exception e) {
		// Ignored once the fragment is detached. DRM failures first get a specific toast: reason 0
		// maps to not supported, 1 to unsupported scheme, and anything else to unknown. Every
		// error then shows the generic toast and the reconnect button, and sets needsPrepare.
		if (getActivity() != null) {
			if (e instanceof UnsupportedDrmException) {
				// Special case DRM failures.
				UnsupportedDrmException unsupportedDrmException = (UnsupportedDrmException) e;
				int errorStringId = unsupportedDrmException.reason == 0 ? R.string.drm_error_not_supported
						: unsupportedDrmException.reason == 1 ? R.string.drm_error_unsupported_scheme
								: R.string.drm_error_unknown;
				Toast toast = Toast.makeText(getActivity()
						.getApplicationContext(), errorStringId,
						Toast.LENGTH_LONG);
				toast.show();
			}
			Toast.makeText(prepareView.getContext(), "无法播放，再踹（try）一下吧。",
					Toast.LENGTH_SHORT).show();
			prepareView.loadingProgress.setVisibility(View.GONE);
			prepareView.reconnectButton.setVisibility(View.VISIBLE);
			needsPrepare = true;
			showController();
		}

	}

	@Override
	public final void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
		// The shutter is hidden once the first video size is known. For 1280x720 with square
		// pixels the ratio is 1280 / 720, about 1.78, and a height of 0 falls back to 1 to avoid
		// dividing by zero.
		shutterView.setVisibility(View.GONE);
	    surfaceView.setVideoWidthHeightRatio(
	        height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Reattaches the new surface and starts playback if it was only waiting for a valid
		// surface.
		if (player != null) {
			player.setSurface(holder.getSurface());
			maybeStartPlayback();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Do nothing.
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The player must stop drawing to a surface that is going away, but it is kept so playback
		// can resume on the next surfaceCreated.
		if (player != null) {
			player.clearSurface();
		}
	}

	/**
	 * Shows the controller for 5000 ms, but only when a player exists and the loading layout is
	 * not visible.
	 */
	protected final void showController() {
		if (player != null) {
			boolean showing = prepareView.loadingLayout.getVisibility() == View.VISIBLE;
			if (!showing) {
		mediaController.show(5000);
		
			}
		}
	}

	// DemoPlayer.TextListener
	private static final float SUBTITLE_SCALE_RATIO = 0.0533f;

	@Override
	public final void onCaptionText(String text) {
		// Empty or null caption text hides the subtitle view while keeping its layout space.
		if (TextUtils.isEmpty(text)) {
			subtitleView.setVisibility(View.INVISIBLE);
		} else {
			subtitleView.setVisibility(View.VISIBLE);
			subtitleView.setText(text);
		}
	}
	// Id3MetadataListener

	@Override
	public final void onMetadata(Map<String, Object> metadata) {
		for (int i = 0; i < metadata.size(); i++) {
			if (metadata.containsKey("TXXX")) {
				// The cast expects the "TXXX" entry to hold a TxxxMetadata, and its description
				// and value are only logged.
				TxxxMetadata txxxMetadata = (TxxxMetadata) metadata.get("TXXX");
				Log.i("FullPlayerActivity", String.format(
						"ID3 TimedMetadata: description=%s, value=%s",
						txxxMetadata.description, txxxMetadata.value));
			}
		}
	}
}
