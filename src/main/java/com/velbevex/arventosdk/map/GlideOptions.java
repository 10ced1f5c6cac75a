package com.velbevex.arventosdk.map;

import com.bumptech.glide.request.RequestOptions;

/**
 * The request options {@link GlideRequests} keeps. It adds nothing to {@link RequestOptions}.
 */
public final class GlideOptions extends RequestOptions {
}
