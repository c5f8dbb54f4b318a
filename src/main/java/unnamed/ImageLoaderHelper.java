package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import java.io.File;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class ImageLoaderHelper {
    public static void initImageLoader(Context context) {
        // A quarter of the heap, but never below 10 MiB; for example, a 32 MiB heap still gets 10
        // MiB.
        int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 4);
        if (memoryCacheSize <= 10 * 1024 * 1024) {
            memoryCacheSize = 10 * 1024 * 1024; //10MiB
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .handler(new Handler())
                .build();

        // Create global configuration and initialize ImageLoader with this configuration
        ImageLoaderConfiguration config;
        File cacheDir = StorageUtils.getCacheDirectory(context);
        // debug builds additionally write debug logs
        if (AppConfig.DEBUG) {
            config = new ImageLoaderConfiguration.Builder(context)
                    .diskCacheExtraOptions(480, 800, null)
                    .threadPoolSize(5)
                    .threadPriority(Thread.MAX_PRIORITY)
                    .tasksProcessingOrder(QueueProcessingType.FIFO)
                    .memoryCache(new LruMemoryCache(memoryCacheSize))
                    .diskCache(new UnlimitedDiskCache(cacheDir))
                    .imageDownloader(new BaseImageDownloader(context))
                    .imageDecoder(new BaseImageDecoder(true))
                    .defaultDisplayImageOptions(options)
                    .writeDebugLogs()
                    .build();

        } else {
            config = new ImageLoaderConfiguration.Builder(context)
                    .diskCacheExtraOptions(480, 800, null)
                    .threadPoolSize(5)
                    .threadPriority(Thread.MAX_PRIORITY)
                    .tasksProcessingOrder(QueueProcessingType.FIFO)
                    .memoryCache(new LruMemoryCache(memoryCacheSize))
                    .diskCache(new UnlimitedDiskCache(cacheDir))
                    .imageDownloader(new BaseImageDownloader(context))
                    .imageDecoder(new BaseImageDecoder(true))
                    .defaultDisplayImageOptions(options)
                    .build();
        }

        ImageLoader.getInstance().init(config);
    }

    /**
     * Unlike the global defaults, these options skip the memory cache and use only the disk cache.
     */
    public static DisplayImageOptions getDisplayImageOptions() {
        return new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
}
