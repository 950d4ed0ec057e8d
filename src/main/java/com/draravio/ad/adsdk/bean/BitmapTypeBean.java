package com.draravio.ad.adsdk.bean;

/**
 * Result type of the splash's image task (it carries nothing).
 */
public class BitmapTypeBean {
}
