/*
 * ImageLoaderUtils.display calls exactly one of these, on the main thread.
 */
package com.draravio.ad.adsdk.listener;

/**
 * Result of loading an ad image.
 */
public interface ImageLoaderListern {
    void onResourceReady();

    void onException();
}
