/*
 * Saves and restores the player's shuffle and repeat modes through SettingsManager. Each mode is
 * stored as its enum ordinal in string form under a fixed key.
 */
package unnamed;

public class PlayerSettings {

    /**
     * Writes the ordinal; for example, the third constant is saved as "2". Reordering or inserting
     * ShuffleMode constants therefore changes what stored values mean.
     */
    public static void SavePlayerShuffleSetting(AppConstants.ShuffleMode shuffleValue) {
        NamedValue settingInfo = new NamedValue();
        settingInfo.key = "audio_shuffle_type";
        settingInfo.name = "audio_shuffle_type";
        settingInfo.value = Integer.toString(shuffleValue.ordinal());
        SettingsManager.saveSettingInfo(settingInfo);
    }

    /**
     * Defaults to Off when nothing is stored, the value is not a number, or the ordinal is outside
     * the enum, since values()[val] then throws.
     */
    public static AppConstants.ShuffleMode getShuffleType() {
        NamedValue settingInfo = SettingsManager.getSettingInfo("audio_shuffle_type");
        if (settingInfo == null) {
            return AppConstants.ShuffleMode.Off;
        }
        try {
            int val = Integer.parseInt(settingInfo.value);
            return AppConstants.ShuffleMode.values()[val];
        } catch (Throwable e) {
            return AppConstants.ShuffleMode.Off;
        }
    }

    public static void SavePlayerRepeatSetting(AppConstants.RepeatMode repeatValue) {
        NamedValue settingInfo = new NamedValue();
        settingInfo.key = "audio_repeat_type";
        settingInfo.name = "audio_repeat_type";
        settingInfo.value = Integer.toString(repeatValue.ordinal());
        SettingsManager.saveSettingInfo(settingInfo);
    }

    /**
     * Same scheme as shuffle, but a missing or unusable value defaults to RepeatAll.
     */
    public static AppConstants.RepeatMode getRepeatType() {
        NamedValue settingInfo = SettingsManager.getSettingInfo("audio_repeat_type");
        if (settingInfo == null) {
            return AppConstants.RepeatMode.RepeatAll;
        }
        try {
            int val = Integer.parseInt(settingInfo.value);
            return AppConstants.RepeatMode.values()[val];
        } catch (Throwable e) {
            return AppConstants.RepeatMode.RepeatAll;
        }
    }
}
