package com.fssmyxgs.hbbqapp;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.lang.reflect.Field;

import adswitch.AdSwitchHolder;
import api.splash.Splash_API_KS;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The start-up singletons (the ad switch with its DataStore, the ad SDK stand-ins) are static and
 * outlive Robolectric's per-test Application and files; {@link #reset} drops them so each test
 * starts with no ad config and an SDK that has not started.
 */
public final class AppSingletons {
  private AppSingletons() {}

  public static void reset() throws ReflectiveOperationException {
    set(Class.forName("adswitch.AdSwitchHolder"), null, "INSTANCE", null);
    Field delegate = Class.forName("com.zenvivel.switchmodel.util.SettingsStore").getDeclaredField("dataStoreDelegate$delegate");
    delegate.setAccessible(true);
    Object singleton = delegate.get(null);
    set(singleton.getClass(), singleton, "INSTANCE", null);
    set(Class.forName("com.zenvivel.toutiaolibrary.TTManagerHolder"), null, "initSuccess", false);
    Splash_API_KS.setAdAvailable(false);
    // the ad-switch request goes to this machine: the pom's setting, put back if a test cleared it
    if (System.getProperty("adswitch.url") == null) {
      System.setProperty("adswitch.url", "http://127.0.0.1:9/switch?t=");
    }
  }

  /**
   * Fetches the given ad-switch reply from a local server the way the app does and waits until it
   * is cached; {@code isCached} tells when.
   */
  public static void cacheAdConfig(Context context, String json, java.util.function.BooleanSupplier isCached) throws Exception {
    String url = System.getProperty("adswitch.url");
    try (MockWebServer server = new MockWebServer()) {
      server.enqueue(new MockResponse().setBody(json));
      System.setProperty("adswitch.url", server.url("/switch?t=").toString());
      AdSwitchHolder.Companion.getInstance().sendRequest(context, "channel", 1, "1.0");
      waitFor(isCached);
    } finally {
      System.setProperty("adswitch.url", url);
    }
  }

  public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + 5000;
    while (!condition.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.sleep(20);
    }
  }

  private static void set(Class<?> cls, Object target, String name, Object value) throws ReflectiveOperationException {
    Field f = cls.getDeclaredField(name);
    f.setAccessible(true);
    f.set(target, value);
  }
}
