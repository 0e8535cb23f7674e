package app.recycler;

import android.os.Handler;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** Sends requests through {@link ServiceInvokerUrlConnection} off the calling thread and hands back their outcome. */
public final class HttpRequestManager {

	private static final HttpRequestManager instance = new HttpRequestManager();
	private final AtomicInteger requestIds = new AtomicInteger();

	private HttpRequestManager() {
	}

	public static HttpRequestManager getInstance() {
		return instance;
	}

	/**
	 * Sends the request on a thread of its own: params from the iterator's entries and from the data map, if any;
	 * options as for a service call ("method", "timeout"...). The handler's callbacks run on callbackHandler's thread.
	 */
	public void sendRequest(final String url, final Iterator params, final Map data, final Hashtable options,
			final Handler callbackHandler, ResponseHandler handler) {
		final ResponseHandler own = handler.copy();
		new Thread(new Runnable() {
			@Override
			public void run() {
				perform(url, params, data, options, callbackHandler, own);
			}
		}).start();
	}

	/** Sends the request on this thread. */
	void perform(String url, Iterator params, Map data, Hashtable options, Handler callbackHandler, final ResponseHandler handler) {
		final int requestId = requestIds.incrementAndGet();
		deliver(callbackHandler, new Runnable() {
			@Override
			public void run() {
				handler.onStart(requestId);
			}
		});
		ServiceInvokerUrlConnection request = new ServiceInvokerUrlConnection(url);
		if (options != null) {
			request.setOptions(options);
		}
		while (params != null && params.hasNext()) {
			Map.Entry entry = (Map.Entry) params.next();
			request.addParam(entry.getKey(), entry.getValue());
		}
		if (data != null) {
			for (Object key : data.keySet()) {
				request.addParam(key, data.get(key));
			}
		}
		request.execute();
		try {
			final Object[] result = ServiceInvokerUrlConnection.processResponse(request);
			deliver(callbackHandler, new Runnable() {
				@Override
				public void run() {
					handler.onSuccess(result[0] == null ? null : result[0].toString(), (HashMap<String, Object>) result[1]);
				}
			});
		} catch (final ServiceException e) {
			deliver(callbackHandler, new Runnable() {
				@Override
				public void run() {
					handler.onError(e.getErrorCode(), e.getMessage(), e.getResponseData());
				}
			});
		} finally {
			request.close();
		}
	}

	private static void deliver(Handler callbackHandler, Runnable callback) {
		if (callbackHandler == null) {
			callback.run();
		} else {
			callbackHandler.post(callback);
		}
	}
}
