/*
 * Holds the signed-in user and moves it between memory, preferences and the rest of the app.
 * getFromSP and save2SP convert it to and from JSON under SP_KEY. login, logout and updateConfig
 * go through App.setAccount and then post a plain string on the default EventBus.
 */
package com.draravan.m.model;

import android.app.Activity;
import android.text.TextUtils;

import com.app.common.util.JsonUtil;
import com.app.common.util.PrefsUtils;
import com.draravan.m.common.App;

import org.greenrobot.eventbus.EventBus;

/**
 * The signed-in user. Stored as JSON in the default preferences; toString gives the same JSON.
 */
public class Account implements Cloneable {
    public static final String SP_KEY = "account";

    public String token;
    private String userId;
    private String userActionId;
    private boolean logined;

    /** Null when nothing is stored or the stored value does not parse. */
    public static Account getFromSP() {
        // A null default combined with the isEmpty check treats a missing key and an empty string
        // the same way.
        String json = PrefsUtils.getString(SP_KEY, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Any parse failure is swallowed, so stored JSON that no longer parses behaves like
            // having no account instead of throwing.
            return JsonUtil.fromJson(json, Account.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static void save2SP(Account account) {
        // A null account is written as null instead of as JSON.
        PrefsUtils.putString(SP_KEY, account == null ? null : JsonUtil.toJson(account));
    }

    /**
     * Re-applies the current account, so the stored copy and the reporters' user match it. The
     * argument is not used.
     */
    public static void updateConfig(Object config) {
        App app = App.getInstance();
        app.setAccount(app.getAccount(), true);
    }

    /**
     * Makes account the current one, stores it and tells the pages with the "login" event.
     */
    public static void login(Activity activity, Account account, Object extra) {
        // The flag is set before setAccount, so the copy that setAccount stores already says
        // logged in.
        account.setLogined(true);
        App.getInstance().setAccount(account, true);
        // Posted only after the account is set, so subscribers that read App's account see the new
        // user.
        EventBus.getDefault().post("login");
    }

    /**
     * Replaces the account with an empty one, stores it and posts "logout".
     */
    public static void logout(Activity activity) {
        Account account = new Account();
        App.getInstance().setAccount(account, true);
        // setAccount keeps the old token for an empty one; logging out drops it.
        account.token = null;
        // Saved again because the copy that setAccount stored still carries the old token.
        save2SP(account);
        EventBus.getDefault().post("logout");
    }

    public String getUserId() {
        // Null becomes an empty string, so callers can compare or concatenate without a null
        // check.
        return userId == null ? "" : userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isLogined() {
        return logined;
    }

    public void setLogined(boolean logined) {
        this.logined = logined;
    }

    public String getUserActionId() {
        return userActionId == null ? "" : userActionId;
    }

    @Override
    public Account clone() {
        try {
            // Shallow copy: the clone shares the same String objects, which is harmless because
            // strings are immutable.
            return (Account) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, because the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }
}
