// Stand-in for the plugin host's entry (the host is not rebuilt): the host Application it was started
// with, and the plugins it knows by name.
package com.bytedance.pangle;

import android.app.Application;

import com.bytedance.pangle.plugin.Plugin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Zeus {
    private static volatile Application appApplication;
    private static final Map<String, Plugin> PLUGINS = new ConcurrentHashMap<>();

    public static void init(Application application) {
        appApplication = application;
    }

    public static Application getAppApplication() {
        return appApplication;
    }

    /** The plugin of that name; a name seen first gets a plugin with no shared host libraries. */
    public static Plugin getPlugin(String pluginName) {
        return PLUGINS.computeIfAbsent(pluginName, name -> new Plugin());
    }
}
