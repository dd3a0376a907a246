/*
 * Turns a sign-in result into a Lua "login" event on the Corona runtime thread. A null result
 * gives phase "cancelled" and a failed result gives "logged out". A successful result gives
 * "logged in", with an "account" table added when the account object is present. Unlike the share
 * task, this task does not free the listener reference. LoginWrapper frees the old reference on
 * the next login call.
 */
package com.ixterel.plugin.google.plus;

import android.util.Log;

import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.naef.jnlua.LuaState;

public class GoogleSignInTask implements CoronaRuntimeTask {

    private int listener;
    private GoogleSignInResult result;

    public GoogleSignInTask(final int listener, final GoogleSignInResult result) {
        this.listener = listener;
        this.result = result;
    }

    @Override
    public void executeUsing(final CoronaRuntime runtime) {
        if (this.listener > 0) {
            final LuaState L = runtime.getLuaState();
            CoronaLua.newEvent(L, "login");
            // LuaLoader passes null when the sign-in activity returns any result code other than
            // RESULT_OK.
            if (this.result != null) {
                if (this.result.isSuccess()) {
                    final GoogleSignInAccount acct = this.result.getSignInAccount();
                    if (acct != null) {
                        // The new table is at -1 and the event is at -2, so each setField(-2, ...)
                        // below stores a field in this table. The last setField pops the table
                        // into the event as "account".
                        L.newTable();
                        // An empty email string is skipped as well as null. The other fields are
                        // checked only for null.
                        if (acct.getEmail() != null && acct.getEmail().length() > 0) {
                            L.pushString(acct.getEmail());
                            L.setField(-2, "email");
                        }
                        if (acct.getId() != null) {
                            L.pushString(acct.getId());
                            L.setField(-2, "id");
                        }
                        if (acct.getPhotoUrl() != null) {
                            L.pushString(acct.getPhotoUrl().toString());
                            L.setField(-2, "photoUrl");
                        }
                        if (acct.getDisplayName() != null) {
                            L.pushString(acct.getDisplayName());
                            L.setField(-2, "displayName");
                        }
                        if (acct.getFamilyName() != null) {
                            L.pushString(acct.getFamilyName());
                            L.setField(-2, "familyName");
                        }
                        if (acct.getGivenName() != null) {
                            L.pushString(acct.getGivenName());
                            L.setField(-2, "givenName");
                        }
                        L.setField(-2, "account");
                    }
                    L.pushString("logged in");
                } else {
                    L.pushString("logged out");
                }
            } else {
                L.pushString("cancelled");
            }
            // Whichever phase string was pushed above is popped into the event as "phase". The
            // event table stays on the stack for dispatchEvent.
            L.setField(-2, "phase");
            try {
                CoronaLua.dispatchEvent(L, this.listener, 0);
            } catch (final Exception ex) {
                Log.d("Corona", "dispatchEvent GoogleSignInTask failed " + ex.getMessage());
            }
        }
    }
}
