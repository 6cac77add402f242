// Stand-in for the Adjust Android SDK v4 (com.adjust.sdk.LogLevel): only the level the project sets.
package com.adjust.sdk;

public enum LogLevel {
    ERROR
}
