/*
 * Hosts an ad view supplied from outside in a layout with a close button. The view can be handed
 * over before or after the dialog builds its layout. attachTo stores it and adds it once the
 * content frame exists, and onCreateView repeats the attach for a view given earlier.
 */
package com.nornenix.ebook.app.ad;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nornenix.ebook.app.R;

/**
 * 插屏广告对话框: shows an ad view with a close button. The close button reports action 0 to the
 * action listener, or just closes the dialog when there is none.
 */
public class InsertAdDialog extends DialogFragment {
    private FrameLayout content;
    private View adView;
    private AdConfig.AdActionListener actionListener;

    public void setActionListener(AdConfig.AdActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /** Puts the ad view into the dialog (now, or when its view is made). */
    public void attachTo(View view) {
        adView = view;
        if (content != null && view != null) {
            // A view can have only one parent, so it is first taken out of any old one; otherwise
            // addView would throw.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // Index 0 draws the ad behind the layout's other children.
            content.addView(view, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        content = (FrameLayout) inflater.inflate(R.layout.dialog_insert_ad, container, false);
        content.findViewById(R.id.insert_ad_close_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    // With a listener set, the dialog stays open and closing it is the listener's
                    // job.
                    actionListener.onAdAction(0);
                } else {
                    dismissAllowingStateLoss();
                }
            }
        });
        attachTo(adView);
        return content;
    }
}
