/*
 * Shows LoginFragment on its own screen. When the fragment signals a login through
 * ILoginFragmentOwner, the activity returns RESULT_OK to its caller and closes.
 */
package com.bellenor.cd.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.fragment.LoginFragment;

import cz.cd.mujvlak.an.R;

public class LoginModalActivity extends BaseActivityWithActionBar implements LoginFragment.ILoginFragmentOwner {
    public static Intent createIntent(Context context) {
        return new Intent(context, LoginModalActivity.class);
    }

    @Override public String getOptTrackScreenName() {
        return "Login";
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String LOGIN_FRAGMENT_TAG = "LoginFragment";

        setContentView(R.layout.content_frame);

        // Looking the fragment up by tag first keeps a second copy from being added when the
        // activity is recreated and the fragment manager has already restored it. commitNow
        // attaches the new fragment synchronously.
        LoginFragment loginFragment = (LoginFragment)getSupportFragmentManager().findFragmentByTag(LOGIN_FRAGMENT_TAG);
        if (loginFragment == null) {
            loginFragment = LoginFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, loginFragment, LOGIN_FRAGMENT_TAG).commitNow();
        }
    }





    @Override public void onLoginFragmentLogin() {
        setResult(RESULT_OK);
        finish();
    }
}
