/*
 * Runs the app's launch path inside one Robolectric test and records what appears on screen.
 * launch() builds the launcher activity, runs its main looper, and clicks the agree button if a
 * dialog is showing. It then moves the looper clock on ten seconds and builds whatever activity
 * the first one started. Each screen goes through show(), which lays out and draws its root view
 * and calls dump() to walk the tree into the shared report, written to a file at the end. The
 * report buffer and the screenshot counter carry state from one show() call to the next.
 */
package com.fssmyxgs.hbbqapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app the way the launcher does: Application from the manifest, then the
 * MAIN/LAUNCHER activity resolved through the PackageManager. On a first start that is the splash
 * screen with the privacy dialog; the run agrees, as a user would, and follows the splash on to the
 * main screen. Each screen (and the dialog) is printed as a view tree (target/screenshots/launch.txt)
 * and drawn to target/screenshots/launch-1.png, launch-2.png, ...   mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
  /**
   * The report grows across every show() call and is printed and written to launch.txt only after
   * both activities have closed.
   */
  private final StringBuilder sb = new StringBuilder();
  /**
   * Numbers the PNG files; it starts at 0 and is pre-incremented, so the first file is
   * launch-1.png.
   */
  private int screens;

  @Test public void launch() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    AndroidxStartup.run(app);
    // a device has its primary external storage, which the main screen's storage check asks about
    ShadowEnvironment.addExternalDir("emulated");
    // The PackageManager returns null here when the merged manifest has no MAIN/LAUNCHER activity
    // for the package, and the assert turns that into a readable failure.
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    assertNotNull("no MAIN/LAUNCHER activity in the merged manifest", launch);
    sb.append("application ").append(app.getClass().getName()).append('\n');
    // setup() takes the activity through create, start, resume and visible; try-with-resources
    // closes the controller when the block ends.
    try (ActivityController<? extends Activity> splash = Robolectric.buildActivity(activityClass(launch), launch).setup()) {
      // The paused main looper holds tasks posted during setup until it is idled, so the tree is
      // dumped only after they run.
      shadowOf(Looper.getMainLooper()).idle();
      show("launched " + splash.get().getClass().getName(), splash.get().getWindow().getDecorView());
      // The latest dialog can be null or already dismissed, which is why it is only shown and
      // clicked while isShowing() holds.
      Dialog privacy = ShadowDialog.getLatestDialog();
      if (privacy != null && privacy.isShowing()) {
        show("over it the dialog " + privacy.getClass().getName() + "; the run agrees", privacy.getWindow().getDecorView());
        privacy.findViewById(R.id.privacy_agree).performClick();
      }
      // Moves the looper clock forward ten seconds, so any task the splash posted with a delay up
      // to that long runs before the started intent is read.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
      // Robolectric records intents passed to startActivity instead of launching them; this pops
      // the oldest one, or null if none was started.
      Intent next = shadowOf(app).getNextStartedActivity();
      assertNotNull("the splash screen opened nothing", next);
      try (ActivityController<? extends Activity> main = Robolectric.buildActivity(activityClass(next), next).setup()) {
        shadowOf(Looper.getMainLooper()).idle();
        show("then " + main.get().getClass().getName(), main.get().getWindow().getDecorView());
      }
    }
    System.out.println(sb);
    // The screenshots directory already exists here, because show() has created it at least once
    // before this line.
    Files.writeString(new File("target/screenshots/launch.txt").toPath(), sb);
  }

  @SuppressWarnings("unchecked")
  private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
    // The launch intent and the splash's started intent are both resolved by their explicit
    // component class name.
    return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
  }

  private void show(String title, View root) throws Exception {
    // A dialog's decor view may not have been laid out yet. It is then measured at the full
    // display width, 720 px for w360dp at xhdpi (density 2), and its height is left to the
    // content.
    if (root.getWidth() == 0) {
      root.measure(View.MeasureSpec.makeMeasureSpec(root.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
      root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
    }
    sb.append(title).append('\n');
    dump(root, 1, sb);
    // The bitmap takes the view's laid-out size, so the picture matches the sizes printed in the
    // dump.
    Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bmp));
    File out = new File("target/screenshots/launch-" + (++screens) + ".png");
    // The first call creates target/screenshots; on later calls mkdirs just returns false.
    out.getParentFile().mkdirs();
    try (FileOutputStream fos = new FileOutputStream(out)) { bmp.compress(Bitmap.CompressFormat.PNG, 100, fos); }
    sb.append("  screenshot: ").append(out.getAbsolutePath()).append('\n');
  }

  /**
   * Depth 1 indents two spaces, and each nesting level adds two more. Views that are INVISIBLE or
   * GONE are skipped together with their whole subtree.
   */
  static void dump(View v, int depth, StringBuilder sb) {
    if (v.getVisibility() != View.VISIBLE) return;
    sb.append("  ".repeat(depth)).append(v.getClass().getSimpleName());
    if (v.getId() != View.NO_ID) {
      // Ids not defined in resources, such as generated ones, make the name lookup throw; the line
      // is then printed without a #name.
      try { sb.append(" #").append(v.getResources().getResourceEntryName(v.getId())); } catch (Exception ignored) { }
    }
    // Only TextViews with non-empty text get their text quoted, so empty labels do not clutter the
    // dump.
    if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(" \"").append(((TextView) v).getText()).append('"');
    sb.append(" [").append(v.getWidth()).append('x').append(v.getHeight()).append("]\n");
    if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), depth + 1, sb);
  }
}
