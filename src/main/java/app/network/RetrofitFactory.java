package app.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixmera.android.digikalatheme.R;

import app.ui.ClassExclusionStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.orm.SugarRecord;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.concurrent.TimeUnit;

/**
 * Factory class to create Retrofit instances with all necessary configurations.
 */
public class RetrofitFactory {

    /**
     * Creates a Retrofit instance configured with a custom OkHttpClient and Gson converter.
     * @param context The application context used for resources.
     * @return A configured Retrofit instance.
     */
    public static Retrofit createRetrofit(Context context) {
        // Sets a JVM-wide system property, affecting every connection in the process, not just
        // this client.
        System.setProperty("http.keepAlive", "false");

        // The api_url resource must end with a slash, since the path is appended directly.
        String baseUrl = context.getResources().getString(R.string.api_url) + "wp-json/v1/appino/";

        // client timeouts
        OkHttpClient.Builder httpClient = new OkHttpClient().newBuilder();
        // Timeout values are given in seconds and minutes, so they are very long.
        httpClient.connectTimeout(6000, TimeUnit.SECONDS);
        httpClient.readTimeout(10000, TimeUnit.MINUTES);
        httpClient.writeTimeout(10000, TimeUnit.MINUTES);

        // Adding the interceptor to manage headers and connection state.
        httpClient.interceptors().add(chain -> {
            Request request = chain.request();
            Request.Builder builder = request.newBuilder();
            // Every request is sent with a JSON content type and asks the server to close the
            // connection.
            builder.header("Content-Type", "application/json");
            builder.header("connection", "close");
            request = builder.build();
            return chain.proceed(request);
        });

        // Configuring Gson with the custom strategy for SugarRecord classes.
        ClassExclusionStrategy strategy = new ClassExclusionStrategy(SugarRecord.class);
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.addSerializationExclusionStrategy(strategy);
        gsonBuilder.addDeserializationExclusionStrategy(strategy);

        Gson gson = gsonBuilder.create();

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(baseUrl);
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson));
        retrofitBuilder.client(httpClient.build());
        // Callbacks run on the main thread, where the screens handle them.
        retrofitBuilder.callbackExecutor(new Handler(Looper.getMainLooper())::post);

        return retrofitBuilder.build();
    }

}
