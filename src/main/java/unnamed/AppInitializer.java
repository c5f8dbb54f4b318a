package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import java.io.File;

/**
 * Start-up work run from MyApplication.attachBaseContext, before any other app code: the storage
 * folders, the file store's context and the image loader.
 */
public class AppInitializer {

    /**
     * The app folder is the app's external files folder (its internal one when there is none);
     * the data folders are in its internal storage.
     */
    public static void attach(final Application application) {
        File dataDir = application.getFilesDir();
        File appDir = application.getExternalFilesDir(null);
        if (appDir == null)
            appDir = dataDir;
        AppConstants.FOLDER_APP = appDir.getPath();
        AppConstants.FOLDER_DATA_APP = dataDir.getPath();
        AppConstants.FOLDER_DOWNLOAD = new File(appDir, "Download").getPath();
        AppConstants.FOLDER_DATA_DOWNLOAD = new File(dataDir, "Download").getPath();
        AppConstants.FOLDER_CACHE = application.getCacheDir().getPath();

        FileUtils.setFileManager(application);

        // During attachBaseContext the application is not yet registered as the application
        // context (getApplicationContext() gives null), and the image loader asks for it.
        ImageLoaderHelper.initImageLoader(new ContextWrapper(application) {
            @Override
            public Context getApplicationContext() {
                return application;
            }
        });
    }
}
