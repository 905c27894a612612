// Stand-in for the plugin host's plugin record: the host's native libraries it shares.
package com.bytedance.pangle.plugin;

import java.util.ArrayList;
import java.util.List;

public class Plugin {
    public final List<String> mSharedHostSos = new ArrayList<>();
}
