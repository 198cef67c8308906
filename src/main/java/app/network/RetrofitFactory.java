package app.network;

import android.content.Context;

import com.ixmera.android.digikalatheme.R;

import app.ui.ClassExclusionStrategy;
import d.f.b.Gson;
import d.f.b.GsonBuilder;
import d.g.SugarRecord;
import i.OkHttpClient;
import i.Request;
import i.f0.g.RealInterceptorChain;
import k.Retrofit;
import k.x.a.GsonConverterFactory;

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
        System.setProperty("http.keepAliv", "false");

        // The api_url resource must end with a slash, since the path is appended directly.
        String BaseUrl = context.getResources().getString(R.string.api_url) + "wp-json/v1/appino/";

        // client timeouts
        OkHttpClient.Builder httpClient = new OkHttpClient().newBuilder();
        // Timeout values are given in seconds and minutes, so they are very long.
        httpClient.b(6000, TimeUnit.SECONDS);
        httpClient.d(10000, TimeUnit.MINUTES);
        httpClient.e(10000, TimeUnit.MINUTES);

        // Adding the interceptor to manage headers and connection state.
        httpClient.c().add(chain -> {
            RealInterceptorChain realChain = (RealInterceptorChain) chain;
            Request request = realChain.request();
            Request.Builder builder = request.newBuilder();
            // Every request is sent with a JSON content type and asks the server to close the
            // connection.
            builder.b("Content-Type", "application/json");
            builder.b("connection", "close");
            request = builder.build();
            return realChain.proceed(request);
        });

        // Configuring Gson with the custom strategy for SugarRecord classes.
        ClassExclusionStrategy strategy = new ClassExclusionStrategy(SugarRecord.class);
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.a(strategy);
        gsonBuilder.b(strategy);

        Gson gson = gsonBuilder.create();

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(BaseUrl);
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson));
        retrofitBuilder.client(httpClient.build());

        return retrofitBuilder.build();
    }

}
