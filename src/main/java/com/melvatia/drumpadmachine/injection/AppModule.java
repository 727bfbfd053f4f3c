/*
 * Supplies the application-wide objects the hand-written component uses: the application Context,
 * a Gson, a Retrofit client with its PresetApi, and four methods that return a concrete session,
 * billing or executor object under its interface. None of the methods caches anything. Single
 * instances come from AppComponentImpl wrapping their factories in DoubleCheck.provider, while
 * provideApi, provideRetrofit and provideContext are called directly on each injection.
 */
package com.melvatia.drumpadmachine.injection;

import android.content.Context;

import com.melvatia.drumpadmachine.DrumPadMachineApplication;
import com.melvatia.drumpadmachine.billing.BillingManager;
import com.melvatia.drumpadmachine.billing.DefaultBillingManager;
import com.melvatia.drumpadmachine.executor.TaskRunner;
import com.melvatia.drumpadmachine.executor.ThreadPoolTaskRunner;
import com.melvatia.drumpadmachine.download.PresetApi;
import com.melvatia.drumpadmachine.session.DefaultSessionSettings;
import com.melvatia.drumpadmachine.session.DefaultSessionTimer;
import com.melvatia.drumpadmachine.session.SessionSettings;
import com.melvatia.drumpadmachine.session.SessionTimer;
import com.drumpad.machine.maker.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import javax.inject.Singleton;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AppModule {

    public Context provideContext() {
        return DrumPadMachineApplication.getInstance();
    }

    public Gson provideGson() {
        return new GsonBuilder().create();
    }

    /**
     * Reads the base URL from a string resource; Retrofit rejects a base URL whose path does not
     * end in a slash. GsonConverterFactory.create() makes its own default Gson, separate from the
     * one provideGson returns.
     */
    public Retrofit provideRetrofit(Context context) {
        return new Retrofit.Builder()
                .baseUrl(context.getString(R.string.EB_BASE_URL))
                .addConverterFactory(GsonConverterFactory.create()).build();
    }

    public PresetApi provideApi(Retrofit retrofit) {
        return retrofit.create(PresetApi.class);
    }

    @Singleton
    public SessionTimer bindSessionTimer(DefaultSessionTimer timer) {
        return timer;
    }

    @Singleton
    public SessionSettings bindSessionSettings(DefaultSessionSettings settings) {
        return settings;
    }

    @Singleton
    public BillingManager bindConfigStore(DefaultBillingManager config) {
        return config;
    }

    @Singleton
    public TaskRunner bindTaskRunner(ThreadPoolTaskRunner taskRunner) {
        return taskRunner;
    }
}
