package in.torsaria.lighthouse.network.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the one Retrofit client of the SDK. Callbacks run on the main thread, as Retrofit does on
 * a device, because they show Toasts.
 */
public class RetroFitClientCoinn {

    private static Retrofit retrofit;

    public static void initRetroFitClient(CoinnEnvironment environment) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        retrofit = new Retrofit.Builder()
                .baseUrl(environment.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .build();
    }

    public static CoinnAPI getCoinnRetroFitClient() {
        return retrofit.create(CoinnAPI.class);
    }

    public static Retrofit getRetrofit() {
        return retrofit;
    }
}
