// Stand-in for ExoPlayer's cronet extension CronetEngineWrapper (extension-cronet 2.14): keeps the
// user agent the data sources send; no Cronet engine is built.
package com.google.android.exoplayer2.ext.cronet;

import android.content.Context;

public final class CronetEngineWrapper {

    final String mUserAgent;

    public CronetEngineWrapper(Context context, String userAgent, boolean preferGMSCoreCronet) {
        mUserAgent = userAgent;
    }
}
