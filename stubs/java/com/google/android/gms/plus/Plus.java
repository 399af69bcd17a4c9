// Stand-in for Google+ sign-in (Play services Plus). Holds no account until a test or run calls
// Plus.setAccount(accountName, me, connected...); Plus.setAccount(null, null) removes it again.
// clearDefaultAccount() only signs the app out, the account set here stays on the device.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

import java.util.Arrays;
import java.util.List;

public class Plus {
    public static final Object API = "Plus.API";
    public static final Object SCOPE_PLUS_PROFILE = "https://www.googleapis.com/auth/plus.login";
    public static final People PeopleApi = new People();
    public static final Accounts AccountApi = new Accounts();

    static String accountName;
    static Person me;
    static List<Person> connected;

    public static void setAccount(String accountName, Person me, Person... connected) {
        Plus.accountName = accountName;
        Plus.me = me;
        Plus.connected = Arrays.asList(connected);
    }

    public static boolean hasAccount() {
        return accountName != null;
    }

    public static class Accounts {
        public String getAccountName(GoogleApiClient client) {
            return accountName;
        }

        public void clearDefaultAccount(GoogleApiClient client) {
        }
    }
}
