/*
 * Keeps every fragment subscribed to EventBus from onCreate to onDestroy and routes each message
 * to the abstract onEvent on the main thread.
 */
package com.nornenix.ebook.app.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.nornenix.ebook.app.utils.EventMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/** Base fragment: EventBus messages reach {@link #onEvent} on the main thread */
public abstract class BaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must stay paired with the unregister below; a fragment left registered would keep
        // receiving messages after it is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(EventMessage message) {
        onEvent(message);
    }

    /**
     * Every EventMessage arrives here, so implementations filter by its content.
     */
    protected abstract void onEvent(EventMessage eventMessage);
}
