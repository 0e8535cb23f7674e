/*
 * Robolectric tests of the device APIs as the JS layer calls them: permission check and request,
 * fingerprint status and authentication, the release of VM handles held by scripts and pages, and
 * MVC calls routed to a form's controller through JS functions. Each test first starts KonyMain
 * through ServiceCallTest.launch. Arguments go in as Object arrays, the way a script would pass
 * them, and results come back either in the returned array or through a MapUtilsTest.Callback.
 * Permission requests are answered by feeding the shadow activity's last recorded request back
 * into onRequestPermissionsResult.
 */
package app.recycler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DeviceApisTest {

	/**
	 * Waits for the callback's first call and reads the status entry of the table passed as its
	 * first argument; a callback that is never called fails the wait after ten seconds.
	 */
	private static Object status(MapUtilsTest.Callback callback) throws InterruptedException {
		return ((LuaTable) callback.await()[0]).getTable("status");
	}

	@Test
	public void permissionCheckAndRequestReportTheirStatus() throws Exception {
		KonyMain main = ServiceCallTest.launch();
		// Runtime requests can only be granted for permissions the manifest lists, so the declared
		// set is checked before any request is made.
		assertTrue(Arrays.asList(main.getPackageManager().getPackageInfo(main.getPackageName(), PackageManager.GET_PERMISSIONS)
				.requestedPermissions).containsAll(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.USE_FINGERPRINT, Manifest.permission.ACCESS_NETWORK_STATE)));
		// Code 1003 is the camera, as the request further down shows; before any grant its check
		// table carries a Double status and canRequestPermission.
		LuaTable check = (LuaTable) PermissionApi.checkPermission(new Object[]{1003.0})[0];
		assertEquals(50001.0, check.getTable("status"));
		assertEquals(true, check.getTable("canRequestPermission"));
		// An unsupported code such as 7 comes back with the Integer 50000, not a Double as for
		// 1003, so the boxed type matters to this equality.
		assertEquals(50000, ((LuaTable) PermissionApi.checkPermission(new Object[]{7.0})[0]).getTable("status"));

		MapUtilsTest.Callback answer = new MapUtilsTest.Callback();
		// The callback goes in the second slot, and nothing reaches it until the activity's result
		// is delivered below.
		PermissionApi.requestPermission(new Object[]{1003.0, answer});
		ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
		assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
		// The grant is made on the application shadow before the result is delivered, so the later
		// checkPermission also sees the camera as granted.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
		assertEquals(50002.0, status(answer));
		assertEquals(50002.0, ((LuaTable) PermissionApi.checkPermission(new Object[]{1003.0})[0]).getTable("status"));

		main = ServiceCallTest.launch(); // the system answers one request at a time per activity
		MapUtilsTest.Callback set = new MapUtilsTest.Callback();
		LuaTable names = MapUtilsTest.list(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		// The set is named by permission strings, not codes, and the answer is one table keyed by
		// each name.
		PermissionApi.requestPermissionSet(new Object[]{names, set});
		asked = shadowOf(main).getLastRequestedPermission();
		// Results pair with requestedPermissions by position: the granted CAMERA gives 50002.0 and
		// the denied RECORD_AUDIO gives 50001.0.
		main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
		LuaTable each = (LuaTable) set.await()[0];
		assertEquals(50002.0, each.getTable(Manifest.permission.CAMERA));
		assertEquals(50001.0, each.getTable(Manifest.permission.RECORD_AUDIO));

		MapUtilsTest.Callback unsupported = new MapUtilsTest.Callback();
		// An unsupported code still gets its callback, with the status as the Double 50000.0.
		PermissionApi.requestPermission(new Object[]{7.0, unsupported});
		assertEquals(50000.0, status(unsupported));
	}

	@Test
	public void aPermissionCodeOfItsBitsIsCheckedLikeItsResourceId() throws Exception {
		ServiceCallTest.launch();
		// Code 256 checks RECORD_AUDIO: its status moves from 50001.0 to 50002.0 once that one
		// permission is granted.
		assertEquals(50001.0, ((LuaTable) PermissionApi.checkPermission(new Object[]{256.0})[0]).getTable("status"));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		assertEquals(50002.0, ((LuaTable) PermissionApi.checkPermission(new Object[]{256.0})[0]).getTable("status"));
	}

	@Test
	public void fingerprintStatusAuthenticationAndCancel() throws Exception {
		KonyMain main = ServiceCallTest.launch();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
		FingerprintManager fingerprints = (FingerprintManager) main.getSystemService(Context.FINGERPRINT_SERVICE);
		// Keyguard security, the permission and the hardware are all set first, so the status
		// below depends only on enrolled fingerprints: 5007 with none, and 5000 once one is
		// enrolled.
		shadowOf((KeyguardManager) main.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
		ShadowFingerprintManager fingerprint = Shadow.extract(fingerprints);
		fingerprint.setIsHardwareDetected(true);
		FingerprintAuth auth = FingerprintAuth.getInstance(main);
		assertEquals(5007, auth.getAuthStatus(new Object[]{0.0})[0]);
		fingerprint.setDefaultFingerprints(1);
		assertEquals(5000, auth.getAuthStatus(new Object[]{0.0})[0]);

		MapUtilsTest.Callback result = new MapUtilsTest.Callback();
		// The arguments are the code, the result callback and an options table; the shadow's
		// authenticationSucceeds then drives the callback with 5000 and "No Error".
		auth.authenticate(new Object[]{0.0, result, new LuaTable()});
		fingerprint.authenticationSucceeds();
		assertArrayEquals(new Object[]{5000, "No Error"}, result.await());
	}

	@Test
	public void disposeAndReleaseHandTheVmHandlesBackOnTheJSThread() throws Exception {
		ServiceCallTest.launch();
		Object controller = new LuaTable();
		// Creating the script registers the controller in the VM under persistentHandle, so
		// getPersistent returns that very object.
		KonyScript script = new KonyScript(controller);
		long handle = script.persistentHandle;
		assertSame(controller, KonyJSVM.getPersistent(handle));
		script.dispose();
		KonyPage page = new KonyPage(new LuaTable());
		page.release();
		MapUtilsTest.Callback after = new MapUtilsTest.Callback();
		// dispose and release hand their handles back on the JS thread; the checks below run only
		// after a callback passed to executeAsync later has itself run.
		after.executeAsync(new Object[0]);
		after.await();
		assertTrue(script.isDisposed());
		assertNull(KonyJSVM.getPersistent(handle));
		assertTrue(page.isReleased());
		assertNull(KonyJSVM.getPersistent(page.persistentHandle));
	}

	/** A widget as a JS form holds it, shown by the view (null: not built). */
	static LuaWidget widget(LuaWidget parent, final View view) {
		// Only getWidget returns something real: the id is null, no child is ever found and
		// properties are ignored, so the code under test sees just the view and the parent chain.
		LuaWidget widget = new LuaWidget() {
			@Override
			public View getWidget() {
				return view;
			}

			@Override
			public String getID() {
				return null;
			}

			@Override
			public LuaWidget getChildWidget(String id) {
				return null;
			}

			@Override
			protected void applyProperty(Object key, Object value) {
			}
		};
		// In the MVC test this link places a button two levels below its form, and executeMvcCall
		// resolves that form from it.
		widget.parentWidget = parent;
		return widget;
	}

	@Test
	public void mvcCallsReachTheControllerThroughTheJsFunctions() throws Exception {
		ServiceCallTest.launch();
		// reset runs before the first call, which expects the executeInJsContext function to be
		// absent.
		KonyMvcUtils.reset();
		LuaWidget form = widget(null, null);
		form.setTable("_konyControllerName", "frmHomeController");
		// The button sits two levels below the form, so the call must climb the parents to the
		// widget that carries _konyControllerName.
		LuaWidget button = widget(widget(form, null), null);
		try {
			KonyMvcUtils.executeMvcCall("onClick", new Object[]{button, "x"});
			fail();
		} catch (RuntimeException e) {
			assertEquals("executeInJsContext Function not found", e.getMessage());
		}

		MapUtilsTest.Callback inContext = new MapUtilsTest.Callback();
		// Once a function is defined under this path, it receives the form, the event name and the
		// original arguments as one list.
		KonyJSVM.defineFunction("_kony.mvc.executeInJsContext", inContext);
		KonyMvcUtils.executeMvcCall("onClick", new Object[]{button, "x"});
		Object[] args = inContext.await();
		assertSame(form, args[0]);
		assertEquals("onClick", args[1]);
		assertEquals(Arrays.asList(button, "x"), args[2]);

		// The form controller is whatever initializeFormViewController returns for the form; here
		// that is the controller name with a prefix.
		KonyJSVM.defineFunction("_kony.mvc.initializeFormViewController", new Function() {
			@Override
			public Object[] execute(Object[] args) {
				return new Object[]{"controller of " + ((LuaWidget) args[0]).getTable("_konyControllerName")};
			}
		});
		assertEquals("controller of frmHomeController", KonyMvcUtils.initFormController(form));
	}
}
