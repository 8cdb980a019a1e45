/*
 * Keeps one process-wide user profile, made of a token plus two user records, loaded lazily from
 * AppDataCache and written back with save. get returns the static instance, reading the cache on
 * first use and creating an empty profile when nothing is cached. The static savers update that
 * same instance and persist it, so every later get call sees the new values without reloading.
 */
package com.dallelix.insurance.modules.usercenter.jsonbean;

import com.dallelix.insurance.appbase.AppDataCache;
import com.dallelix.insurance.modulebase.DataBaseItem;
import com.minofen.appbasemodule.utils.ZALog;

public class UserProfile extends DataBaseItem {
    private static final String CACHE_KEY = UserProfile.class.getName();

    /**
     * Loaded copy shared by every caller of get; once set it is never re-read from the cache in
     * this process.
     */
    private static UserProfile profile;
    private String token;

    private JybUser jybUser;
    private UserInfo user;   // authInfo-->user

    private boolean isFirstLogin = false;   // 是否第一次登录

    private UserProfile() {
    }

    public JybUser getJybUser() {
        return jybUser;
    }

    public void setJybUser(JybUser jybUser) {
        this.jybUser = jybUser;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }


    public static void saveFromAuthouInfo(LoginResponseBean response) {
        UserProfile me = get();
        // Needs a response with non-null auth info; token and user come from it, jybUser from the
        // response itself.
        me.token = response.getAuthInfo().getToken();

        ZALog.d("UserProfile", "saveFromAuthouInfo: "+response.getJybUser());
        ZALog.d("UserProfile", "saveFromAuthouInfo: "+response.getAuthInfo().getUser());

        me.jybUser = response.getJybUser();
        me.user = response.getAuthInfo().getUser();

        me.save();
    }

    public static void saveFromToken(String token) {
        UserProfile me = get();
        me.token = token;
        me.save();
    }

    public static UserProfile get() {
        if (profile == null) {
            // Reached only while profile is null; since a fresh profile replaces a missing entry,
            // the cache is read at most once.
            profile = (UserProfile) AppDataCache.instance.getCacheData("", CACHE_KEY);
        }
        if (profile == null) {
            profile = new UserProfile();
        }
        return profile;
    }

    public String getUserToken() {
        // Unlike getToken, never returns null.
        if (token == null) {
            return "";
        }
        return token;
    }

    public void setUserToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return "UserProfile{" +
                "token='" + token + '\'' +
                ", jybUser=" + jybUser +
                ", user=" + user +
                ", isFirstLogin=" + isFirstLogin +
                '}';
    }

    public void save() {
        AppDataCache.instance.saveCacheData("", CACHE_KEY, this);
    }

}
