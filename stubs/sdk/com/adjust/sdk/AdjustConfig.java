// Stand-in for the Adjust Android SDK v4 (com.adjust.sdk.AdjustConfig): the start configuration given to
// Adjust.onCreate, which reads its context and checks it with isValid().
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_PRODUCTION = "production";

    private final Context context;
    private final String appToken;
    private final String environment;

    // The app token may be null (missing local config); Adjust.onCreate then refuses to start.
    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    // The stand-in logs through android.util.Log whatever the level.
    public void setLogLevel(LogLevel logLevel) {
    }

    public Context getContext() {
        return context;
    }

    boolean isValid() {
        return context != null && appToken != null && !appToken.isEmpty()
                && environment != null && !environment.isEmpty();
    }
}
