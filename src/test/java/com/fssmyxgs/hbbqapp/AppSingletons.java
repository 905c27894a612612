package com.fssmyxgs.hbbqapp;

import java.lang.reflect.Field;

import api.splash.Splash_API_KS;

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
  }

  private static void set(Class<?> cls, Object target, String name, Object value) throws ReflectiveOperationException {
    Field f = cls.getDeclaredField(name);
    f.setAccessible(true);
    f.set(target, value);
  }
}
