/*
 * Declares the identity operations an implementation must offer: logging in with a username and
 * password, a key-value map or a web view, logging out, and reading user, security and profile
 * data. Most results come back through callbacks rather than return values.
 */
package com.wellato.sdk.services.identity;

import android.content.Context;
import android.webkit.WebView;

import com.wellato.sdk.callback.AttributesCallback;
import com.wellato.sdk.callback.LoginCallback;
import com.wellato.sdk.callback.LogoutCallback;
import com.wellato.sdk.callback.WebViewCallback;

import java.util.Hashtable;

import org.json.JSONObject;

public interface IdentityService
{
    void getUserAttributes(AttributesCallback attributesCallback);

    void getSecurityAttributes(AttributesCallback attributesCallback);

    void loginInBackground(String username, String password, LoginCallback callback);

    void loginInBackground(Hashtable<String, String> data, LoginCallback callback);

    void logoutInBackground(LogoutCallback logoutCallback);

    void loginInBackground(Context context, WebView webView, WebViewCallback callback);

    /**
     * Profile data can be read in two ways: this form returns a JSONObject directly, while the
     * overload below takes a refresh flag and delivers the result through a callback.
     */
    JSONObject getUserProfile();

    void getUserProfile(boolean refresh, AttributesCallback callback);

    boolean isLoggedIn();

    String getIdentityType();

    JSONObject getBackendToken();

    void getUserData(AttributesCallback callback);

}
