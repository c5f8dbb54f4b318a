package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import java.io.File;

public class ImageLoaderHelper {
    public static void initImageLoader(Context context) {
        // A quarter of the heap, but never below 10 MiB; for example, a 32 MiB heap still gets 10
        // MiB.
        int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 4);
        if (memoryCacheSize <= 10 * 1024 * 1024) {
            memoryCacheSize = 10 * 1024 * 1024; //10MiB
        }
        DisplayOptions options = new DisplayOptions.DisplayOptionsBuilder()
                .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new BitmapImageDisplayer())
                .handler(new Handler())
                .build();

        // Create global configuration and initialize ImageLoader with this configuration
        ImageLoaderConfiguration config;
        File cacheDir = CacheDirUtils.getCacheDirectory(context);
        // debug builds additionally write debug logs
        if (AppConfig.DEBUG) {
            config = new ImageLoaderConfiguration.ImageLoaderConfigurationBuilder(context)
                    .diskCacheExtraOptions(480, 800, null)
                    .threadPoolSize(5)
                    .threadPriority(Thread.MAX_PRIORITY)
                    .tasksProcessingOrder(TaskOrder.FIFO)
                    .memoryCache(new MemoryCache(memoryCacheSize))
                    .diskCache(new DiskCache(cacheDir))
                    .imageDownloader(new ImageDownloader(context))
                    .imageDecoder(new ImageDecoder(true))
                    .defaultDisplayImageOptions(options)
                    .writeDebugLogs()
                    .build();

        } else {
            config = new ImageLoaderConfiguration.ImageLoaderConfigurationBuilder(context)
                    .diskCacheExtraOptions(480, 800, null)
                    .threadPoolSize(5)
                    .threadPriority(Thread.MAX_PRIORITY)
                    .tasksProcessingOrder(TaskOrder.FIFO)
                    .memoryCache(new MemoryCache(memoryCacheSize))
                    .diskCache(new DiskCache(cacheDir))
                    .imageDownloader(new ImageDownloader(context))
                    .imageDecoder(new ImageDecoder(true))
                    .defaultDisplayImageOptions(options)
                    .build();
        }

        ImageLoader.getInstance().init(config);
    }

    /**
     * Unlike the global defaults, these options skip the memory cache and use only the disk cache.
     */
    public static DisplayOptions getDisplayImageOptions() {
        return new DisplayOptions.DisplayOptionsBuilder()
                .resetViewBeforeLoading(false)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
}
