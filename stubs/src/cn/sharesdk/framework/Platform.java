// Stand-in for ShareSDK's Platform (not served by any registry): there is no sign-in service,
// so showUser reports an error unless a test has given the platform a user via setTestUser.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public abstract class Platform {

    public static final int ACTION_USER_INFOR = 8;

    private static final Map<String, String> TEST_USER_IDS = new HashMap<>();
    private static final Map<String, HashMap<String, Object>> TEST_USER_INFO = new HashMap<>();

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    protected Platform(Context context) {
    }

    public abstract String getName();

    /** For tests: the next showUser on a platform with this name signs in as this user. */
    public static synchronized void setTestUser(String platformName, String userId,
            HashMap<String, Object> info) {
        TEST_USER_IDS.put(platformName, userId);
        TEST_USER_INFO.put(platformName, info == null ? new HashMap<String, Object>() : info);
    }

    /** For tests: forget all test users. */
    public static synchronized void clearTestUsers() {
        TEST_USER_IDS.clear();
        TEST_USER_INFO.clear();
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void SSOSetting(boolean disableSSO) {
    }

    public void showUser(String account) {
        String userId;
        HashMap<String, Object> info;
        synchronized (Platform.class) {
            userId = TEST_USER_IDS.get(getName());
            info = TEST_USER_INFO.get(getName());
        }
        if (userId == null) {
            if (listener != null) {
                listener.onError(this, ACTION_USER_INFOR,
                        new IllegalStateException("no sign-in service for " + getName()));
            }
            return;
        }
        db.setUserId(userId);
        if (listener != null) {
            listener.onComplete(this, ACTION_USER_INFOR, new HashMap<>(info));
        }
    }

    public boolean isValid() {
        return db.getUserId() != null;
    }

    public void removeAccount() {
        db.setUserId(null);
    }

    public PlatformDb getDb() {
        return db;
    }
}
