// Stand-in for the ad SDK's constants: only the funnel type marker the record uses.
package com.ss.android.downloadad.api.constant;

public class AdBaseConstants {
    public @interface FunnelType {
    }
}
