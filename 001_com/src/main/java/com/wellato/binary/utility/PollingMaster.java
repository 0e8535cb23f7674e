package com.wellato.binary.utility;

import android.util.Base64;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.KNYNetworkUtility;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * The polling thread of the on-demand binary download. Each round it has JS prepare its jobs (prepareJobs), takes
 * them (getJobs answers a table whose list holds one table per job: id, url, optional headers), downloads each
 * job's url into the blob file named by its id (as base64, see BlobStoreUtil), and hands the job and the file to the
 * success callback, or the job and the error's message to the error callback. Without jobs it waits to be notified
 * or for the next poll. An error of the JS callbacks ends the thread; DownloadUtil.restartThread starts it again.
 */
class PollingMaster implements Runnable {

	private volatile boolean stopped;

	void resetThreadState() {
		stopped = false;
	}

	@Override
	public void run() {
		while (!stopped) {
			try {
				call(RegisteredCallbackUtility.prepareJobsCallback);
				Object[] result = call(RegisteredCallbackUtility.getJobsCallback);
				LuaTable jobs = result != null && result.length > 0 && result[0] instanceof LuaTable ? (LuaTable) result[0] : null;
				if (jobs == null || jobs.list.isEmpty()) {
					PollingUtility.getInstance().waitForJobs();
					continue;
				}
				for (Object job : jobs.list) {
					runJob((LuaTable) job);
				}
			} catch (Exception e) {
				BinaryLogger.logError("Polling master stops: " + e);
				stopped = true;
				call(RegisteredCallbackUtility.errorCallback, null, String.valueOf(e.getMessage()));
			}
		}
	}

	private void runJob(LuaTable job) throws InterruptedException {
		final BlockingQueue<Object[]> answer = new ArrayBlockingQueue<>(1);
		HashMap<String, String> headers = new HashMap<>();
		Object jobHeaders = job.map.get("headers");
		if (jobHeaders instanceof LuaTable) {
			for (Map.Entry<Object, Object> header : ((LuaTable) jobHeaders).map.entrySet()) {
				headers.put(String.valueOf(header.getKey()), String.valueOf(header.getValue()));
			}
		}
		KNYNetworkUtility.GET(String.valueOf(job.map.get("url")), null, headers, new INetworkCallback() {
			@Override
			public void onNetworkResponseReceived(HashMap response, NetworkException exception) {
				answer.add(new Object[]{response == null ? null : response.get("httpResponse"), exception});
			}
		}, new HashMap<String, Object>(Collections.singletonMap("context", KonyMain.getAppContext())));
		Object[] result = answer.take();
		KNYHttpResponse response = (KNYHttpResponse) result[0];
		if (result[1] != null || response == null) {
			call(RegisteredCallbackUtility.errorCallback, job, String.valueOf(((Exception) result[1]).getMessage()));
			return;
		}
		String filePath = BlobStoreUtil.saveBase64File(String.valueOf(job.map.get("id")), Base64.encodeToString(response.getBody(), Base64.NO_WRAP));
		if (filePath == null) {
			call(RegisteredCallbackUtility.errorCallback, job, "The binary could not be saved");
		} else {
			BinaryLogger.logDebug("Polling master saved job " + job.map.get("id") + " into " + filePath);
			call(RegisteredCallbackUtility.successCallback, job, filePath);
		}
	}

	private static Object[] call(Function callback, Object... args) {
		return callback == null ? null : callback.execute(args);
	}
}
