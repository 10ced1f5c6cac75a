package com.velbevex.arventosdk.map;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.util.Collections;
import java.util.Set;

/**
 * Entry point for Glide requests that return {@link GlideRequest}. Its callers load map tiles
 * with the application context, so there is one application-wide {@link GlideRequests}: it is
 * started at once and never stopped, as Glide does for the application context.
 */
public final class GlideApp {

    private static GlideRequests sRequests;

    private GlideApp() {
    }

    public static synchronized GlideRequests with(Context context) {
        if (sRequests == null) {
            Context appContext = context.getApplicationContext();
            sRequests = new GlideRequests(Glide.get(appContext), new Lifecycle() {
                @Override
                public void addListener(LifecycleListener listener) {
                    listener.onStart();
                }

                @Override
                public void removeListener(LifecycleListener listener) {
                }
            }, new RequestManagerTreeNode() {
                @Override
                public Set<RequestManager> getDescendants() {
                    return Collections.emptySet();
                }
            }, appContext);
        }
        return sRequests;
    }
}
