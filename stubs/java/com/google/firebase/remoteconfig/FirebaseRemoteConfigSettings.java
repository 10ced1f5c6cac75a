// Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings and its Builder.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    private final long mFetchTimeoutInSeconds;
    private final long mMinimumFetchIntervalInSeconds;

    FirebaseRemoteConfigSettings(Builder builder) {
        mFetchTimeoutInSeconds = builder.mFetchTimeoutInSeconds;
        mMinimumFetchIntervalInSeconds = builder.mMinimumFetchIntervalInSeconds;
    }

    public static class Builder {

        private long mFetchTimeoutInSeconds = 60;
        private long mMinimumFetchIntervalInSeconds = 12 * 60 * 60;

        /**
         * Negative seconds are kept here, unlike Firebase, which throws IllegalArgumentException
         * for them.
         */
        public Builder setFetchTimeoutInSeconds(long seconds) {
            mFetchTimeoutInSeconds = seconds;
            return this;
        }

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            mMinimumFetchIntervalInSeconds = seconds;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }
    }
}
