package app.recycler;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.solvavo.android.KonyMain;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Android's runtime permissions for the JS APIs. A permission code is a set of bits (4 camera, 256 microphone, 512
 * read storage, 1024 write storage) or a JS resource id (kony.os.RESOURCE_CAMERA, 1003). Statuses: 50000 not a
 * supported permission, 50001 denied, 50002 granted. The user's answers come back through KonyMain.
 */
public final class PermissionManager {

	public static final int STATUS_UNSUPPORTED = 50000;
	public static final int STATUS_DENIED = 50001;
	public static final int STATUS_GRANTED = 50002;

	/** Told the status of a request once the user has answered. */
	public interface PermissionCallback {
		void onStatus(int status);
	}

	private static final int[] BITS = {4, 256, 512, 1024};
	private static final String[] NAMES = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
			Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	private static final int RESOURCE_CAMERA = 1003;

	private static final AtomicInteger requestCodes = new AtomicInteger(0x4b00);
	private static final SparseArray<PermissionCallback> pending = new SparseArray<>();
	/** The requests of a set of permissions, whose answer is told per permission. */
	private static final SparseArray<String[]> pendingSets = new SparseArray<>();

	private PermissionManager() {
	}

	public static boolean isSupportedPermission(int code) {
		return code == RESOURCE_CAMERA || code > 0 && (code & ~(4 | 256 | 512 | 1024)) == 0;
	}

	private static String[] toNames(int code) {
		int bits = code == RESOURCE_CAMERA ? 4 : code;
		List<String> names = new ArrayList<>();
		for (int i = 0; i < BITS.length; i++) {
			if ((bits & BITS[i]) != 0) {
				names.add(NAMES[i]);
			}
		}
		return names.toArray(new String[0]);
	}

	private static int statusOf(String[] names) {
		for (String name : names) {
			if (ContextCompat.checkSelfPermission(KonyMain.getAppContext(), name) != PackageManager.PERMISSION_GRANTED) {
				return STATUS_DENIED;
			}
		}
		return STATUS_GRANTED;
	}

	public static int getPermissionStatus(int code) {
		String[] names = toNames(code);
		return names.length == 0 ? STATUS_UNSUPPORTED : statusOf(names);
	}

	public static int getNamedPermissionStatus(String name) {
		return statusOf(new String[]{name});
	}

	public static void requestPermission(int code, PermissionCallback callback) {
		request(toNames(code), callback);
	}

	public static void requestNamedPermission(String name, PermissionCallback callback) {
		request(new String[]{name}, callback);
	}

	/** Asks for each of the permissions; the callback gets the status of each. */
	public static void requestPermissions(String[] names, PermissionApi.PermissionRequest callback) {
		request(names, callback, true);
	}

	private static void request(String[] names, PermissionCallback callback) {
		request(names, callback, false);
	}

	private static void request(String[] names, PermissionCallback callback, boolean perPermission) {
		Activity activity = KonyMain.getActivityContext();
		if (statusOf(names) == STATUS_GRANTED || activity == null) {
			int[] statuses = new int[names.length];
			for (int i = 0; i < names.length; i++) {
				statuses[i] = getNamedPermissionStatus(names[i]);
			}
			deliver(callback, perPermission ? names : null, statuses, statusOf(names));
			return;
		}
		int requestCode = requestCodes.incrementAndGet() & 0xffff;
		synchronized (pending) {
			pending.put(requestCode, callback);
			if (perPermission) {
				pendingSets.put(requestCode, names);
			}
		}
		ActivityCompat.requestPermissions(activity, names, requestCode);
	}

	/** names: those of a set, told per permission; null: one status for all. */
	private static void deliver(PermissionCallback callback, String[] names, int[] statuses, int status) {
		if (names != null) {
			((PermissionApi.PermissionRequest) callback).onResult(names, statuses);
		} else {
			callback.onStatus(status);
		}
	}

	/** The user's answer to a request, handed on by KonyMain. */
	public static void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
		PermissionCallback callback;
		boolean perPermission;
		synchronized (pending) {
			callback = pending.get(requestCode);
			perPermission = pendingSets.get(requestCode) != null;
			pending.remove(requestCode);
			pendingSets.remove(requestCode);
		}
		if (callback == null) {
			return;
		}
		int[] statuses = new int[results.length];
		int status = results.length > 0 ? STATUS_GRANTED : STATUS_DENIED;
		for (int i = 0; i < results.length; i++) {
			statuses[i] = results[i] == PackageManager.PERMISSION_GRANTED ? STATUS_GRANTED : STATUS_DENIED;
			if (statuses[i] != STATUS_GRANTED) {
				status = STATUS_DENIED;
			}
		}
		deliver(callback, perPermission ? names : null, statuses, status);
	}

	/**
	 * The status of the permissions, asking the user first when they are not granted yet and this is not the main
	 * thread (which the answer needs); a denial throws a SecurityException with the message.
	 */
	public static int handlePermissionsSync(int code, String deniedMessage) {
		String[] names = toNames(code);
		int status = statusOf(names);
		if (status != STATUS_GRANTED && Looper.myLooper() != Looper.getMainLooper()) {
			final CountDownLatch answered = new CountDownLatch(1);
			final int[] result = {STATUS_DENIED};
			request(names, new PermissionCallback() {
				@Override
				public void onStatus(int answer) {
					result[0] = answer;
					answered.countDown();
				}
			});
			try {
				answered.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			status = result[0];
		}
		if (status != STATUS_GRANTED) {
			throw new SecurityException(deniedMessage);
		}
		return status;
	}

	public static void requirePermission(int code, String deniedMessage) {
		handlePermissionsSync(code, deniedMessage);
	}
}
