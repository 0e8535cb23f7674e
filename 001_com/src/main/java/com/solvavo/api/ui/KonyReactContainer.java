/*
 * Hosts a React Native app inside an Android view and loads its JavaScript bundle from the assets
 * folder named by the app id. The caller sets the app id and, optionally, a list of native package
 * class names, then calls startReactApp. That call builds the instance manager, registers a
 * listener that forwards activity resume, pause and results to the manager, shows a loading dialog
 * and starts the app. The dialog is dismissed once the view attaches to the instance. cleanup
 * tears these steps down and unregisters the listener.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.content.Intent;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.shell.MainReactPackage;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.ffi.KonyActivityLifeCycleListener;
import com.solvavo.reactNative.bridge.KonyReactNativePackage;
import com.solvavo.vm.LuaTable;

import app.recycler.AppConfig2;
import app.recycler.IntrinsicSizeView;

import java.util.Vector;

public final class KonyReactContainer extends ReactRootView implements Tagged, IntrinsicSizeView {
  private static String TAG = "KonyReactNativeContainer";
  private static String BUNDLE_FILE = "index.android.bundle";
  ReactInstanceManager reactManager;
  private String appId;
  private Vector<String> nativeModules;
  /**
   * Created once per container and bound to it, so each forwarded event reads this container's
   * reactManager; it does nothing before startReactApp builds a manager or after cleanup clears
   * it.
   */
  private ReactLifecycleListener lifecycleListener = this.new ReactLifecycleListener();
  LoadingDialog loadingDialog;
  public KonyReactContainer(Context context) {
    super(context);
  }
  
  public final void setAppId(String id) {
    appId = id;
  }
  public final void setNativeModules(LuaTable nativeModules) {
	  if (nativeModules != null) {
		  // A null table leaves any earlier list in place; each element is later loaded as a fully
		  // qualified class name.
		  this.nativeModules = (Vector) nativeModules.list;
	  }
  }
  public final void startReactApp() {
    // The id names both the bundle folder and the component started at the end, so nothing can be
    // built without it.
    if (appId == null) {
      KonyApplication.getLogger().log(2, TAG, "reactNativeAppID is null");
      return;
    }
    // With no activity, nothing is built or registered, and no error is logged.
    if (KonyMain.getActivityContext() != null) {
      
      // For example, app id "demo" gives the asset path "demo/index.android.bundle".
      String bundleFileName = appId + "/"+BUNDLE_FILE;
      ReactInstanceManagerBuilder builder  = ReactInstanceManager.builder()
          .setApplication(KonyMain.getActivityContext().getApplication())
          .setCurrentActivity(KonyMain.getActivityContext())
          .setBundleAssetName(bundleFileName)
          .setJSMainModulePath("index")
          .addPackage(new MainReactPackage())
          .addPackage(new KonyReactNativePackage())
          .setInitialLifecycleState(LifecycleState.RESUMED);
      if (nativeModules != null) {
    	  addNativeModules(builder);
      }
      reactManager = builder.build();
      KonyMain.addActivityLifeCycleListener(lifecycleListener);
      loadingDialog = LoadingDialog.create();
      loadingDialog.setMessage("");
      // If the activity already has a view, the dialog is shown at once; otherwise showing it is
      // posted to this view's message queue.
      if (KonyMain.getActivityContext().getCurrentView() != null) {
        loadingDialog.show();
      } else {
        post(new ShowLoadingTask(this));
      }
      startReactApplication(reactManager, appId, null);
    }
  }

  /**
   * Dismisses the loading dialog once the view is attached to the React instance.
   */
  @Override
  public final void onAttachedToReactInstance() {
    super.onAttachedToReactInstance();
    KonyApplication.getLogger().log(0, TAG, "onAttachedToReactInstance is called");
    // The field is cleared after dismissing, so a later attach does not dismiss the same dialog
    // again.
    if (loadingDialog != null) {
      loadingDialog.dismiss();
      loadingDialog = null;
    }
  }


  private void addNativeModules(ReactInstanceManagerBuilder builder) {
    if (nativeModules!= null) {
      for (String nativeModulePackage : nativeModules) {
        try {
          KonyApplication.getLogger().log(0, TAG, "nativeModulePackage class name = "+nativeModulePackage);
          // Each name is loaded and created through its no-argument constructor; a lookup or
          // construction failure is logged and the loop moves on to the next name.
          Class clazz = Class.forName(nativeModulePackage);
          builder.addPackage((ReactPackage)clazz.newInstance());
        } catch (ClassNotFoundException e) {
          KonyApplication.getLogger().log(2, TAG, "ClassNotFoundException for "+e.getMessage()+
          			" ,check are you passing fully qualified class name ? ");
        } catch(InstantiationException e){
          KonyApplication.getLogger().log(2, TAG, e.getMessage());
        } catch (IllegalAccessException e) {
          KonyApplication.getLogger().log(2, TAG, e.getMessage());
        }
      }
    }
  }

  @Override
  public final long getIntrinsicWidth() {
    return AppConfig2.getLong("BrowserWidth");
  }

  @Override
  public final long getIntrinsicHeight() {
    return AppConfig2.getLong("BrowserHeight");
  }

  public final void cleanup() {
    // With no manager, as when startReactApp returned early, only the unmount and the listener
    // removal run.
    if (reactManager != null) {
      reactManager.onHostDestroy(KonyMain.getActivityContext());      
    }
    // Unmounting comes after the host-destroy call and before the manager itself is destroyed.
    unmountReactApplication();
    if (reactManager != null) {
      reactManager.destroy();
      reactManager = null;
    }
    KonyMain.removeActivityLifeCycleListener(lifecycleListener);
  }
 
  public final class ReactLifecycleListener extends KonyActivityLifeCycleListener {
    private KonyReactContainer owner;

    public ReactLifecycleListener() {
      super();
      // Keeps the enclosing container so the callbacks below reach its current manager.
      owner = KonyReactContainer.this;
    }

    @Override
    public final void onResume() {
      if (owner.reactManager != null) {
        owner.reactManager.onHostResume(KonyMain.getActivityContext());
      }
    }

    @Override
    public final void onPause() {
      if (owner.reactManager !=null) {
        owner.reactManager.onHostPause(KonyMain.getActivityContext());
      }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
      if (owner.reactManager != null) {
        owner.reactManager.onActivityResult(KonyMain.getActivityContext(),requestCode, resultCode, data);
      }
    }

  }

	@Override
	public final String getWidgetType() {
		// Returns the same string as TAG rather than this class's simple name.
		return "KonyReactNativeContainer";
	}

}
