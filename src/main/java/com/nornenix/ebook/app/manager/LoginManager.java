/*
 * Keeps the signed-in user as the single row of the LitePal User table, and reads it on every
 * query. login() and logout() replace the table's contents and then post a "login_action" event on
 * EventBus with a boolean result.
 */
package com.nornenix.ebook.app.manager;

import android.content.Context;
import android.text.TextUtils;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.bean.User;
import com.nornenix.ebook.app.utils.EventMessage;
import com.nornenix.ebook.app.utils.ResourceUtils;
import com.nornenix.ebook.app.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.litepal.crud.DataSupport;

import java.util.List;

import signin.SignInClient;

/**
 * Sign-in state; the sign-in service is signin.SignInClient.
 * The user is the only row of the User table while signed in.
 */
public class LoginManager {
    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public boolean isLogin() {
        return getUser() != null;
    }

    /**
     * The signed-in user, or null.
     */
    public User getUser() {
        // Queried on every call, so isLogin() and needsCompleteInfo() each hit the database.
        List<User> users = DataSupport.findAll(User.class);
        return users.isEmpty() ? null : users.get(0);
    }

    /**
     * Signs in the name typed; an empty name is refused with a message. Posts login_action with
     * the result as its first arg.
     */
    public boolean login(Context context, String name) {
        // A null name, or one of only whitespace, is refused before the sign-in service is called.
        if (TextUtils.isEmpty(name == null ? null : name.trim())) {
            ToastUtils.show(context, ResourceUtils.getString(R.string.login_empty_name_txt));
            postLoginAction(false);
            return false;
        }
        User user = SignInClient.signIn(name.trim());
        // All rows are deleted before the save, so only one user is ever stored.
        DataSupport.deleteAll(User.class);
        user.save();
        postLoginAction(true);
        return true;
    }

    public void logout(Context context) {
        // Deleting the row is the whole sign-out; the sign-in service is not called.
        DataSupport.deleteAll(User.class);
        ToastUtils.show(context, ResourceUtils.getString(R.string.logout_done_txt));
        postLoginAction(false);
    }

    /**
     * True while a signed-in user's profile lacks a name or gender.
     */
    public boolean needsCompleteInfo() {
        User user = getUser();
        // Without a user, there is nothing to complete and the answer is false.
        return user != null && (TextUtils.isEmpty(user.getName()) || TextUtils.isEmpty(user.getGender()));
    }

    private void postLoginAction(boolean success) {
        EventMessage<Object> event = new EventMessage<>();
        event.setKey("login_action");
        // Subscribers receive the result as a Boolean in the event's args.
        event.setArgs(success);
        EventBus.getDefault().post(event);
    }
}
