package com.fenvozo.stovesdk.fragment;

/**
 * Stove account login of launch UI 17, shown after StoveActivity has logged the session out: the
 * email login screen, with join and find password. Leaving it leaves the game logged out;
 * StoveActivity reports the closed UI.
 */
public class StoveLoginFragment extends LoginFragment {

    public StoveLoginFragment() {
    }
}
