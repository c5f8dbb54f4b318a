/*
 * Holds app-wide static state and UI helpers built around the single MainActivity instance. It
 * covers cached settings (version info, signal, video quality) that load lazily from their stores,
 * a per-row popup menu for videos, and dialogs for favorites, offline deletion, playlists, app
 * updates, rating prompts and rotating in-house ads. Each cache is filled on its first get and
 * dropped by resetData, so the next get reloads it. In-house ads run from one shared Timer that
 * calls showHouseAds every second. That method reads rotation settings and past display counts
 * from AdsInfoStore, picks the next eligible ad and posts its dialog to the UI thread, and
 * _isHouseAdsOpening stops a second dialog from opening while one is shown.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.musicvideotube.R;
import com.bravinor.multimedia.MainActivity;
import com.bravinor.multimedia.controller.PlaylistSelectionActivity;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class AppHelper {
    public static PlayingQueue playingInfo;
    /**
     * Set by addToPlaylist just before the playlist picker starts, because the picker intent
     * carries only the playlist type and not the song.
     */
    public static YoutubeVideo selectedSongInfo;
    public static boolean mRefreshPlayingSongList = false;

    private static YoutubeConfig _currentSignal;
    private static String _quality;

    public static VersionInfo mVersionInfo;

    /**
     * Cancels a running house-ad timer before clearing its fields, so the next doShowHouseAds()
     * starts the only one.
     */
    public static void resetData() {
        // Dropping the cached values makes getVersionInfo, getSignal, getQuality and
        // getHouseAdsSettingInfo reload from their stores on their next call.
        playingInfo = null;
        selectedSongInfo = null;
        _currentSignal = null;
        _quality = null;
        mVersionInfo = null;
        mRefreshPlayingSongList = false;

        if (_timer != null) {
            _timer.cancel();
        }
        _timer = null;
        _task = null;

        _houseAdsSettingInfo = null;
        // If this flag stayed true after the timer is cancelled, every later showHouseAds would
        // return early and no ad would ever show again.
        _isHouseAdsOpening = false;

        mNumOfRetryDownloadCode = 0;
    }

    /**
     * Loads version info from VersionParser on the first call and reuses it until resetData. A
     * null result is not cached, so the parser runs again on the next call.
     */
    public static VersionInfo getVersionInfo() {
        if (mVersionInfo == null) {
            mVersionInfo = VersionParser.getVersionInfo();
        }
        return mVersionInfo;
    }

    /**
     * Same lazy pattern as getVersionInfo: SignalLoader is asked only while no signal is held, and
     * setSignal can replace the held one directly.
     */
    public static YoutubeConfig getSignal() {
        if (_currentSignal == null) {
            _currentSignal = SignalLoader.getSignal();
        }
        return _currentSignal;
    }

    public static void setSignal(YoutubeConfig signal) {
        _currentSignal = signal;
    }

    /**
     * Falls back to "360" when no quality_setting is stored. The value is then cached, so later
     * changes to the store are seen only through setQuality or after resetData.
     */
    public static String getQuality() {
        if (_quality == null) {
            NamedValue model = SettingsManager.getSettingInfo("quality_setting");
            _quality = model == null ? "360" : model.value;
        }
        return _quality;
    }

    /**
     * Updates the cache and persists the choice, storing the same string as both name and value
     * under quality_setting, which getQuality reads back.
     */
    public static void setQuality(String qualitySetting) {
        _quality = qualitySetting;
        NamedValue model = new NamedValue();
        model.key = "quality_setting";
        model.name = qualitySetting;
        model.value = qualitySetting;
        SettingsManager.saveSettingInfo(model);
    }

    /**
     * Builds the per-row popup from menu_row_song, then trims it to the list it was opened from.
     * Each known source keeps only its own delete item, retitled, and any other source loses every
     * delete item. For example, a History row keeps delete_history and the add items, while a
     * Favorite row also loses add_to_favorite. The song is read from the row view's tag at click
     * time, so the view must carry a YoutubeVideo tag.
     */
    public static void showActionMenu(final View v, AppConstants.PlaylistSource playlistSource, final MediaEventListener eventListener) {
        PopupMenu popup = new PopupMenu(MainActivity.getInstance(), v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_row_song, popup.getMenu());
        popup.show();
        if (playlistSource == AppConstants.PlaylistSource.Playlist) {
            popup.getMenu().findItem(R.id.menu_item_add_to_playlist).setTitle(R.string.menu_item_add_to_other_playlist);
            popup.getMenu().removeItem(R.id.menu_item_delete_favorite);
            popup.getMenu().removeItem(R.id.menu_item_delete_history);
            popup.getMenu().removeItem(R.id.menu_item_delete_offline);
            popup.getMenu().removeItem(R.id.menu_item_delete_playlist);
        } else if (playlistSource == AppConstants.PlaylistSource.Offline) {
            popup.getMenu().findItem(R.id.menu_item_delete_offline).setTitle(R.string.menu_item_delete_offline);
            popup.getMenu().removeItem(R.id.menu_item_delete_favorite);
            popup.getMenu().removeItem(R.id.menu_item_delete_history);
            popup.getMenu().removeItem(R.id.menu_item_delete_playlist);
        } else if (playlistSource == AppConstants.PlaylistSource.Playlist_Offline) {
            popup.getMenu().findItem(R.id.menu_item_add_to_playlist).setTitle(R.string.menu_item_add_to_other_playlist);
            popup.getMenu().findItem(R.id.menu_item_delete_playlist).setTitle(R.string.menu_item_delete_playlist);
            popup.getMenu().removeItem(R.id.menu_item_delete_favorite);
            popup.getMenu().removeItem(R.id.menu_item_delete_history);
            popup.getMenu().removeItem(R.id.menu_item_delete_offline);
        } else if (playlistSource == AppConstants.PlaylistSource.History) {
            popup.getMenu().findItem(R.id.menu_item_delete_history).setTitle(R.string.menu_item_delete_history);
            popup.getMenu().removeItem(R.id.menu_item_delete_playlist);
            popup.getMenu().removeItem(R.id.menu_item_delete_offline);
            popup.getMenu().removeItem(R.id.menu_item_delete_favorite);
        } else if (playlistSource == AppConstants.PlaylistSource.Favorite) {
            popup.getMenu().removeItem(R.id.menu_item_add_to_favorite);
            popup.getMenu().findItem(R.id.menu_item_delete_favorite).setTitle(R.string.menu_item_delete_favorite);
            popup.getMenu().removeItem(R.id.menu_item_delete_playlist);
            popup.getMenu().removeItem(R.id.menu_item_delete_offline);
            popup.getMenu().removeItem(R.id.menu_item_delete_history);
        } else {
            popup.getMenu().removeItem(R.id.menu_item_delete_favorite);
            popup.getMenu().removeItem(R.id.menu_item_delete_history);
            popup.getMenu().removeItem(R.id.menu_item_delete_offline);
            popup.getMenu().removeItem(R.id.menu_item_delete_playlist);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                YoutubeVideo song = (YoutubeVideo) v.getTag();
                if (item.getItemId() == R.id.menu_item_add_to_playlist) {
                    // Rows of the offline list and of offline playlists go to offline playlists.
                    addToPlaylist(song, playlistSource == AppConstants.PlaylistSource.Offline
                            || playlistSource == AppConstants.PlaylistSource.Playlist_Offline
                            ? AppConstants.PlaylistType.Offline : AppConstants.PlaylistType.Online);
                } else {
                    // Only the offline delete asks for confirmation here. The history, favorite
                    // and playlist deletes just notify eventListener with REMOVE, so with a null
                    // listener they do nothing.
                    if (item.getItemId() == R.id.menu_item_delete_offline) {
                        showDialogDeleteVideo(song);
                    } else if (item.getItemId() == R.id.menu_item_add_to_favorite) {
                        addToFavorite(song);
                    } else if (item.getItemId() == R.id.menu_item_delete_history) {
                        if (eventListener != null) {
                            eventListener.onEvent(song, MediaEventListener.EventType.REMOVE);
                        }
                    } else if (item.getItemId() == R.id.menu_item_delete_favorite) {
                        if (eventListener != null) {
                            eventListener.onEvent(song, MediaEventListener.EventType.REMOVE);
                        }
                    } else if (item.getItemId() == R.id.menu_item_delete_playlist) {
                        if (eventListener != null) {
                            eventListener.onEvent(song, MediaEventListener.EventType.REMOVE);
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Checks FavoriteStore first so a song is not saved twice. Either way, a toast names the song
     * by formatting its title into the chosen message.
     */
    public static void addToFavorite(YoutubeVideo song) {
        if (FavoriteStore.checkFavorite(song)) {
            MiscUtils.showMessageToast(String.format(MiscUtils.getStringResource(R.string.msg_add_video_to_favorites_exists),
                    song.getTitle()));
        } else {
            FavoriteStore.saveSongToFavorite(song);
            MiscUtils.showMessageToast(String.format(MiscUtils.getStringResource(R.string.msg_add_video_to_favorites_success),
                    song.getTitle()));
        }
    }

    /**
     * Asks before deleting an offline video, and refreshes MainActivity's offline list only when
     * OfflineStore reports success. Cancel just closes the dialog.
     */
    public static void showDialogDeleteVideo(final YoutubeVideo videoInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getInstance());
        builder.setTitle(MiscUtils.getStringResource(R.string.video_remove_title));
        builder.setMessage(MiscUtils.getStringResource(R.string.video_remove_content));
        builder.setPositiveButton(MiscUtils.getStringResource(R.string.button_remove), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (OfflineStore.deleteSongOffline(videoInfo)){
                    MainActivity.getInstance().refreshOffline();
                }
            }
        });

        builder.setNegativeButton(MiscUtils.getStringResource(R.string.button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * The song is kept in selectedSongInfo rather than in the intent. The intent carries only the
     * playlist type, as its enum ordinal under PlaylistTypeParam, so the reader must map it back
     * using the same enum order. Request code 1 identifies the result in MainActivity.
     */
    public static void addToPlaylist(YoutubeVideo song, AppConstants.PlaylistType playlistType) {
        AppHelper.selectedSongInfo = song;

        Intent intent = new Intent(MainActivity.getInstance(), PlaylistSelectionActivity.class);
        Bundle b = new Bundle();
        b.putInt("PlaylistTypeParam", playlistType.ordinal());
        intent.putExtras(b);
        MainActivity.getInstance().startActivityForResult(intent, 1);
    }

    /**
     * Shows the update prompt using the title, message and link from getVersionInfo. OK opens
     * AppLink with ACTION_VIEW, and any failure there goes to ErrorReporter instead of crashing.
     */
    public static void showUpdateNewApp() {
        if (!MiscUtils.isValidContext()){
            return;
        }

        AppSettings ai = AdsInfoStore.getRunHouseAdsInfo();
        // Re-saves the last shown ad id, or an empty one when nothing is stored, through the same
        // call showHouseAds makes when it shows an ad.
        AdsInfoStore.saveRunAdsInfo(ai != null ? ai.lastRunAppId : "");

        // The dialog is built inside runOnUiThread, so this method can be called from any thread.
        MainActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getInstance());
                builder.setTitle(getVersionInfo().UpdateAppTitle);
                builder.setMessage(getVersionInfo().UpdateAppMsg);
                builder.setPositiveButton(MiscUtils.getStringResource(R.string.button_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            dialog.cancel();
                            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getVersionInfo().AppLink));
                            MainActivity.getInstance().startActivity(myIntent);
                        } catch (Throwable e) {
                            ErrorReporter.showDebugTrace(e);
                        }
                    }
                });

                builder.setNegativeButton(MiscUtils.getStringResource(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.show();
            }
        });
    }

    /**
     * One timer is shared by the whole app. doShowHouseAds creates it only when none exists, and
     * resetData cancels it.
     */
    private static Timer _timer;
    private static TimerTask _task;

    /**
     * Tries an ad at once, then on the first call starts a timer that retries every 1000 ms after
     * a 1000 ms delay. The checks in showHouseAds decide whether anything appears, so later calls
     * only make the immediate attempt.
     */
    public static void doShowHouseAds() {
        showHouseAds();

        if (_timer == null) {
            _timer = new Timer();
            _task = new TimerTask() {
                @Override
                public void run() {
                    showHouseAds();
                }
            };
            _timer.schedule(_task, 1000, 1000);
        }
    }

    /**
     * Runs on the caller's thread and on the timer thread, so the dialog itself is posted to the
     * UI thread. It shows nothing when the context is invalid, an ad dialog is already open, no
     * ads are configured, the rotation wait has not passed, or no ad is under its display limit.
     * Any exception is reported and swallowed.
     */
    private static void showHouseAds() {
        if (!MiscUtils.isValidContext()){
            return;
        }
        try {
            if (_isHouseAdsOpening) { //already open
                return;
            }

            final AdApp houseAdsItemInfoToShow;
            AdsConfig adsSettingInfo = getHouseAdsSettingInfo();
            if (adsSettingInfo == null || adsSettingInfo.adsAppList.size() == 0) {
                return;
            }

            AppSettings curHouseAdsInfo = AdsInfoStore.getRunHouseAdsInfo();
            // With no run history yet, the else branch shows the first configured ad with no wait.
            if (curHouseAdsInfo != null) {
                int lastPosition = getIndexByAppId(curHouseAdsInfo.lastRunAppId, adsSettingInfo.adsAppList);

                // rotateTime is in minutes: with rotateTime 5, the wait is 5 * 60 * 1000 = 300000
                // ms after lastRunDate.
                if (((new Date()).getTime() - curHouseAdsInfo.lastRunDate) < (adsSettingInfo.rotateTime * 60 * 1000)) {
                    return;
                }

                AdApp adsInfo = null;
                // Walks forward from the ad after the last shown one, wrapping to 0, and stops at
                // the first ad whose stored display count is below its DisplayNumber. For a list
                // of 3 with last index 2, positions 0, 1, 2, 0 are tried. An unknown last id gives
                // -1, so the walk starts at 0.
                for (int i = 0; i <= adsSettingInfo.adsAppList.size(); i++) {
                    lastPosition++;
                    if (lastPosition == adsSettingInfo.adsAppList.size()) {
                        lastPosition = 0;
                    }

                    adsInfo = adsSettingInfo.adsAppList.elementAt(lastPosition);
                    if (getNumberOfDisplay(adsInfo.AppId, curHouseAdsInfo) < Integer.parseInt(adsInfo.DisplayNumber)) {
                        break;
                    }

                    // Cleared so that, if no ad qualifies, the null check after the loop ends this
                    // run.
                    adsInfo = null;
                }

                if (adsInfo != null) {
                    houseAdsItemInfoToShow = adsInfo;
                } else {
                    return;
                }
            } else {
                houseAdsItemInfoToShow = adsSettingInfo.adsAppList.elementAt(0);
            }

            // Set before the dialog is posted, so timer ticks that arrive in the meantime return
            // early. The cancel listener clears it again.
            _isHouseAdsOpening = true;
            AdsInfoStore.saveRunAdsInfo(houseAdsItemInfoToShow.AppId);

            MainActivity.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getInstance());
                    builder.setTitle(houseAdsItemInfoToShow.MessageTitle);
                    builder.setMessage(houseAdsItemInfoToShow.Message);
                    builder.setPositiveButton(houseAdsItemInfoToShow.ShowButtonTitle, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.cancel();
                                // An empty AppURL makes the button only close the dialog.
                                if (!MiscUtils.isNullOrEmpty(houseAdsItemInfoToShow.AppURL)) {
                                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(houseAdsItemInfoToShow.AppURL));
                                    MainActivity.getInstance().startActivity(myIntent);
                                }
                            } catch (Throwable e) {
                                ErrorReporter.showDebugTrace(e);
                            }
                        }
                    });

                    builder.setNegativeButton(MiscUtils.getStringResource(R.string.button_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    // Both buttons call dialog.cancel(), which fires this listener, and backing
                    // out of the dialog cancels it too, so the flag is cleared however the dialog
                    // closes.
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            _isHouseAdsOpening = false;
                        }
                    });
                    builder.show();
                }
            });
        } catch (Throwable e) {
            ErrorReporter.showDebugTrace(e);
        }
    }

    private static AdsConfig _houseAdsSettingInfo;

    /**
     * Loaded from AdsInfoStore once and reused until resetData. A null result is retried on the
     * next call.
     */
    public static AdsConfig getHouseAdsSettingInfo() {
        if (_houseAdsSettingInfo == null) {
            _houseAdsSettingInfo = AdsInfoStore.getHouseAdsSettingInfo();
        }
        return _houseAdsSettingInfo;
    }

    /**
     * Returns the position of the ad with this AppId, or -1 when none matches.
     */
    private static int getIndexByAppId(String appId, Vector<AdApp> appList) {
        for (int i = 0; i < appList.size(); i++) {
            if (appList.elementAt(i).AppId.equals(appId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Display counts are stored as name/value pairs keyed by AppId, with the count as a decimal
     * string. An ad with no entry counts as shown 0 times.
     */
    private static int getNumberOfDisplay(String appId, AppSettings houseAds) {
        for (int i = 0; i < houseAds.appSettingList.size(); i++) {
            if (houseAds.appSettingList.elementAt(i).getName().equals(appId)) {
                return Integer.parseInt(houseAds.appSettingList.elementAt(i).getValue());
            }
        }
        return 0;
    }

    /**
     * Returns the stored use count, or 0 when none is stored or the value fails to parse.
     */
    public static int getNumOfUses() {
        try {
            NamedValue model = SettingsManager.getSettingInfo("num_of_uses_setting");
            if (model != null) {
                return Integer.parseInt(model.value);
            }
        } catch (Throwable e) {
            ErrorReporter.showDebugTrace(e);
        }

        return 0;
    }

    /**
     * Stores the count as a decimal string in both name and value. Failures are reported and
     * ignored.
     */
    public static void saveNumOfUses(int num) {
        try {
            NamedValue model = new NamedValue();
            model.key = "num_of_uses_setting";
            model.name = Integer.toString(num);
            model.value = Integer.toString(num);
            SettingsManager.saveSettingInfo(model);
        } catch (Throwable e) {
            ErrorReporter.showDebugTrace(e);
        }
    }

    /**
     * Counts calls up to 7 and offers the rating dialog on the 4th and 7th when EnableAutoRate is
     * set. For example, a stored count of 3 becomes 4, the dialog is posted and 4 is saved. Once
     * the count reaches 7 it is no longer saved, so every later call sees 8 and returns false. The
     * result is true only when the dialog was posted.
     */
    public static boolean showRateAndReview() {
        if (!MiscUtils.isValidContext()){
            return false;
        }
        try {
            int numOfUses = getNumOfUses() + 1;
            boolean isShow = false;

            if (numOfUses <= 7) {
                if (numOfUses == 4 || numOfUses == 7) {
                    // Re-saves the last ad id, as showUpdateNewApp does, using an empty id when
                    // nothing is stored.
                    AppSettings ai = AdsInfoStore.getRunHouseAdsInfo();
                    if (ai != null) {
                        AdsInfoStore.saveRunAdsInfo(ai.lastRunAppId);
                    } else {
                        AdsInfoStore.saveRunAdsInfo("");
                    }

                    if (getVersionInfo().EnableAutoRate) {
                        MainActivity.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.getInstance());
                                builder.setTitle(MiscUtils.getStringResource(R.string.rate_and_review_title));
                                builder.setMessage(MiscUtils.getStringResource(R.string.rate_and_review_content));
                                builder.setPositiveButton(MiscUtils.getStringResource(R.string.button_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            dialog.cancel();
                                            // The market: scheme needs a store app to handle it.
                                            // If starting it throws, the catch opens the same
                                            // listing on the web.
                                            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + MainActivity.getInstance().getApplicationContext().getPackageName()));
                                            MainActivity.getInstance().startActivity(myIntent);
                                        } catch (Throwable e) {
                                            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + MainActivity.getInstance().getApplicationContext().getPackageName()));
                                            MainActivity.getInstance().startActivity(myIntent);
                                        }
                                    }
                                });

                                builder.setNegativeButton(MiscUtils.getStringResource(R.string.button_cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });

                                builder.show();
                            }
                        });
                        isShow = true;
                    }
                }

                // Saved on every counted call, including the 4th and 7th when EnableAutoRate is
                // off, so those turns are used up without a dialog.
                saveNumOfUses(numOfUses);
            }

            return isShow;
        } catch (Throwable e) {
            ErrorReporter.showDebugTrace(e);
        }

        return false;
    }

    private static boolean _isHouseAdsOpening = false;
    public static int mNumOfRetryDownloadCode = 0;
}
