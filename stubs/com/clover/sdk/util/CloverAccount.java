// Stand-in for the Clover device's merchant account lookup. The served SDK's CloverAccount asks the
// device's own merchants provider, which only a Clover device has; this class, compiled over the
// SDK's, reads the account from Android's AccountManager instead.
package com.clover.sdk.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class CloverAccount {
    public static final String CLOVER_ACCOUNT_TYPE = "com.clover.account";

    /** A person signs the device in to a merchant account. */
    public static void signIn(Context context, String name) {
        AccountManager.get(context).addAccountExplicitly(new Account(name, CLOVER_ACCOUNT_TYPE), null, null);
    }

    /** The device's account, or null when none is signed in. */
    public static Account getAccount(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(CLOVER_ACCOUNT_TYPE);
        return accounts.length > 0 ? accounts[0] : null;
    }
}
