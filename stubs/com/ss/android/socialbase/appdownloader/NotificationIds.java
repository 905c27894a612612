// Stand-in for the app downloader's notification resource ids: the layout, views, icons, colours of
// res/layout/appdownloader_notification.xml and its values, and the platform's notification title style.
package com.ss.android.socialbase.appdownloader;

import com.fssmyxgs.hbbqapp.R;

public class NotificationIds {
    public static int getLayoutId() { return R.layout.appdownloader_notification; }
    public static int getRootViewId() { return R.id.appdownloader_root; }
    public static int getIconViewId() { return R.id.appdownloader_icon; }
    public static int getTitleViewId() { return R.id.appdownloader_title; }
    public static int getSubtitleId() { return R.id.appdownloader_subtitle; }
    public static int getProgressViewId() { return R.id.appdownloader_progress_layout; }
    public static int getDefaultProgressId() { return R.id.appdownloader_progress; }
    public static int getActiveProgressId() { return R.id.appdownloader_progress_active; }
    public static int getSizeTextViewId() { return R.id.appdownloader_progress_size; }
    public static int getStatusViewId() { return R.id.appdownloader_progress_status; }
    public static int getInfoViewId() { return R.id.appdownloader_info_layout; }
    public static int getSizeViewId() { return R.id.appdownloader_info_size; }
    public static int getStatusTextViewId() { return R.id.appdownloader_info_status; }
    public static int getSuccessIconId() { return R.drawable.appdownloader_notification_download; }
    public static int getPausedIconId() { return R.drawable.appdownloader_notification_paused; }
    public static int getErrorIconId() { return R.drawable.appdownloader_notification_error; }
    public static int getTitleColor() { return R.color.appdownloader_notification_title; }
    public static int getColorResId() { return R.color.appdownloader_notification_background; }
    /** A colour resource (usable as a view background). */
    public static int getBackgroundColor() { return R.color.appdownloader_notification_button; }
    public static int getStyle() { return android.R.style.TextAppearance_Material_Notification_Title; }
    public static int getTextColorAttr() { return android.R.attr.textColor; }
    public static int getTextSizeAttr() { return android.R.attr.textSize; }
}
