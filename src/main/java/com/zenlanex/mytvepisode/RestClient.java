package com.zenlanex.mytvepisode;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * Shared Retrofit for Api. The base URL is the public show API unless the system property
 * "mytvepisode.apiBaseUrl" names another one (it must end with a slash, since Api's paths are
 * relative). Callbacks are delivered on the main thread.
 */
public class RestClient {

    private static final String BASE_URL = "https://api.tvmaze.com/";
    private static final String BASE_URL_PROPERTY = "mytvepisode.apiBaseUrl";

    private static Retrofit sRetrofit;
    private static String sBaseUrl;

    /**
     * Builds the Retrofit on first use and again whenever the base URL property has changed since
     * the last build.
     */
    public static synchronized Retrofit get() {
        String baseUrl = System.getProperty(BASE_URL_PROPERTY, BASE_URL);
        if (sRetrofit == null || !baseUrl.equals(sBaseUrl)) {
            sRetrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    // Every mapped model ignores unknown keys, so the default mapper is enough.
                    .addConverterFactory(JacksonConverterFactory.create())
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            new Handler(Looper.getMainLooper()).post(command);
                        }
                    })
                    .build();
            sBaseUrl = baseUrl;
        }
        return sRetrofit;
    }
}
