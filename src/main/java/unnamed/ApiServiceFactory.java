package unnamed;

import com.google.gson.Gson;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds Retrofit services that answer with RxJava 1 Observables and read JSON with the given
 * Gson.
 */
public class ApiServiceFactory {

    private static final long CACHE_SIZE = 10 * 1024 * 1024;

    private static OkHttpClient _client = null;
    private static OkHttpClient _cachedClient = null;

    /**
     * With cache set, responses are cached under FOLDER_CACHE. One client of each kind is shared,
     * since two caches must not use the same folder.
     */
    public static <S> S createService(Class<S> serviceClass, String baseUrl, Gson gson, boolean cache) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(getClient(cache))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        return retrofit.create(serviceClass);
    }

    private static synchronized OkHttpClient getClient(boolean cache) {
        if (cache) {
            if (_cachedClient == null) {
                _cachedClient = new OkHttpClient.Builder()
                        .cache(new Cache(new File(AppConstants.FOLDER_CACHE, "http"), CACHE_SIZE))
                        .build();
            }
            return _cachedClient;
        }
        if (_client == null) {
            _client = new OkHttpClient();
        }
        return _client;
    }
}
