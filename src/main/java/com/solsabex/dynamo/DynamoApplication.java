package com.solsabex.dynamo;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application: keeps its context for the helpers, presenters and adapters that have none
 * of their own.
 */
public class DynamoApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getAppContext() {
        return context;
    }

    public static Context getContext() {
        return context;
    }
}
