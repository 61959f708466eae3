package net.evberen.app.reggiotv.http;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services of the backend. Callbacks are delivered on the main thread, since
 * the screens touch their views in them.
 */
public class ApiServiceBuilder {

    /**
     * The backend's address.
     */
    public static String baseUrl = "http://localhost:8089/api/";

    public <S> S create(Class<S> serviceClass) {
        Handler mainHandler = new Handler(Looper.getMainLooper());

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build();

        return retrofit.create(serviceClass);
    }
}
