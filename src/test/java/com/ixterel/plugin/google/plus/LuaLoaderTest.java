/*
 * Checks the Google Plus Lua module under Robolectric. Every call reports to one Lua listener,
 * which stores its event in the global got. Login and share start activities for result. The test
 * answers those through shadowOf(activity).receiveResult and then calls idle() before reading got.
 * Init succeeds only in the test that installs a package named com.google.android.gms in the
 * shadow package manager. The tests compare the event's name, phase, isError, errorMessage and
 * account fields.
 */
package com.ixterel.plugin.google.plus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.ixterel.LuaApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest extends LuaApp {
    @Before
    public void startWithGooglePlus() {
        start();
        lua("gp = require 'com.ixterel.plugin.google.plus' function listener(e) got = e end");
    }

    /**
     * Clears got, starts login with the listener and takes the activity started for result, which
     * must be the next one in the shadow's queue. It then hands resultCode and data back to it and
     * returns that intent so callers can check its action.
     */
    private Intent signIn(int resultCode, Intent data) {
        lua("got = nil gp.login(listener)");
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(screen, resultCode, data);
        idle();
        return screen;
    }

    @Test
    public void initLoginAndShare() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // Installing a package under this name is what lets init report isError false here;
        // initWithoutGooglePlayServices skips it and expects error code 1 instead.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
        lua("gp.init(listener, {'email', 'profile', 'id'})");
        assertEquals("init false nil true", lua("return table.concat({got.name, tostring(got.isError), "
                + "tostring(got.errorMessage), tostring(gp.isConnected())}, ' ')"));

        // The extras carry the names of the account fields, and the login event is expected to
        // return each one in got.account.
        Intent account = new Intent().putExtra("id", "g-1").putExtra("email", "ann@example.com")
                .putExtra("displayName", "Ann Lee").putExtra("givenName", "Ann").putExtra("familyName", "Lee");
        Intent screen = signIn(Activity.RESULT_OK, account);
        assertEquals(GoogleSignInApi.SIGN_IN_ACTION, screen.getAction());
        assertEquals("login logged in g-1 ann@example.com Ann Lee Ann Lee", lua("local a = got.account return table.concat("
                + "{got.name, got.phase, a.id, a.email, a.displayName, a.givenName, a.familyName}, ' ')"));

        // The expected EXTRA_TEXT is the title and the link joined by one space, with type
        // text/plain.
        lua("got = nil gp.share({title = 'Beat my score', link = 'https://play.example/g'}, listener)");
        Intent share = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND + " text/plain Beat my score https://play.example/g",
                share.getAction() + " " + share.getType() + " " + share.getStringExtra(Intent.EXTRA_TEXT));
        // A RESULT_OK with null data is enough for a share event with isError false.
        shadowOf(activity).receiveResult(share, Activity.RESULT_OK, null);
        idle();
        assertEquals("share false", lua("return got.name .. ' ' .. tostring(got.isError)"));
    }

    @Test
    public void initWithoutGooglePlayServices() {
        lua("gp.init(listener)");
        assertEquals("true Google Play Services are missing 1", lua("return tostring(got.isError) .. ' ' .. "
                + "got.errorMessage .. ' ' .. got.errorCode"));
    }

    @Test
    public void cancelledAndFailedSignInsAndShares() {
        // init is called without a listener, yet signIn still passes listener to login, so got is
        // filled.
        lua("gp.init()");
        // A cancelled sign-in gives phase cancelled and no account. An OK result whose intent has
        // no account extras gives phase logged out rather than an error.
        signIn(Activity.RESULT_CANCELED, null);
        assertEquals("cancelled nil", lua("return got.phase .. ' ' .. tostring(got.account)"));
        signIn(Activity.RESULT_OK, new Intent());
        assertEquals("logged out", lua("return got.phase"));

        // share gets only the listener here, with no table of content; cancelling its activity
        // gives isError true.
        lua("got = nil gp.share(listener)");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("share true", lua("return got.name .. ' ' .. tostring(got.isError)"));
    }
}
