package com.tm.sdk.proxy;

import com.tm.sdk.auth.AuthJob;

/**
 * The app's listener for the authorization outcome, set with Proxy.setTMEventListener.
 */
public interface TMEventListener extends AuthJob.AuthCallback {
}
