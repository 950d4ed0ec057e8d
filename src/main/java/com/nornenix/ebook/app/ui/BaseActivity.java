/*
 * Shared behaviour for every screen. Each activity is registered on the default EventBus from
 * onCreate to onDestroy and receives messages on the main thread through onEventCallback. After
 * creation it draws under a transparent status bar unless isImmersionBarEnabled is overridden, so
 * setTitleBar or setBackToolbar must push the title bar down by the status bar height. Overridable
 * hooks switch swipe-back, supply the toolbar menu resource and handle menu clicks, and
 * dispatchTouchEvent finishes the screen on a swipe from the left edge.
 */
package com.nornenix.ebook.app.ui;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.utils.DensityUtils;
import com.nornenix.ebook.app.utils.EventMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/** Base screen: EventBus messages reach {@link #onEventCallback}; a swipe from the left edge finishes it */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * X of a touch-down that began at the left edge, or -1 when the current gesture is not a
     * possible swipe-back.
     */
    private float swipeStartX = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onDestroy; EventBus accepts the registration because this
        // class declares a @Subscribe method.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Done in onPostCreate, so the subclass has already set its content view.
        if (isImmersionBarEnabled()) {
            setStatusTransparent();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(EventMessage message) {
        onEventCallback(message);
    }

    /**
     * Empty hook; subclasses override it to react to messages.
     */
    protected void onEventCallback(EventMessage message) {
    }

    protected boolean isSwipeBackEnable() {
        return true;
    }

    protected boolean isImmersionBarEnabled() {
        return true;
    }

    /**
     * Menu resource id for the toolbar; 0 means no menu.
     */
    protected int getToolBarMenuView() {
        return 0;
    }

    protected void onItemMenuSelected(MenuItem item) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getToolBarMenuView() != 0) {
            getMenuInflater().inflate(getToolBarMenuView(), menu);
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onItemMenuSelected(item);
        // The hook runs first, and the platform's default handling still decides the return value.
        return super.onOptionsItemSelected(item);
    }

    protected void setStatusTransparent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop the status bar is painted transparent and the layout extends under it;
            // older versions only get the translucent flag.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    protected void setTitleBar(View titleBar) {
        if (titleBar == null) {
            return;
        }
        // Looks up the platform status_bar_height dimension; if it can't be found the offset is 0
        // and the view is left as it was.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusHeight = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        ViewGroup.LayoutParams params = titleBar.getLayoutParams();
        // Only a fixed height grows; with wrap_content or match_parent the height is negative and
        // only padding is added. Example: a 168 px bar under a 72 px status bar becomes 240 px
        // with 72 px more top padding. A second call adds the offset again, so call this once per
        // view.
        if (params != null && params.height > 0) {
            params.height += statusHeight;
            titleBar.setLayoutParams(params);
        }
        titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop() + statusHeight,
                titleBar.getPaddingRight(), titleBar.getPaddingBottom());
    }

    /** A sub-screen's toolbar: kept below the status bar, its back arrow finishes the screen. */
    protected Toolbar setBackToolbar(int toolbarId) {
        Toolbar toolbar = (Toolbar) findViewById(toolbarId);
        setTitleBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        return toolbar;
    }

    /** A swipe that starts at the left edge and crosses a third of the width finishes the screen. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isSwipeBackEnable()) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // Only a press within 20 dp of the left edge starts a possible swipe; any other
                // press clears it.
                swipeStartX = ev.getX() < DensityUtils.dp2px(20) ? ev.getX() : -1;
            } else if (ev.getAction() == MotionEvent.ACTION_UP && swipeStartX >= 0) {
                // Compares the distance travelled with a third of the window width: on a 1080 px
                // window the threshold is 360 px, so a press at 10 px released at 400 px (390 px)
                // finishes the screen.
                boolean swiped = ev.getX() - swipeStartX > getWindow().getDecorView().getWidth() / 3f;
                swipeStartX = -1;
                if (swiped) {
                    finish();
                    // Consuming the up event keeps the view under the finger from taking it as a
                    // click.
                    return true;
                }
            }
        }
        // Every other event, including the moves of a tracked swipe, still reaches the views.
        return super.dispatchTouchEvent(ev);
    }
}
