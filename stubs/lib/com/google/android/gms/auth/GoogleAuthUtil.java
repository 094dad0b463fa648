// Stand-in for Google Play services auth: gives OAuth tokens for the Google accounts on the device.
// A token is computed from the account, the scope and how often a token for them was invalidated.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class GoogleAuthUtil {
    // The account type of Google accounts.
    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    // How often the token of an account and scope was invalidated.
    private static final Map<String, Integer> s_Generations = new HashMap<String, Integer>();
    // The account and scope of each token given out.
    private static final Map<String, String> s_TokenKeys = new HashMap<String, String>();

    private GoogleAuthUtil() {
    }

    // The token for the Google account accountName on the device and the given scope.
    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        // No main-thread check here; GoogleAuthUtil throws IllegalStateException when called on
        // the main thread.
        boolean found = false;
        for (Account account : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
            if (account.name.equals(accountName)) {
                found = true;
                break;
            }
        }
        if (!found) {
            throw new GoogleAuthException("BadUsername");
        }
        String key = accountName + "\n" + scope;
        synchronized (s_Generations) {
            Integer generation = s_Generations.get(key);
            int n = generation == null ? 0 : generation.intValue();
            String token = UUID.nameUUIDFromBytes((key + "\n" + n).getBytes(StandardCharsets.UTF_8)).toString();
            s_TokenKeys.put(token, key);
            return token;
        }
    }

    // Drops the token, so the next getToken for its account and scope gives a new one.
    public static void invalidateToken(Context context, String token) {
        synchronized (s_Generations) {
            String key = s_TokenKeys.remove(token);
            if (key != null) {
                Integer generation = s_Generations.get(key);
                s_Generations.put(key, generation == null ? 1 : generation.intValue() + 1);
            }
        }
    }
}
