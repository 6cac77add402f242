// Stand-in for the Adjust Android SDK v4 (com.adjust.sdk.AdjustConfig): the start configuration given to
// Adjust.onCreate. The getters are for Adjust and for tests.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_PRODUCTION = "production";

    private final Context context;
    private final String appToken;
    private final String environment;
    private LogLevel logLevel;

    // The app token may be null (missing local config); Adjust.onCreate then refuses to start.
    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public Context getContext() {
        return context;
    }

    public String getAppToken() {
        return appToken;
    }

    public String getEnvironment() {
        return environment;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    boolean isValid() {
        return context != null && appToken != null && !appToken.isEmpty()
                && environment != null && !environment.isEmpty();
    }
}
