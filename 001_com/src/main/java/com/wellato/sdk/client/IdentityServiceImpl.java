package com.wellato.sdk.client;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellato.sdk.callback.AttributesCallback;
import com.wellato.sdk.callback.LoginCallback;
import com.wellato.sdk.callback.LogoutCallback;
import com.wellato.sdk.callback.WebViewCallback;
import com.wellato.sdk.common.IdentityServiceException;
import com.wellato.sdk.common.KonyException;
import com.wellato.sdk.services.identity.IdentityService;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONObject;

/**
 * The identity service of one provider that the service document's {@code login} section lists (its URL and type):
 * signs the user in at the back end's login, with the provider's fields or through its login page in a WebView, and
 * fetches the user's profile and attributes with the claims token, which is kept in memory for the session.
 */
class IdentityServiceImpl implements IdentityService {

	/** Where the provider's login page sends the browser with a code; the SDK takes it instead of loading it. */
	static final String REDIRECT_URL = "konysdk://oauth/success";

	/** The claims token of the session's sign-in; integration calls send it too. */
	static volatile String claimsToken;

	private final String provider;
	private final String url;
	private final String type;
	private volatile JSONObject login;
	private volatile JSONObject profile;

	IdentityServiceImpl(String provider, JSONObject config) {
		this.provider = provider;
		this.url = config.optString("url");
		this.type = config.optString("type");
	}

	/** The given headers (a Map, or null) with the session's claims token when signed in. */
	static Map<Object, Object> withClaimsToken(Map<?, ?> headers) {
		Map<Object, Object> all = new HashMap<Object, Object>();
		if (headers != null) {
			all.putAll(headers);
		}
		if (claimsToken != null) {
			all.put("X-Kony-Authorization", claimsToken);
		}
		return all;
	}

	@Override
	public void loginInBackground(String username, String password, LoginCallback callback) {
		Hashtable<String, String> data = new Hashtable<String, String>();
		data.put("userid", username);
		data.put("password", password);
		loginInBackground(data, callback);
	}

	@Override
	public void loginInBackground(Hashtable<String, String> data, LoginCallback callback) {
		login(data, callback::onSuccess, callback::onFailure);
	}

	/** Loads the provider's login page; when it sends the browser to {@link #REDIRECT_URL}, exchanges the code. */
	@Override
	public void loginInBackground(Context context, WebView webView, final WebViewCallback callback) {
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String address) {
				if (!address.startsWith(REDIRECT_URL)) {
					return false;
				}
				Hashtable<String, String> code = new Hashtable<String, String>();
				code.put("code", String.valueOf(Uri.parse(address).getQueryParameter("code")));
				login(code, callback::onSuccess, callback::onFailure);
				return true;
			}
		});
		webView.loadUrl(url + "/login?provider=" + Uri.encode(provider) + "&success_url=" + Uri.encode(REDIRECT_URL));
	}

	private void login(Map<String, String> fields, Consumer<JSONObject> onSuccess, Consumer<KonyException> onFailure) {
		call("POST", "/login", fields, json -> {
			JSONObject token = json.optJSONObject("claims_token");
			claimsToken = token == null ? null : token.optString("value", null);
			profile = json.optJSONObject("profile");
			login = json;
			onSuccess.accept(json);
		}, onFailure);
	}

	@Override
	public void logoutInBackground(LogoutCallback logoutCallback) {
		call("POST", "/session/logout", null, json -> {
			claimsToken = null;
			login = null;
			profile = null;
			logoutCallback.onSuccess(json);
		}, logoutCallback::onFailure);
	}

	@Override
	public JSONObject getUserProfile() {
		return profile;
	}

	@Override
	public void getUserProfile(boolean refresh, AttributesCallback callback) {
		if (!refresh && profile != null) {
			callback.onSuccess(profile);
			return;
		}
		call("GET", "/session/profile", null, json -> {
			profile = json;
			callback.onSuccess(json);
		}, callback::onFailure);
	}

	@Override
	public void getUserAttributes(AttributesCallback attributesCallback) {
		call("GET", "/session/user_attributes", null, attributesCallback::onSuccess, attributesCallback::onFailure);
	}

	@Override
	public void getSecurityAttributes(AttributesCallback attributesCallback) {
		call("GET", "/session/security_attributes", null, attributesCallback::onSuccess, attributesCallback::onFailure);
	}

	@Override
	public void getUserData(AttributesCallback callback) {
		getUserAttributes(callback);
	}

	@Override
	public boolean isLoggedIn() {
		return login != null;
	}

	@Override
	public String getIdentityType() {
		return type;
	}

	@Override
	public JSONObject getBackendToken() {
		return login == null ? null : login.optJSONObject("provider_token");
	}

	/** A request to the provider's URL with the claims token; an error answer comes as an IdentityServiceException. */
	private void call(String method, String path, Map<String, String> form, final Consumer<JSONObject> onSuccess,
			final Consumer<KonyException> onFailure) {
		try {
			KonyRestClient restClient = new KonyRestClient(url + path + "?provider=" + Uri.encode(provider), method,
					"application/x-www-form-urlencoded", new ServiceCallback() {
						@Override
						public void onSuccess(JSONObject json) {
							onSuccess.accept(json);
						}

						@Override
						public void onFailure(JSONObject json, int status) {
							onFailure.accept(new IdentityServiceException(json.optInt("opstatus"), String.valueOf(status),
									json.optString("mfcode", null), json.optString("message")));
						}
					});
			restClient.setHeaders(1, withClaimsToken(null));
			restClient.setBodyParameters(form);
			restClient.executeAsync();
		} catch (KonyException e) {
			KonyLogger.printStackTrace(e);
			onFailure.accept(new IdentityServiceException(e.getMessage()));
		}
	}
}
