// Stand-in for the Clover payment connector SDK (a payment device and its service, not served by
// any registry): the device's merchant account, as Android's AccountManager holds it.
package com.clover.sdk.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class CloverAccount {
    public static final String ACCOUNT_TYPE = "com.clover.account";

    /** A person signs the device in to a merchant account. */
    public static void signIn(Context context, String name) {
        AccountManager.get(context).addAccountExplicitly(new Account(name, ACCOUNT_TYPE), null, null);
    }

    /** The device's account, or null when none is signed in. */
    public static Account getAccount(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
        return accounts.length > 0 ? accounts[0] : null;
    }
}
