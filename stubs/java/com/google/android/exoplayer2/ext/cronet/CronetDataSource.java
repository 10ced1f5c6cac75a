// Stand-in for ExoPlayer's cronet extension CronetDataSource (extension-cronet 2.14): its Factory
// hands the work to ExoPlayer's DefaultHttpDataSource.Factory.
package com.google.android.exoplayer2.ext.cronet;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.util.Map;
import java.util.concurrent.Executor;

public final class CronetDataSource {

    private CronetDataSource() {
    }

    public static final class Factory implements HttpDataSource.Factory {

        private final DefaultHttpDataSource.Factory mDelegate = new DefaultHttpDataSource.Factory();

        /**
         * The Cronet engine and the executor are ignored, so requests go over
         * DefaultHttpDataSource's HttpURLConnection, unlike the extension, which sends them
         * through Cronet.
         */
        public Factory(CronetEngineWrapper cronetEngineWrapper, Executor executor) {
            mDelegate.setUserAgent(cronetEngineWrapper.mUserAgent);
        }

        public Factory setConnectionTimeoutMs(int connectTimeoutMs) {
            mDelegate.setConnectTimeoutMs(connectTimeoutMs);
            return this;
        }

        @Override
        public HttpDataSource createDataSource() {
            return mDelegate.createDataSource();
        }

        @Override
        public Factory setDefaultRequestProperties(Map<String, String> defaultRequestProperties) {
            mDelegate.setDefaultRequestProperties(defaultRequestProperties);
            return this;
        }

        @Deprecated
        @Override
        public HttpDataSource.RequestProperties getDefaultRequestProperties() {
            return mDelegate.getDefaultRequestProperties();
        }
    }
}
