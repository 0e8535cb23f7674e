/*
 * Sends one HTTP request through HttpURLConnection and turns the reply into a response/result pair
 * or a ServiceException. A caller configures an instance with setOptions, setMethodType, addHeader
 * and addParam, then calls execute, which builds the URL or body, opens the connection, and lets
 * prepareConnection apply headers, timeouts, cookies, TLS and integrity settings. execute then
 * connects, writes any body, and records status and inputStream. The static processResponse reads
 * that stream, follows redirects through a fresh instance, runs integrity validation and builds
 * the result map. Failures are carried in errorCode/errorMessage, where -1 means none. A static
 * block installs a process-wide response cache and connection-pool property once.
 */
package app.recycler;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.http.HttpResponseCache;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.OSLib;
import com.solvavo.vm.LuaNil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.CacheResponse;
import java.net.CookieHandler;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * An instance holds one request's settings and, after execute, its connection and response stream;
 * processResponse reads these package-level and private fields directly.
 */
public final class ServiceInvokerUrlConnection implements ServiceRequest, ConnectionListener {
	private static final String LOG_TAG = "ServiceInvokerURLConn";
	private static final String defaultUserAgent;
	private static final boolean keepAlive;
	private static final long cacheSizeMb;
	private static final boolean useConnectionPool;
	private static final boolean expectContinue;
	/**
	 * Decoded once in the static block into localHost; execute compares the request host with it
	 * to skip the connectivity check.
	 */
	private static final String localHostEncoded = "MTI3LjAuMC4x";
	private static final String localHost;
	/**
	 * Kept without any GET query string, because execute appends params to a local copy;
	 * processResponse uses it to resolve relative redirects and buildResult reports it as "url".
	 */
	private String url;
	/**
	 * The URL actually opened, including the GET query; prepareConnection turns it into uri and
	 * chooses TLS setup from its scheme.
	 */
	private URL parsedUrl;
	/**
	 * Stays null until execute opens a connection; most getters return -1, null or errorCode while
	 * it is null, and processResponse treats null as failure.
	 */
	HttpURLConnection httpUrlConnection = null;
	boolean aborted = false;
	/**
	 * 1 means GET and 0 means POST; execute sends a body for any value other than 1, while
	 * prepareConnection sets no method for values other than 0 and 1.
	 */
	private int method = 0;

	/**
	 * Passed to setInstanceFollowRedirects and copied onto the request built for a redirect.
	 */
	private boolean follow_redirect_with_default_method = false;
	/**
	 * When true, processResponse also follows 301 and 307, not only 302.
	 */
	private boolean follow_permanent_redirect = false;

	/**
	 * -1 means no error recorded; processResponse throws whenever it differs from -1. The codes
	 * set in this class range from 1000 to 1016.
	 */
	private int errorCode = -1;
	private String errorMessage;
    private List<NameValuePair> params = new ArrayList<NameValuePair>();
    private Hashtable<String, String> headers = new Hashtable<String, String>();
	private boolean hasCookieHeader;
	/**
	 * 1 makes processResponse return the body as byte[]; any other value returns it as a String.
	 */
	private int responseType;
	/**
	 * Set by any addParam key starting with "filename=" and never cleared, so one file turns the
	 * whole body into multipart.
	 */
	private boolean bMultiPart;
	private boolean useCache = false;
	/**
	 * Keys read here are "method", "timeout" and "disableIntegrityCheck".
	 */
	private Hashtable<Object,Object> requestOptions = new Hashtable<Object,Object>();
	private String data = null;
	/**
	 * Built in prepareConnection; used to attach cookies and to look up the cached GET entry.
	 */
	private URI uri = null;
	private String serviceId = null;
	/**
	 * Set by the cache lookup in execute; getBodyStream serves its body when the server answers
	 * 304.
	 */
	private CacheResponse cachedResponse = null;
	/**
	 * Response code recorded by execute and getBodyStream; processResponse uses it to decide on
	 * redirects and integrity checks.
	 */
	private int status = -1;
	/**
	 * Set at the end of a successful execute; abort and processResponse close it.
	 */
	InputStream inputStream;
	/**
	 * A per-request copy; null when no integrity config exists, the host does not match, or the
	 * disableIntegrityCheck option is true.
	 */
	private HttpIntegrityValidator validator = null;
	private static HttpResponseCache responseCache = null;

	static {
		new OSLib();
		// Example: a first versionInfo entry of "9" gives "URLConnection/android/9".
		defaultUserAgent = "URLConnection/android/" + OSLib.versionInfo()[0].toString();
		useConnectionPool = AppConfig2.isConnectionPoolEnabled();
		responseCache = null;
		// http.maxConnections is a system property, so this limit applies to the whole process,
		// not only to this class.
		if(useConnectionPool) {
			System.setProperty("http.maxConnections",
									""+  AppConfig2.getMaxConnections());
		}

		expectContinue = AppConfig2.isExpectContinueEnabled();
		String localHostAddress = "";

		keepAlive = AppConfig2.isKeepAliveEnabled();
		// A decoding failure is only logged.
		try {
			byte[] ipBytes = Base64.decode(localHostEncoded, Base64.DEFAULT);
			localHostAddress = new String(ipBytes);
		} catch (Exception e) {
			KonyApplication.getLogger().log(0, LOG_TAG, "unable to decode local host ip");
		}

		localHost = localHostAddress;
		cacheSizeMb = AppConfig2.getHttpCacheSizeMb();
		File httpCacheDir = new File(KonyMain.getAppContext().getCacheDir(), "http");
		// From API 14 the cache is installed directly; older levels look up the same method by
		// reflection. Either failure is logged and leaves responseCache null, which disables the
		// cache lookup in execute.
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			try {
				// Megabytes become bytes in long arithmetic; for example, 10 gives 10 * 1024 *
				// 1024 = 10485760.
				responseCache = HttpResponseCache.install(httpCacheDir, cacheSizeMb * 1024 * 1024);
                KonyApplication.getLogger().log(4, LOG_TAG, "HTTP response cache installation successful with size(MB) = :" + cacheSizeMb);
            } catch (Exception e) {
                KonyApplication.getLogger().log(4, LOG_TAG, "HTTP response cache installation failed:" + e);
            }
        }
        else {
            try {
                Class<?> httpResponseCache = Class.forName("android.net.http.HttpResponseCache");
                Method install = httpResponseCache.getMethod("install", File.class, long.class);
                responseCache = (HttpResponseCache) install.invoke(null, httpCacheDir, cacheSizeMb * 1024 * 1024);
                KonyApplication.getLogger().log(4, LOG_TAG, "HTTP response cache installation successful with size(MB) = :" + cacheSizeMb);
            } catch (Exception e) {
                KonyApplication.getLogger().log(4, LOG_TAG, "HTTP response cache installation failed:" + e);
            }
        }

    }

    /**
     * Registers with the current activity as a connection listener, so onDisconnected can abort
     * the request; close removes the registration.
     */
    public ServiceInvokerUrlConnection(String url){
    	this.url = url;
		KonyApplication.getLogger().log(0, LOG_TAG, "URL is -- " + url);
		KonyMain actCntx = KonyMain.getActivityContext();
		if (actCntx != null) {
			actCntx.addConnectionListener(this);
		}
	}

    public ServiceInvokerUrlConnection(String url, boolean useCache){
    	this(url);
    	this.useCache = useCache;
	}

	@Override
	public void setOptions(Hashtable<Object,Object> options) {
		this.requestOptions = options;
        String method = this.getHttpMethod();
        if (method.equals("get")){
			this.method = 1;
		}
	}

	/**
	 * Returns the lower-cased "method" option, or an empty string when the option is absent, nil
	 * or not a String. Locale.ENGLISH keeps the lower-casing independent of the device locale.
	 */
	private String getHttpMethod() {
        String method = "";
        Hashtable<Object,Object> options = this.requestOptions;
        if (options != null) {
            Object option = options.get("method");
            if (option != null && option != LuaNil.nil && option instanceof String) {
                method = ((String)option).toLowerCase(Locale.ENGLISH);
            }
        }
        return method;
	}

	/**
	 * Called once by execute after openConnection and before connect. Request properties cannot be
	 * set after connecting, so all headers, timeouts and TLS settings must go here. Returns false
	 * with errorCode and errorMessage set when the URI cannot be built or the method is rejected.
	 */
	private boolean prepareConnection() {

		if(false == this.useCache) {
			this.httpUrlConnection.setRequestProperty("Cache-Control", "no-cache");
			this.httpUrlConnection.setUseCaches(false);
		}

		hasCookieHeader = false;

		String httpMethod = null;
		try{
			// URI is stricter than URL. A GET param value containing a space, which execute
			// appends unencoded, gives a URL that parses but a URI that fails, and this ends with
			// 1005.
			this.uri = new URI(this.parsedUrl.toString());

			if (this.method == 1) {
				this.httpUrlConnection.setRequestMethod("GET");
				httpMethod = "GET";
			} else if (this.method == 0) {
				this.httpUrlConnection.setRequestMethod("POST");
				httpMethod = "POST";
			}

			KonyApplication.getLogger().log(0, LOG_TAG, "http request method is " + httpMethod);
		} catch (URISyntaxException use) {
			KonyApplication.getLogger().log(0, LOG_TAG, ""+use.getMessage());
			errorCode = 1005;
			errorMessage = "Invalid input url";
			return false;
		} catch(ProtocolException pe) {
			KonyApplication.getLogger().log(0, LOG_TAG, ""+pe.getMessage());
			errorCode = 1012;
			errorMessage = "Request Failed";
			return false;
		}

		// Headers are applied in Hashtable order; only a name that is exactly "Cookie" sets
		// hasCookieHeader.
		if(headers.size() > 0) {
        	Enumeration<String> enumerateKeys = headers.keys();
        	while(enumerateKeys.hasMoreElements()) {
        		String name = enumerateKeys.nextElement();
        		KonyApplication.getLogger().log(0, LOG_TAG, "Header Set is -- Name = " + name);
    			this.httpUrlConnection.setRequestProperty(name, headers.get(name));
    			if(name.equals("Cookie")){
    				hasCookieHeader = true;
    			}
        	}
        }

		if(hasCookieHeader) {
			PersistentCookieHandler.attachCookies(uri);
		}

		String method = getHttpMethod();
        // The Expect header depends on the options string, not on this.method, so a request set to
        // POST only through setMethodType gets no Expect header.
        if (expectContinue && (method.equals("post") || method.equals("put"))) {
	        this.httpUrlConnection.setRequestProperty("Expect", "100-continue");
        }
        // An https URL opens an HttpsURLConnection, so the cast holds there.
        if(this.parsedUrl.toString().startsWith("https://")) {
        	SslUtils.configure((HttpsURLConnection)this.httpUrlConnection);
        	((HttpsURLConnection)this.httpUrlConnection).setSSLSocketFactory(SslUtils.getSocketFactory());
        }

        // default timeouts
		httpUrlConnection.setConnectTimeout(180000);
		httpUrlConnection.setReadTimeout(180000);

		int connTimeout = AppConfig2.getConnectTimeout();
		if (connTimeout != -1) {
			// convert sec to ms
			httpUrlConnection.setConnectTimeout(connTimeout * 1000);
		}
		int readTimeout = AppConfig2.getReadTimeout();
		if (readTimeout != -1) {
			// convert sec to ms
			httpUrlConnection.setReadTimeout(readTimeout * 1000);
		}
		Hashtable<Object,Object> options = this.requestOptions;
		if (options != null) {
			Object options_timeout = options.get("timeout");
			if (options_timeout != null){
				try {
					int timeout = (int) (Double.parseDouble(options_timeout.toString()) * 1000);
					httpUrlConnection.setConnectTimeout(timeout);
					httpUrlConnection.setReadTimeout(timeout);
				} catch (NumberFormatException e){
					//PASS THE DEFAULT
				}
		    }
		}
		
		KonyApplication.getLogger().log(0, LOG_TAG, "request / connect timeout : "+httpUrlConnection.getConnectTimeout() + " :: URL :: "+ httpUrlConnection.getURL().toString());
		KonyApplication.getLogger().log(0, LOG_TAG, "resource / read timeout : "+httpUrlConnection.getReadTimeout() + " :: URL :: "+ httpUrlConnection.getURL().toString());

		// Redirects handled by the platform use the default method; processResponse's own redirect
		// handling covers statuses left unfollowed here.
		httpUrlConnection.setInstanceFollowRedirects(follow_redirect_with_default_method);
		
		if(keepAlive) {
			httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
		} else {
			httpUrlConnection.setRequestProperty("Connection", "close");
		}
		httpUrlConnection.setRequestProperty("User-Agent", defaultUserAgent);
		if (AppConfig2.isCompressionEnabled()) {
			httpUrlConnection.setRequestProperty("Accept-Encoding", "gzip,deflate");
		}

		// An integrity validator survives only if the config matches the host and the
		// disableIntegrityCheck option is not true.
		validator = HttpIntegrityValidator.copyConfig();

		if (validator != null && !validator.matchesHost(this.parsedUrl.getHost())) {
			validator = null;
		}
			
		if (validator != null){
			if (options!=null){
				Boolean ignoreFlag = (Boolean) ValueConverter.toBoolean(options.get("disableIntegrityCheck"));
				if (ignoreFlag != null && ignoreFlag.booleanValue()){
					validator = null;
				}
			}
		}

		return true;
	}
	
	@Override
	public void setMethodType(int type) {
		this.method = type;
	}

	@Override
	public void addHeader(String key, String value) {
		// A repeated key replaces the earlier value; Hashtable throws NullPointerException for a
		// null key or value.
		headers.put(key, value);
	}

	@Override
	public void addParam(Object key, Object value) {
		KonyApplication.getLogger().log(0, LOG_TAG, "key is ---" + key);
		String strKey = key.toString();
		if(strKey.startsWith("filename=")) {
			//Any value in formData with file is treated as Asset
			bMultiPart = true;
			Uri uri = Uri.parse(value.toString());
			String val = uri.getPath();
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = null;
			Context cntxt = KonyMain.getAppContext();
			if (cntxt != null)
				cursor = cntxt.getContentResolver().query(uri, proj, null, null, null);
			String result = null;
			if(cursor != null) {
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				result = cursor.getString(column_index);
				cursor.close();
			}
			// Prefers the resolved DATA path and otherwise falls back to the URI's own path, which
			// may be null.
			val = (result != null ? result : (val != null ? val : null));
			params.add(new BasicNameValuePair(strKey, val));
		} else {

			if (AnalyticsTracker.isActive()) {
				if (strKey.equalsIgnoreCase("serviceID")) {
					serviceId = value.toString();	
				}
			}
			String strValue = null;
			if(value instanceof String) {
				strValue = (String) value;
			} else if(value instanceof StringBuffer){
				strValue = new String((StringBuffer)value);
			} else{
				strValue = value.toString();
			}
			params.add(new BasicNameValuePair(strKey, strValue));
		}
	}

	@Override
	public boolean isSuccess() {
		if (httpUrlConnection == null) {
			return false;
		}
			
		int statusCode = getResponseCode();
		switch (statusCode) {
		case 200:
		case HttpURLConnection.HTTP_NOT_MODIFIED :
			return true;
		default:
			return false;
		}
	}

	@Override
	public String getErrorMessage() {
		if (!isSuccess() && this.errorMessage != null) {
			return this.errorMessage;
		}
		byte[] finalResponse = null;
		finalResponse = HttpIntegrityValidator.readAllQuietly(getResponseStream());
		if(finalResponse != null) {
		 return new String(finalResponse);
		} else {
			return null;
		}
		
	}

	@Override
	public int getResponseCode() {
		if (this.httpUrlConnection != null) {
			try {
				return httpUrlConnection.getResponseCode();
			} catch (Exception e) {
				KonyApplication.getLogger().log(0, LOG_TAG, "Failed reading response code " + e.getMessage());
			}
		}
		return -1;
	}

	@Override
	public int getStatusCode() {
		
		if (this.httpUrlConnection != null) {
			int responseCode = getResponseCode();
			KonyApplication.getLogger().log(0, LOG_TAG, "HTTP ResponseCode = " + responseCode);
			if(responseCode == -1) {
				return this.errorCode;
			} else {
				if(responseCode >= 300 && responseCode < HttpURLConnection.HTTP_BAD_REQUEST) {
					this.errorMessage = "Service unavailable. Please try later";
					return 1001;
				} else if(responseCode >= HttpURLConnection.HTTP_BAD_REQUEST && responseCode <= HttpURLConnection.HTTP_INTERNAL_ERROR) {
					if(responseCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
						this.errorMessage = "Request Timed out";
						return 1014;
					} else if(responseCode == HttpURLConnection.HTTP_BAD_METHOD) {
						this.errorMessage = "Invalid method provided";
						return 1007;
					} else if(responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
						this.errorMessage = "Unknown Error while connecting";
						return 1000;
					} else {
						this.errorMessage = "Request Failed";
						return 1012;
					}
				} else if(responseCode > HttpURLConnection.HTTP_INTERNAL_ERROR){
					this.errorMessage = "Service unavailable. Please try later";
					return 1001;
				} else {
					return responseCode;
				}
			}			
		} else {
			return errorCode;
		}
		
	}
	
	@Override
	public InputStream getResponseStream(){
		InputStream inputStream = null;		
		if (this.httpUrlConnection != null) {
			int responseCode = getResponseCode();
			try	{

				if(responseCode >= HttpURLConnection.HTTP_BAD_REQUEST || responseCode < 0) {
					inputStream =  this.httpUrlConnection.getErrorStream();
				} else {
					inputStream = this.httpUrlConnection.getInputStream();
				}
				String contentEncoding = this.httpUrlConnection.getHeaderField("Content-Encoding");
				if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip"))
					inputStream = new GZIPInputStream(inputStream);
			} catch (Exception e) {
				KonyApplication.getLogger().log(0, LOG_TAG, ""+e.getMessage());
				return null;
			}
		}
		return inputStream;
	}
	
	@Override
	public InputStream getBodyStream(){
		status =  getResponseCode();
		if(status == HttpURLConnection.HTTP_NOT_MODIFIED && cachedResponse != null) {
			try{
				InputStream istream = cachedResponse.getBody();
				List<String> contentEncoding = cachedResponse.getHeaders().get("Content-Encoding");
				String cachedContentEncoding = null;
				if (contentEncoding != null)
					cachedContentEncoding = contentEncoding.get(0);
				if (cachedContentEncoding != null &&
						cachedContentEncoding.equalsIgnoreCase("gzip")) {
					istream = new GZIPInputStream(istream);
				}
				KonyApplication.getLogger().log(0, LOG_TAG, "Read data from cache.");
				return istream;
			} catch (Exception e) {
				KonyApplication.getLogger().log(0, LOG_TAG, "Failed to read data from cache.");
				KonyApplication.getLogger().log(2, LOG_TAG, Log.getStackTraceString(e));
			}
		}

		return inputStream == null ? getResponseStream() : inputStream;
	}

	@Override
	public void setResponseType(int type){
		this.responseType = type;
	}

	@Override
	public void close() {
		abort();
		KonyMain actCntx = KonyMain.getActivityContext();
		if (actCntx  != null)
			actCntx.removeConnectionListener(this);
	}

	/**
	 * The disconnect runs only on the main handler's thread; calls from other threads post an
	 * AbortTask to that handler. Nothing changes when there is no connection.
	 */
	public void abort() {
		if(Thread.currentThread() == KonyMain.getHandler().getThread()) {
			if (this.httpUrlConnection != null) {
				this.httpUrlConnection.disconnect();
				this.aborted = true;
				ValueConverter.closeQuietly(inputStream);
			}
		} else {
			KonyMain.getHandler().post(new AbortTask(this));
		}
	}

	public boolean isAborted() {
		return aborted;
	}

	@Override
    public void setFollowRedirects(boolean followRedirects) {
		this.follow_redirect_with_default_method = followRedirects;
	}

	@Override
    public void setFollowPermanentRedirects(boolean followPermRedirects) {
		this.follow_permanent_redirect = followPermRedirects;
	}

	@Override
	public void execute() {
		String url = this.url;
		if (url == null) {
			errorCode = 1005;
			errorMessage = "Invalid input url";
			return;
		}

		OutputStream outputStream = null;
		// Clears the previous target; the local parsedUrl shadows the field, and both are set
		// together below.
		parsedUrl = null;

		URL parsedUrl = null;

		if(this.method == 1){
			StringBuffer stringBuffer = new StringBuffer(url);
			if(params.size() > 0) {
				stringBuffer.append('?');
			}
			for(int i = 0 ; i < params.size() ; i++){
				BasicNameValuePair param = (BasicNameValuePair)params.get(i);
				stringBuffer.append(param.getName() + "=" + param.getValue() + "&");
			}
			url = stringBuffer.toString();
			KonyApplication.getLogger().log(0, LOG_TAG, "fullUrl = "+ url);
		}
		try {
			this.parsedUrl = parsedUrl = new URL(url);
		} catch (MalformedURLException e) {
			KonyApplication.getLogger().log(0, LOG_TAG, ""+e.getMessage());
			errorCode = 1005;
			errorMessage = "Invalid input url";
			return;
		}
		
		boolean isLocalHost = false;
		String protocolHost = parsedUrl.getHost();

		if (protocolHost != null && protocolHost.equals(localHost)) {
			isLocalHost = true;
		}

		// Without a connection, a non-local request that may not use the cache fails at once with
		// 1011.
		if(isLocalHost == false && !com.solvavo.api.NetworkState.isConnected(3)
				&& !this.useCache) {
			errorCode = 1011;
			errorMessage = "Device has no WIFI or mobile connectivity. Please try the operation after establishing connectivity.";
			KonyApplication.getLogger().log(0, LOG_TAG, "Device has no WIFI or mobile connectivity");
			return;
		}

		// setDefault replaces the process-wide CookieHandler, so this store serves every
		// HttpURLConnection created afterwards.
		CookieStore cookieStore = PersistentCookieHandler.getStore(this.parsedUrl.toString());
		CookieHandler.setDefault(new PersistentCookieHandler(cookieStore, CookiePolicy.ACCEPT_ORIGINAL_SERVER));

		Map<String, List<String>> responseHeaders = null;
		
		//Get connection object
		try {
			// openConnection creates the connection object without contacting the server.
			httpUrlConnection =  (HttpURLConnection)parsedUrl.openConnection();
		} catch(Exception e) {
			KonyApplication.getLogger().log(2, LOG_TAG, Log.getStackTraceString(e));	
			KonyApplication.getLogger().log(0, LOG_TAG, "Serviceinvoker HttpURLConnection.openConnection failed");
			return;
		}
		
		if (httpUrlConnection == null) {
			return;
		}
		
		if (this.useCache) {			
			if (!com.solvavo.api.NetworkState.isConnected(3)) {
				return;
			}
		}
		
		/* set various headers and connect parameters like method, cookies etc */
		if (!prepareConnection()) {
			return;
		}

		if(httpUrlConnection == null) {
			return;
		}

		HttpEntity entity = null;
		byte[] postContent = null;

		// Non-GET requests send either a multipart entity or a form-encoded body, and both are
		// signed when a validator is present.
		if(this.method != 1) {
			if(this.bMultiPart) {
				// The Content-Type header name and value come from the built entity; the signature
				// for multipart is built without a body digest.
				HttpMultipartBuilder builder = new HttpMultipartBuilder();
				builder.addParams(params);
				entity = builder.build(); 
				httpUrlConnection.setDoOutput(true);
				httpUrlConnection.addRequestProperty(entity.getContentType().getName(),
													entity.getContentType().getValue());
				String signatureMultiPart;
				if (validator != null) {
					signatureMultiPart = validator.buildRequestSignature();
					KonyApplication.getLogger().log(0, LOG_TAG, "bMultiPart =  true");
					httpUrlConnection.setRequestProperty(validator.getHeaderName(),
						validator.getNonce() + ";" + signatureMultiPart);
				}
			} else {
				// encodeParams runs only when params exist; when postContent is null, the write
				// step below sends nothing.
				String postBody = null;
				try {
					if(params.size() > 0) {
						postBody = encodeParams(params);
					}
				} catch (UnsupportedEncodingException e) {
					KonyApplication.getLogger().log(0, LOG_TAG, ""+e.getMessage());
					KonyApplication.getLogger().log(2, LOG_TAG, Log.getStackTraceString(e));
					this.errorCode = 1012;
					errorMessage = "Request Failed";
					return;
				}
				postContent = ValueConverter.toBytes(postBody);
				httpUrlConnection.setDoOutput(true);
				String signatureStr;
				if (validator != null) {
					// A digest covers only a non-empty body, and an empty one uses the shared
					// marker. The header value has the form nonce;signature.
					String content_digest = HttpIntegrityValidator.getEmptyBodyMarker();
					int contentLength = postContent != null ? postContent.length : 0;
					if(contentLength != 0) {
						content_digest = validator.digest(postContent);
					}

					KonyApplication.getLogger().log(0, LOG_TAG, "Post contentLength = " + contentLength);
					signatureStr = validator.buildRequestSignature(content_digest);
					httpUrlConnection.setRequestProperty(validator.getHeaderName(),
						validator.getNonce() + ";" + signatureStr);
					KonyApplication.getLogger().log(0, LOG_TAG, "req checksum = " + signatureStr);
				}
			}

			if (AnalyticsTracker.isActive()) {
				AnalyticsTracker.track(url, null, serviceId);
			}
		} else {
			//Handle basic auth credentials embedded in the url.
				Pattern pattern = Pattern.compile("(http|https)://(\\S+):(\\S+)@(\\S+)?");
				Matcher matcher = pattern.matcher(url);
				if (matcher.matches() == true) {
					String authString = matcher.group(2) + ":" + matcher.group(3);
					String encodeToString = Base64.encodeToString(authString.getBytes(), Base64.NO_WRAP);
					httpUrlConnection.setRequestProperty("Authorization", "Basic " + encodeToString);
				}

			if (AnalyticsTracker.isActive()) {
				AnalyticsTracker.track(url, null, serviceId);
			}

			if (validator != null) {
				String signatureStr = validator.buildRequestSignature(HttpIntegrityValidator.getEmptyBodyMarker());
				httpUrlConnection.setRequestProperty(validator.getHeaderName(),
						validator.getNonce() + ";" + signatureStr);
			}
			// For a cached GET, the first cached ETag and Last-Modified values become
			// If-None-Match and If-Modified-Since, so the server can answer 304. getBodyStream
			// then serves cachedResponse. Lookup errors are only logged.
			try {
				if (useCache && responseCache != null) {
					HttpResponseCache cache = HttpResponseCache.getInstalled();
					if(cache != null) {
						CacheResponse cacheResponse = cache.get(uri, "GET", new HashMap<String, List<String>>());
						this.cachedResponse = cacheResponse;
						if(cacheResponse != null) {
							responseHeaders = cacheResponse.getHeaders();
							String etag = null;
							List<String> stringList = responseHeaders.get("ETag");
							if (stringList != null)
								etag = stringList.get(0);
							if (etag != null) {
								httpUrlConnection.addRequestProperty("If-None-Match", etag);
							}
							if(responseHeaders.containsKey("Last-Modified")){
								List<String> cachedHeaders = responseHeaders.get("Last-Modified");
								if(cachedHeaders != null && !cachedHeaders.isEmpty()) {
									String lastModified = cachedHeaders.get(0);

									if (lastModified != null)
										httpUrlConnection.addRequestProperty("If-Modified-Since", lastModified);
								}
							}
						}
					}
				}
			} catch (Exception e) {
				KonyApplication.getLogger().log(0, LOG_TAG, String.format("Cannot read from cache.", this.url));
			}
		}
		// Pins are checked right after the handshake and before any body is written. A pinning
		// failure surfaces in one of the catch clauses below, so the body is never sent.
		try {
			//Connect to url
			if ((this.method == 1)) {
                this.httpUrlConnection.connect();
                configureSsl();

            } else {
                this.httpUrlConnection.connect();
                configureSsl();

                outputStream = this.httpUrlConnection.getOutputStream();
            	if(bMultiPart) {
            		if(entity != null) {
            			entity.writeTo(outputStream);
            		} else {
            			KonyApplication.getLogger().log(0, LOG_TAG, "MultipartEntitiy is null !! ");
            		}
            	} else {
            		if(postContent != null) {
            			outputStream.write(postContent);
            	    }
            	}
                outputStream.flush();
                ValueConverter.closeQuietly(outputStream);
            }
			// Reading the code is where the response arrives; status and inputStream are saved for
			// processResponse.
			status =  this.httpUrlConnection.getResponseCode();
			inputStream = getResponseStream();

		} catch (SocketTimeoutException se) {
			KonyApplication.getLogger().log(0, LOG_TAG, "SocketTimeoutException = " + se.getMessage());
			KonyApplication.getLogger().log(2, LOG_TAG, Log.getStackTraceString(se));
			errorCode = 1015;
			errorMessage = "Cannot find host";
			return;
		} catch (UnknownHostException ue) {
			KonyApplication.getLogger().log(0, LOG_TAG, ""+ue.getMessage());
			errorCode = 1016;
	        errorMessage = "Cannot connect to host";
	        return;
		} catch(IOException ioe) {
			KonyApplication.getLogger().log(0, LOG_TAG, ""+ioe.getMessage());
			KonyApplication.getLogger().log(2, LOG_TAG, Log.getStackTraceString(ioe));
			errorCode = 1000;
			errorMessage = "Unknown Error while connecting";
			return;
		} catch(Exception e) {
			KonyApplication.getLogger().log(0, LOG_TAG, ""+e.getMessage());
			KonyApplication.getLogger().log(2, LOG_TAG, Log.getStackTraceString(e));
			errorCode = 1000;
			errorMessage = "Unknown Error while connecting";
			return;
		}
		finally {
			ValueConverter.closeQuietly(outputStream);
		}
	}

	/**
	 * Pin checks run only for HTTPS connections and only when pinning is enabled.
	 */
	public void configureSsl() throws Exception {
		if (httpUrlConnection instanceof HttpsURLConnection) {
			if (PublicKeyPinner.isPinningEnabled()) {
				new PublicKeyPinner().verifyPins((HttpsURLConnection) httpUrlConnection);
			}
		}
	}

	/**
	 * Throws ServiceException, carrying buildResult data, when there is no connection, an error is
	 * recorded, or the body cannot be read. Non-success answers are either redirected through a
	 * new instance, whose result is returned, or validated and thrown. Success returns {response,
	 * result}.
	 */
	public static Object[] processResponse(ServiceInvokerUrlConnection serviceRequest) throws ServiceException {
		Object response = null;

		if (serviceRequest.httpUrlConnection == null || serviceRequest.errorCode != -1) {
			ServiceException se = new ServiceException(serviceRequest.getStatusCode(),
					serviceRequest.getErrorMessage());
			se.setResponseData(serviceRequest.buildResult());
			throw se;
		}
		byte[] bytes = null;
		try {
			// A read failure is reported as 1011 "Network error"; the stream is closed either way.
			bytes = HttpIntegrityValidator.readAll(serviceRequest.inputStream);
		} catch (Exception ioe) {
			KonyApplication.getLogger().log(0, LOG_TAG, ""+ioe.getMessage());
			serviceRequest.errorCode = 1011;
			serviceRequest.errorMessage = "Network error";
			
			ServiceException se = new ServiceException(serviceRequest.getStatusCode(),
					serviceRequest.getErrorMessage());
			se.setResponseData(serviceRequest.buildResult());
			throw se;
		} finally {
			ValueConverter.closeQuietly(serviceRequest.inputStream);
		}

		if(bytes != null) {
			if (serviceRequest.responseType == 1) {
				response = bytes;
			} else {
				response = new String(bytes);
			}
		}
		if (!serviceRequest.isSuccess()) {
			if(serviceRequest.httpUrlConnection != null) {
				String location = null;
				String location_header = serviceRequest.httpUrlConnection.getHeaderField("Location");
				String location_header1 = serviceRequest.httpUrlConnection.getHeaderField("location");
				if(location_header != null) {
					location = location_header;
				} else if (location_header1 != null) {
					location = location_header1;
				}
				// 302 is always followed; 301 and 307 are followed only with
				// follow_permanent_redirect. The decision uses status saved by execute or
				// getBodyStream.
				if (serviceRequest.status == HttpURLConnection.HTTP_MOVED_TEMP || (serviceRequest.follow_permanent_redirect &&
						(serviceRequest.status == HttpURLConnection.HTTP_MOVED_PERM || serviceRequest.status == 307))) {
					KonyApplication.getLogger().log(0, LOG_TAG, "Redirection Location = "+ location);
					try {
						new URL(location);
					} catch (MalformedURLException deq) {
						// relative location: resolve against the original url
						String existingPath = serviceRequest.parsedUrl.getPath();
						if (!existingPath.equals("")) {
							int indexOfPath = serviceRequest.url.indexOf(existingPath, serviceRequest.url.indexOf("://") + 3);
							String baseUrl = serviceRequest.url.substring(0, indexOfPath);
							location = baseUrl + location;
						} else {
							location = serviceRequest.url + location;
						}
					}
					// The new request copies only the redirect flags, responseType and method;
					// headers, params, options and the cache flag are not carried over.
					ServiceInvokerUrlConnection conn = new ServiceInvokerUrlConnection(location);
					conn.follow_redirect_with_default_method = serviceRequest.follow_redirect_with_default_method;
					conn.responseType = serviceRequest.responseType;
					conn.follow_permanent_redirect = serviceRequest.follow_permanent_redirect;
					conn.method = serviceRequest.method;
					ValueConverter.closeQuietly(serviceRequest.inputStream);
					conn.execute();
					Object[] res = processResponse(conn);
					response = res[0];
					if(res[1] != null) {
						@SuppressWarnings("unchecked")
						HashMap<String, Object>  result = (HashMap<String, Object>) res[1];
						return new Object[]{response, result};
					} else {
						return new Object[]{response,null};
					}
				}
			}
			// Even on failure, responses outside 300–309 are still checked, so integrityStatus in
			// the thrown result reflects the validation.
			if ((serviceRequest.validator != null && serviceRequest.validator.isValidateResp())) {
				String contentType = ResponseTypeHelper.getResponseType(serviceRequest.httpUrlConnection);
				String checksum = null;

				if (serviceRequest.status < HttpURLConnection.HTTP_MULT_CHOICE || serviceRequest.status > 309) {

					checksum = serviceRequest.getResponseHeader(serviceRequest.validator.getHeaderName());

					// For raw data only the checksum header is validated; other types validate the
					// body bytes against it.
					if(contentType == "rawdata") {
						KonyApplication.getLogger().log(0, LOG_TAG, "Service failure HTTP_RESPONSE_TYPE_RAWDATA case");
						serviceRequest.validator.validateResponse(checksum);
					} else {
						if (bytes != null) {
							KonyApplication.getLogger().log(0, LOG_TAG, "response contentLength = " + bytes.length);
						} else {
							KonyApplication.getLogger().log(0, LOG_TAG, "response is Empty ");
						}
						if (checksum != null) {
							KonyApplication.getLogger().log(0, LOG_TAG, "Checksum Byte array Length = " + checksum.length());
						} else {
							KonyApplication.getLogger().log(0, LOG_TAG, "response Checksum is Empty ");
						}
						serviceRequest.validator.validateResponseBody(checksum, bytes);
					}
				}
			}
			ValueConverter.closeQuietly(serviceRequest.inputStream);
			ServiceException se = new ServiceException(serviceRequest.getStatusCode(),
					serviceRequest.getErrorMessage());
			se.setResponseData(serviceRequest.buildResult());
			throw se;
		}

		// The result map is built only when a body was read; response headers are then logged.
		HashMap<String, Object> result = null;
		if(response != null) {
			result = serviceRequest.buildResult();
		}
		if(response != null) {
			Map<String, List<String>> headerFields = serviceRequest.httpUrlConnection.getHeaderFields();
			if(headerFields != null) {
				int numOfHeaders = headerFields.size();
				for(int i = 0;i < numOfHeaders; i++){
					if(serviceRequest.httpUrlConnection.getHeaderField(i) != null && serviceRequest.httpUrlConnection.getHeaderField(serviceRequest.httpUrlConnection.getHeaderField(i)) != null) {
						KonyApplication.getLogger().log(0, LOG_TAG, "Response Header - Name  = " + serviceRequest.httpUrlConnection.getHeaderField(i) + " Value = " + serviceRequest.httpUrlConnection.getHeaderField(serviceRequest.httpUrlConnection.getHeaderField(i)));
					}
				}
			}
		}

		// The result is rebuilt after validation so that integrityStatus holds the validation
		// outcome.
		if (serviceRequest.validator != null && serviceRequest.validator.isValidateResp()) {
			String checksum = null;
			String contentType = ResponseTypeHelper.getResponseType(serviceRequest.httpUrlConnection);
			if (contentType == "rawdata") {
				KonyApplication.getLogger().log(0, LOG_TAG, "HTTP_RESPONSE_TYPE_RAWDATA case");
				checksum = serviceRequest.getResponseHeader(serviceRequest.validator.getHeaderName());
				serviceRequest.validator.validateResponse(checksum);
			} else {
				checksum = serviceRequest.getResponseHeader(serviceRequest.validator.getHeaderName());

				if (bytes != null) {
					KonyApplication.getLogger().log(0, LOG_TAG, "response contentLength = " + bytes.length);
				} else {
					KonyApplication.getLogger().log(0, LOG_TAG, "response is Empty ");
				}
				if (checksum != null) {
					KonyApplication.getLogger().log(0, LOG_TAG, "Checksum Byte array Length = " + checksum.length());
				} else {
					KonyApplication.getLogger().log(0, LOG_TAG, "response Checksum is Empty ");
				}
				serviceRequest.validator.validateResponseBody(checksum, bytes);
			}
			result = serviceRequest.buildResult();
		}


		return new Object[] { response, result };
	}

	@Override
    public void onDisconnected() {
		abort();
    }

	/**
	 * Builds the map carried by results and exceptions. "cookies" is always null, and "url" is the
	 * url without the GET query. "responsecode" is the raw HTTP code when a stream exists,
	 * otherwise the mapped status; for example, no connection with errorCode 1011 gives 1011.0.
	 * "headers" and "integrityStatus" are added when available.
	 */
	private HashMap<String, Object> buildResult() {
		HashMap<String, Object> result = new HashMap<String, Object>();
		if (httpUrlConnection != null) {
			CookieStore cookies = PersistentCookieHandler.getStore(url);
			cookies.getCookies();
		}
		result.put("cookies", null);

		Double statusNumber = null;
		if (httpUrlConnection != null && inputStream != null) {
			int responseCode = getResponseCode();
			statusNumber = responseCode != -1 ? new Double(responseCode) : new Double(getStatusCode());
		} else {
			statusNumber = new Double(getStatusCode());
		}

		result.put("responsecode", statusNumber);
		result.put("url", url);

		if (httpUrlConnection != null) {
			result.put("headers", getResponseHeaders());
		}

		if (validator != null)
			result.put("integrityStatus", validator.getResult());
		
		return result;
	}

	/**
	 * Walks headers by index and continues past the map size while a header still exists at that
	 * index. Entries with a null key are skipped, and getHeaderField(name) keeps one value per
	 * name.
	 */
	private HashMap<Object,Object> getResponseHeaders () {
		if(httpUrlConnection != null) {
			Map<String, List<String>> headerFields = httpUrlConnection.getHeaderFields();
			if(headerFields != null) {
				HashMap<Object,Object> responseHeaders = new HashMap<Object,Object>();
				int numOfHeaders = headerFields.size();
				for(int i = 0;i < numOfHeaders || httpUrlConnection.getHeaderField(i) != null; i++){
					String headerField = httpUrlConnection.getHeaderFieldKey(i);
					String headerFieldValue = httpUrlConnection.getHeaderField(headerField);
					if(headerField != null) {
						responseHeaders.put(headerField, headerFieldValue);
					}
				}
				return responseHeaders;
			}
		}
		return null;
	}

	/**
	 * Joins pairs as UTF-8 URL-encoded name=value with "&". Example: name "a b" and value "x&y"
	 * give "a+b=x%26y". A null value gives "name=", and a null name adds only the separator.
	 */
	private static String encodeParams(List<NameValuePair> nvps) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		boolean start = true;
		for (NameValuePair h : nvps) {
			if (start)
				start = false;
			else
				sb.append("&");
			String name = h.getName();
			String value = h.getValue();
			if (name != null) {
				sb.append(URLEncoder.encode(name, "UTF-8"));
				sb.append("=");
				if (value != null)
					sb.append(URLEncoder.encode(value, "UTF-8"));
			}
		}
		return sb.toString();
	}

	/**
	 * Returns null when the header is absent; the connection must already exist.
	 */
	private String getResponseHeader(String key) {
		return this.httpUrlConnection.getHeaderField(key);
	}

	@Override
	public void onConnected() {
	}
}
