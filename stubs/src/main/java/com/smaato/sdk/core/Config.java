// Stand-in for the Smaato SDK: its settings (log level, HTTPS only).
package com.smaato.sdk.core;

import com.smaato.sdk.core.log.LogLevel;

public class Config {
    private final LogLevel mLogLevel;
    private final boolean mHttpsOnly;

    private Config(LogLevel logLevel, boolean httpsOnly) {
        mLogLevel = logLevel;
        mHttpsOnly = httpsOnly;
    }

    public static ConfigBuilder builder() {
        return new ConfigBuilder();
    }

    @Override
    public String toString() {
        return "Config{logLevel=" + mLogLevel + ", httpsOnly=" + mHttpsOnly + "}";
    }

    public static class ConfigBuilder {
        private LogLevel mLogLevel = LogLevel.INFO;
        private boolean mHttpsOnly;

        public ConfigBuilder setLogLevel(LogLevel logLevel) {
            mLogLevel = logLevel;
            return this;
        }

        public ConfigBuilder setHttpsOnly(boolean httpsOnly) {
            mHttpsOnly = httpsOnly;
            return this;
        }

        public Config build() {
            return new Config(mLogLevel, mHttpsOnly);
        }
    }
}
