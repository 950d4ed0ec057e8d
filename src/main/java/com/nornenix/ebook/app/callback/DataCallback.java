/*
 * One-method listener; result is an Object, so receivers cast it to the type their request
 * returns.
 */
package com.nornenix.ebook.app.callback;

/** Answer of a background request, delivered on the main thread: the data, or null when it failed */
public interface DataCallback {
    void onResult(Object result);
}
