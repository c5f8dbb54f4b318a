/*
 * Finds a streaming address for a video by loading its page in an off-screen WebView, injecting a
 * parser script, and reading what getJSIVideoUrl() returns. The playback path runs
 * loadVideoMp4URL, then showWebView, then taskProcessVideoLinks: it chooses a quality, fills the
 * player view, and then signals success or reports failure and skips. The other path runs
 * setUrlVideoOnline, then getMediaUrlByWebView, then _getUrlVideoOnline, and only stores the
 * address on the view and the video. Both paths share _webView, which cleanWebView destroys before
 * each new load, and mLoadingVideo. When the page answers "inappropriate", the playback path asks
 * the user to confirm their age in a dialog, then starts the load again.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.gson.JsonParser;
import com.musicvideotube.R;
import com.bravinor.multimedia.MainActivity;
import com.bravinor.multimedia.controller.PlayerYoutubeView;

import java.io.IOException;
import java.util.Dictionary;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class YoutubeVideoResolver {
	private static final String TAG = LogUtils.makeLogTag(YoutubeVideoResolver.class);

	PlayerYoutubeView mPlayingVideoView;

	/**
	 * Only ever assigned null in this class.
	 */
	WebView mWebScriptor;
	// set once exit() has been called
	boolean mIsExited = false;

	/* add this flag for check page is finished */
	boolean isPageFinished = false;
	/**
	 * True once the user presses OK in the age dialog; the dismiss listener reads it to tell OK
	 * apart from cancelling.
	 */
	boolean isConfirmAgeShown = false;

	// add this flag for check page media is finished
	boolean isPageMediaFinished = false;

	/* web view showing the age confirmation page */
	WebView _wvConfirmAge;
	/**
	 * The single off-screen loader; cleanWebView destroys and nulls it before each new page, so at
	 * most one exists at a time.
	 */
	WebView _webView;

	/* video whose media url is being resolved */
	YoutubeVideo mLoadingVideo;

	@Override
	protected void finalize() throws Throwable {
		// Only logs, then defers to Object's finalize.
		LogUtils.d(TAG, "finalize PlayerActivity DESTROYED");
		super.finalize();
	}

	public YoutubeVideoResolver(PlayerYoutubeView view) {
		mPlayingVideoView = view;
	}

	public void exit() {
		mIsExited = true;
		mPlayingVideoView = null;
	}

	public void loadVideoMp4URL(YoutubeVideo target) {
		mLoadingVideo = target;
		mPlayingVideoView.showBusyAnimation();

		if (!mPlayingVideoView.isPlaying()
				|| target == AppHelper.playingInfo.currentSongInfo) {
			// On KitKat and later the WebView is created through runOnUiThread; on older versions
			// it is created on the calling thread.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				final String url_yt = String.format(
						AppHelper.getSignal().youtubeUrl, target.getId());
				MainActivity.getInstance().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						showWebView(url_yt);
					}
				});
			}

			else {
				showWebView(String.format(AppHelper.getSignal().youtubeUrl,
						target.getId()));
			}
		}

	}

	private String getJavaScriptCode() {
		// A copy of parse_code.txt in the app folder wins; a missing copy or one shorter than 512
		// characters falls back to the bundled resource, so a truncated file is not injected.
		String strCode = FileUtils.readFileAsString(
				AppConstants.FOLDER_APP, "parse_code.txt");
		if (strCode == null || strCode.length() < 512) {
			strCode = FileUtils.readResourceAsString("parse_code.txt");
		}
		return strCode;
	}

	@SuppressLint("JavascriptInterface")
	private void showWebView(String url_yt) {
		// one WebView at a time: the last one is cleaned and destroyed first
		cleanWebView();
		_webView = new WebView(MainActivity.getInstance());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			_webView.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
			// Assumes the default agent contains a "Chrome/x.y..." token. For
			// "Chrome/60.0.3112.107", substring(7, first '.') gives 60; because 60 >= 55,
			// "60.0.3112.107" in the full agent is replaced with "54.0.2840.85".
			String defaultUserAgent = _webView.getSettings().getUserAgentString();
			String userAgent = defaultUserAgent.substring(defaultUserAgent
					.indexOf("Chrome"));
			String[] userAgentTokens = userAgent.split(" ");
			String version = userAgentTokens[0];
			int versionNum = Integer
					.parseInt(version.substring(7, version.indexOf('.')));
			if (versionNum >= 55) {
				String new_user_agent = defaultUserAgent.replace(
						version.substring(7), "54.0.2840.85");
				_webView.getSettings().setUserAgentString(new_user_agent);
			}

		}

		WebSettings webSettings = _webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		WebJsBridge webJsBridge = new WebJsBridge(MainActivity.getInstance());
		// Page script can reach the bridge as WebAppJSI; its parseJson method has an empty body.
		_webView.addJavascriptInterface(webJsBridge, "WebAppJSI");

		// Reset per load so the injection below runs only for the first onPageFinished of this
		// page, since WebView can report finishing more than once.
		isPageFinished = false;
		_webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				if (MainActivity.getInstance() == null || _webView == null
						|| mIsExited || isPageFinished)
					return;
				isPageFinished = true;
				final String jsCode = getJavaScriptCode();

				// Injects the parser script with evaluateJavascript where it exists, and as a
				// javascript: URL on older versions.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

					_webView.evaluateJavascript(jsCode, null);

				} else {

					_webView.loadUrl("javascript:" + jsCode);

				}
				_webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(
						true);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					_webView.evaluateJavascript("getJSIVideoUrl()",
							new ValueCallback<String>() {
								@Override
								public void onReceiveValue(String s) {
									// The callback value is JSON-encoded, e.g. the string
									// "\"[...]\"" becomes [...] after getAsString. A JSON null
									// makes getAsString throw, which leaves result as "".
									if (s != null) {
										JsonParser parser = new JsonParser();
										String result = "";
										try {
											result = parser.parse(s).getAsString();
										} catch (RuntimeException ex) {
											// not JSON, or not a string, such as null
											if (AppConfig.DEBUG) ex.printStackTrace();
										}
										// "inappropriate" means the page needs age confirmation.
										// The loader is destroyed and cookies are cleared before
										// the dialog is shown. OK opens showConfirmAge. Cancel, or
										// any other dismissal, sends "" on to
										// taskProcessVideoLinks, which reports failure and skips.
										if (result.equals("inappropriate")) {
											cleanWebView();

											try {
												CookieManager.getInstance().removeAllCookie();

											} catch (Throwable e) {
												ErrorReporter.showDebugTrace(e);
											}
											isConfirmAgeShown = false;

											AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getInstance());
											builder.setTitle(MiscUtils.getStringResource(R.string.title_confirm));
											builder.setMessage(MiscUtils.getStringResource(R.string.msg_confirm_age));
											builder.setPositiveButton(MiscUtils.getStringResource(R.string.button_ok), new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													isConfirmAgeShown = true;
													showConfirmAge();
												}

											});
											builder.setNegativeButton(MiscUtils.getStringResource(R.string.button_cancel), new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}

											});
											builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
												@Override
												public void onDismiss(DialogInterface dialogInterface) {

													// Dismissal also follows OK; the flag stops that
													// path from also reporting failure.
													if (!isConfirmAgeShown) {
														taskProcessVideoLinks("");
													}
												}
											});
											builder.show();

										} else
											taskProcessVideoLinks(result);
									}
								}
							});

				} else {

					// Before KitKat the page is only asked to alert the value of getVideoUrl().
					_webView.loadUrl(String.format("javascript:alert(%s);",
							"getVideoUrl()"));
				}

			}

			@Override
			public void onReceivedError(WebView view,
					WebResourceRequest request, WebResourceError error) {
				// a failed image, ad or script of the page is not the page failing
				if (!request.isForMainFrame())
					return;
				cleanWebView();
				if (mPlayingVideoView != null) {
					// The page load failed: the loader is already destroyed, and the player gets
					// the network error.
					mPlayingVideoView.onVideoMp4URLFailed(mLoadingVideo, MiscUtils.getStringResource(R.string.error_network), 10);
				}
				super.onReceivedError(view, request, error);
			}
		});

		_webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		_webView.loadUrl(url_yt);
	}

	/**
	 * Unlike loadVideoMp4URL, this shows no busy animation and ignores whether something is
	 * playing.
	 */
	public void setUrlVideoOnline(YoutubeVideo target, int reCheck) {
		mLoadingVideo = target;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			final String url_yt = String.format(
					AppHelper.getSignal().youtubeUrl, target.getId());
			MainActivity.getInstance().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					getMediaUrlByWebView(url_yt, reCheck);
				}
			});
		} else {
			getMediaUrlByWebView(String.format(
					AppHelper.getSignal().youtubeUrl, target.getId()), reCheck);
		}
	}

	@SuppressLint("JavascriptInterface")
	public void getMediaUrlByWebView(String url_yt, final int reCheck) {
		cleanWebView();
		_webView = new WebView(MainActivity.getInstance());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			_webView.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

			String defaultUserAgent = _webView.getSettings().getUserAgentString();

			String userAgent = defaultUserAgent.substring(defaultUserAgent
					.indexOf("Chrome"));
			String[] userAgentTokens = userAgent.split(" ");
			String version = userAgentTokens[0];
			int versionNum = Integer
					.parseInt(version.substring(7, version.indexOf('.')));
			if (versionNum >= 55) {
				String new_user_agent = defaultUserAgent.replace(
						version.substring(7), "54.0.2840.85");
				_webView.getSettings().setUserAgentString(new_user_agent);
			}

		}

		WebSettings webSettings = _webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		WebJsBridge webJsBridge = new WebJsBridge(MainActivity.getInstance());
		_webView.addJavascriptInterface(webJsBridge, "WebAppJSI");

		isPageMediaFinished = false;
		_webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				if (MainActivity.getInstance() == null || _webView == null
						|| isPageMediaFinished)
					return;
				isPageMediaFinished = true;

				final String jsCode = getJavaScriptCode();

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					_webView.evaluateJavascript(jsCode, null);
				} else {
					_webView.loadUrl("javascript:" + jsCode);
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					_webView.evaluateJavascript("getJSIVideoUrl()",
							new ValueCallback<String>() {
								@Override
								public void onReceiveValue(String s) {
									if (s != null) {
										JsonParser parser = new JsonParser();
										String result = "";
										try {
											result = parser.parse(s)
													.getAsString();
										} catch (RuntimeException ex) {
											// not JSON, or not a string, such as null
											if (AppConfig.DEBUG) ex.printStackTrace();
											LogUtils.d(TAG, "JSON VALUE EXCEPTION");
										}
										if (result.equals("inappropriate")) {

											LogUtils.d(TAG, "JSON VALUE INAPPROPRIATE");

										} else {
											LogUtils.d(TAG, "JSON VALUE NOT NULL", result);
											_getUrlVideoOnline(result, reCheck);

										}
									} else {
										LogUtils.d(TAG, "JSON VALUE  NULL");

									}
								}
							});

				} else {

					_webView.loadUrl(String.format("javascript:alert(%s);",
							"getVideoUrl()"));
				}

			}
		});
		_webView.loadUrl(url_yt);
	}

	private void cleanWebView() {
		// Disables script, detaches the clients, clears the cache, stops and destroys the WebView,
		// then nulls the field; any Throwable is reported and not passed on.
		try {
			if (_webView != null) {

				synchronized (_webView) {
					_webView.getSettings().setJavaScriptEnabled(false);
					_webView.setWebChromeClient(null);
					_webView.setWebViewClient(null);
					_webView.clearCache(true);
					_webView.stopLoading();
					_webView.destroy();
					_webView = null;
				}
			}
		} catch (Throwable e) {
			ErrorReporter.showDebugTrace(e);
		}

	}

	/**
	 * Shows a full-screen dialog whose WebView, taken from the webbrowser layout, loads the
	 * age-confirmation page.
	 */
	public void showConfirmAge() {
		final Dialog dlg = new Dialog(MainActivity.getInstance());
		View webViewFrame = MainActivity.getInstance().getLayoutInflater().inflate
						(R.layout.webbrowser, null);

		_wvConfirmAge = (WebView) webViewFrame.findViewById(R.id.webview);

		/** reset the size of contain dialog **/
		View body = webViewFrame.findViewById(R.id.layout_body);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(MiscUtils.getScreenWidth(), MiscUtils.getScreenHeight());
		body.setLayoutParams(params);
		dlg.setContentView(createDialogContainerWithContent(webViewFrame));
		dlg.show();

		WebSettings webSettings = _wvConfirmAge.getSettings();
		webSettings.setJavaScriptEnabled(true);
		_wvConfirmAge.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Reaching an address that starts with youtubeLinkLogInUrl ends the confirmation.
				// The dialog's WebView is cleared without being destroyed, the dialog closes, and
				// mLoadingVideo is loaded again from the start.
				if (url.indexOf(AppHelper.getSignal().youtubeLinkLogInUrl) == 0) {
					try {
						if (_wvConfirmAge != null) {
							synchronized (_wvConfirmAge) {
								_wvConfirmAge.getSettings().setJavaScriptEnabled(false);
								_wvConfirmAge.setWebChromeClient(null);
								_wvConfirmAge.setWebViewClient(null);
								_wvConfirmAge.clearCache(true);
								_wvConfirmAge.stopLoading();
								_wvConfirmAge = null;
							}
						}
					} catch (Throwable e) {
						ErrorReporter.showDebugTrace(e);
					}

					dlg.dismiss();
					loadVideoMp4URL(mLoadingVideo);
					return true;
				}

				// Every other address opens inside the same dialog; returning true keeps
				// navigation out of other apps.
				view.loadUrl(url);

				return true;
			}
		});

		_wvConfirmAge.getSettings().setJavaScriptCanOpenWindowsAutomatically(
				true);
		_wvConfirmAge
				.loadUrl(AppHelper.getSignal().youtubeLinkConfirmAge);

	}

	public static FrameLayout createDialogContainer() {
		return new FrameLayout(MainActivity.getInstance());
	}

	public static FrameLayout createDialogContainerWithContent(View view) {
		FrameLayout parent = createDialogContainer();
		parent.addView(view);
		return parent;
	}

	public void taskShowMessage(String message) {
		// Messages appear only while something is playing.
		if (mPlayingVideoView.isPlaying())
			Toast.makeText(MainActivity.getInstance(), message,
					Toast.LENGTH_SHORT).show();
	}

	public void taskProcessVideoLinks(String streamsJson) {
		try {

			// Any Throwable, including the declared I/O exceptions, is reported here and not
			// passed to the WebView callback.
			_taskProcessVideoLinks(streamsJson);
		} catch (Throwable ex) {
			ErrorReporter.showDebugTrace(ex);
		}
	}

	/**
	 * Stores the chosen address on the view and the video, with no success or failure callbacks.
	 * This runs only before exit() and while mLoadingVideo is still the current song. An empty or
	 * null result shows a toast and changes nothing.
	 */
	public void _getUrlVideoOnline(String streamsJson, int reCheck) {

		// after exit() there is no view to hand the address to
		if (!mIsExited && AppHelper.playingInfo.currentSongInfo == mLoadingVideo) {

			String mediaUrl;

			if (streamsJson == null || streamsJson.equals("")) {
				MiscUtils.showMessageToast(MiscUtils.getStringResource(R.string.error_video_remove));
			}

			mWebScriptor = null;

			// told once above; no address to parse
			if (streamsJson == null || streamsJson.length() == 0) {
				return;
			}

			try {
				JSONArray streams = new JSONArray(streamsJson);
				Dictionary<String, String> qualityUrlMapping = new Hashtable<>();
				// For
				// [{"quality":"720","url":"a"},{"quality":"360","url":"b"},{"quality":"720","url":"c"}]
				// the map becomes 720→a, 360→b, and a preferred "1080" falls back to "b". With
				// neither quality present, null is stored; a parse failure, or a null preferred
				// quality (which Hashtable.get rejects), stores "".
				int len = streams.length();
				for (int i = 0; i < len; i++) {
					JSONObject stream = (JSONObject) streams.get(i);
					String quality = stream.getString("quality");
					String url = stream.getString("url");
					// The first URL listed for a quality is kept; later duplicates are ignored.
					if (qualityUrlMapping.get(quality) == null)
						qualityUrlMapping.put(quality, url);
				}
				String preferredQuality = AppHelper.getQuality();

				if (qualityUrlMapping.get(preferredQuality) != null) {
					mediaUrl = qualityUrlMapping.get(preferredQuality);
				} else {
					mediaUrl = qualityUrlMapping.get("360");
				}
			} catch (Throwable ex) {
				ErrorReporter.showDebugTrace(ex);
				mediaUrl = "";
			}

			mPlayingVideoView.mMediaUrl = mediaUrl;
			mLoadingVideo.setUrlDownload(mediaUrl);

		}
	}

	/**
	 * Applies the same gating as the offline loader. A null result fails with 0 and an empty one
	 * fails with 10; both skip to the next item. Otherwise the streams go into a quality map,
	 * keeping the first URL per quality.
	 */
	public void _taskProcessVideoLinks(String streamsJson)
			throws IllegalArgumentException, SecurityException,
			IllegalStateException, IOException {
		if (BusyAnimator.getInstance() == null)
			return;

		YoutubeVideo currentPlaying = AppHelper.playingInfo.currentSongInfo;

		if (!mPlayingVideoView.isPlaying()
				|| currentPlaying == mLoadingVideo) {
			if (mIsExited)
				return;

			if (streamsJson == null) {

				mPlayingVideoView.onVideoMp4URLFailed(currentPlaying, MiscUtils.getStringResource(R.string.error_video_remove),
						0);
				mPlayingVideoView.doNext();
			} else {
				mWebScriptor = null;

				if (streamsJson == null || streamsJson.length() == 0) {

					mPlayingVideoView.onVideoMp4URLFailed(currentPlaying,
							MiscUtils.getStringResource(R.string.error_video_remove),
							10);
					mPlayingVideoView.doNext();
				} else {
					// set song url

					YoutubeVideo song = mLoadingVideo;

					/* auto find link */

					try {
						JSONArray streams = new JSONArray(streamsJson);
						Dictionary<String, String> qualityUrlMapping = new Hashtable<String, String>();
						int len = streams.length();
						for (int i = 0; i < len; i++) {
							JSONObject stream = (JSONObject) streams.get(i);
							String quality = stream.getString("quality");
							String url = stream.getString("url");
							if (qualityUrlMapping.get(quality) == null)
								qualityUrlMapping.put(quality, url);
						}
						String preferredQuality = AppHelper.getQuality();
						// Playback uses the preferred quality if it is listed, else 360. The
						// download URL prefers 720 whatever plays. Example: preferred 480 is
						// absent and 720 and 360 are listed, so 360 plays, mIsQualityHD is false,
						// and the 720 URL becomes the download URL.
						String strQuality = "360";
						boolean isHDExist = qualityUrlMapping.get("720") != null;
						String mediaUrl = null;
						String mediaUrlDownload = null;
						if (qualityUrlMapping.get(preferredQuality) != null) {
							mediaUrl = qualityUrlMapping.get(preferredQuality);
							strQuality = preferredQuality;
						} else {
							mediaUrl = qualityUrlMapping.get(strQuality);
						}

						if (isHDExist) {
							mediaUrlDownload = qualityUrlMapping
									.get("720");
						} else {
							mediaUrlDownload = mediaUrl;
						}

						if (mediaUrl != null) {
							mPlayingVideoView.mQuality = strQuality;
							mPlayingVideoView.mIsQualityHD = strQuality.equals("720");
							mPlayingVideoView.mMediaUrl = mediaUrl;
							// The whole quality map and whether 720 exists are stored on the view
							// alongside the chosen stream.
							mPlayingVideoView.mQualityUrlMapping = qualityUrlMapping;
							mPlayingVideoView.mIsHDExisted = isHDExist;
							song.setUrlDownload(mediaUrlDownload);

							if (mPlayingVideoView != null) {
								mPlayingVideoView.onVideoMp4URLSuccess();
							}
						} else {
							// no stream of a quality the player takes
							mPlayingVideoView.onVideoMp4URLFailed(song, MiscUtils.getStringResource(R.string.error_video_remove), 0);
							mPlayingVideoView.doNext();
						}
					} catch (Throwable ex) {
						// Malformed JSON, a non-object entry or a missing "quality" or "url" key
						// lands here and is treated like a missing stream.
						ErrorReporter.showDebugTrace(ex);
						// not a list of streams
						mPlayingVideoView.onVideoMp4URLFailed(song, MiscUtils.getStringResource(R.string.error_video_remove), 0);
						mPlayingVideoView.doNext();
					}

				}
			}
		}
	}

}
