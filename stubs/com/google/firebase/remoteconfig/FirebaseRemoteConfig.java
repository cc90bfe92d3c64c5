// Stand-in for Firebase Remote Config (client and config server), which is not served here.
// The server starts with no parameters; only a test's own call of setServerValue gives it one.
// fetch completes successfully; getString answers the activated value, or "" where there is none.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig sInstance = new FirebaseRemoteConfig();
    private static final Map<String, String> sServer = new HashMap<>();
    private Map<String, String> mFetched = new HashMap<>();
    private Map<String, String> mActive = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return sInstance;
    }

    public static void setServerValue(String key, String value) {
        sServer.put(key, value);
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        mFetched = new HashMap<>(sServer);
        return Tasks.forResult(null);
    }

    public boolean activateFetched() {
        mActive = mFetched;
        return true;
    }

    public String getString(String key) {
        String value = mActive.get(key);
        return value == null ? "" : value;
    }
}
