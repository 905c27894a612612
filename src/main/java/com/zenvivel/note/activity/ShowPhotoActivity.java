/*
 * Shows one image full screen in a zoomable, tiled image view, taking the source path from an
 * Intent extra; a tap closes the activity with a fade. Loading starts only when a second extra is
 * present. In that case setupToolbar installs an event listener before calling setImage, so a load
 * error can swap in a FileProvider content URI, retried once on a later main-thread message. Two
 * XOR-masked char tables hold the extra keys and path fragments, each read through its own decode
 * helper.
 */
package com.zenvivel.note.activity;

import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import androidx.core.content.FileProvider;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.zenvivel.note.utils.StorageMigrator;
import com.zenvivel.umlibrary.UMPostUtils;
import com.fssmyxgs.hbbqapp.R;

import java.io.File;

public class ShowPhotoActivity extends BaseActivity {

    private static final short[] encodedChars = {3047, 3036, 3035, 3011, 3044, 3036, 3035, 3008, 3035, 3061, 3031,
            3008, 3037, 3010, 3037, 3008, 3021, 2970, 3037, 3033, 3029, 3027, 3025, 3051, 3009, 3014, 3037, 1910, 1869,
            1866, 1874, 1909, 1869, 1866, 1873, 1866, 1892, 1862, 1873, 1868, 1875, 1868, 1873, 1884, 1803, 1868, 1864,
            1860, 1858, 1856, 1914, 1872, 1879, 1868, 1914, 1863, 1870};

    private static final short[] listenerChars = {-19141, -22202, -22265, -22266, -22243, -22260, -22247, -22272,
            -22262, -22246, -20246, -20318, -20307, -20312, -20319, -20300, -20298, -20309, -20302, -20307, -20320,
            -20319, -20298, -27565};

    @Override
    protected int getLayoutId() {
        return R.layout.activity_showphoto;
    }

    @Override
    protected void setupToolbar() {
        SubsamplingScaleImageView imageView = findViewById(R.id.tiv_image);
        Intent intent = getIntent();
        // path is final so the anonymous listener can reuse it in onImageLoadError to build the
        // fallback suffix.
        final String path = intent.getStringExtra(decodeString(0, 27, 2996));
        if (intent.getStringExtra(decodeString(27, 57, 1829)) != null) {
            // The custom minimum scale type makes the view honour setMinScale, so zoom is bounded
            // between 0.1x and 5x.
            imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CUSTOM);
            imageView.setMinScale(0.1f);
            imageView.setMaxScale(5.0f);
            imageView.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
                @Override
                public void onReady() {

                }

                @Override
                public void onImageLoaded() {

                }

                @Override
                public void onPreviewLoadError(Exception e) {

                }

                // On failure, retry through a FileProvider content URI for the same file name
                @Override
                public void onImageLoadError(Exception e) {
                    // The directory is assembled from documentsRoot and two fixed fragments around
                    // the package name. It is created first if absent.
                    File photoDir = new File(StorageMigrator.documentsRoot + File.separator + decodeListenerString(0, 1, -19179) + getPackageName() + decodeListenerString(1, 10, -22167));
                    if (!photoDir.exists()) photoDir.mkdirs();
                    // The authority is the package name plus a fixed fragment. getUriForFile
                    // throws IllegalArgumentException if no provider with that authority covers
                    // the directory.
                    Uri uri = FileProvider.getUriForFile(ShowPhotoActivity.this, getPackageName() + decodeListenerString(10, 23, -20284), photoDir);
                    String suffix = "";
                    // The suffix is the tail of path starting at the last occurrence of a
                    // one-character marker. With no marker it stays empty, and the fallback is the
                    // directory URI alone.
                    if (path.lastIndexOf(decodeListenerString(23, 24, -27524)) != -1) {
                        suffix = path.substring(path.lastIndexOf(decodeListenerString(23, 24, -27524)));
                    }
                    final Uri fallbackUri = Uri.parse(uri + suffix);
                    // The fallback is tried once: a failing fallback leaves the view empty.
                    imageView.setOnImageEventListener(null);
                    // Handler() binds to the calling thread's looper, so setImage runs as a later
                    // message rather than inside the error callback that is still in progress.
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Uses the same starting state as the first load: scale 1, center
                            // (0,0), orientation 0.
                            imageView.setImage(ImageSource.uri(fallbackUri),new ImageViewState(1.0f,new PointF(0,0),0));
                        }
                    });
                }

                @Override
                public void onTileLoadError(Exception e) {

                }

                @Override
                public void onPreviewReleased() {

                }
            });
            // Initial load; a failure here reaches onImageLoadError above, which swaps in the
            // fallback.
            imageView.setImage(ImageSource.uri(Uri.parse(path)),new ImageViewState(1.0f,new PointF(0,0),0));
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called right after finish so the fade pair replaces the default closing
                // animation.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        UMPostUtils.INSTANCE.onActivityPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UMPostUtils.INSTANCE.onActivityResume(this);
    }

    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedChars[start + index] ^ key);
        }
        return new String(chars);
    }

    /**
     * Same loop as decodeString, but over listenerChars. Both the table entries and the keys are
     * negative, so the sign-extended high bits cancel in the XOR before the char cast keeps the
     * low 16.
     */
    private static String decodeListenerString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (listenerChars[start + index] ^ key);
        }
        return new String(chars);
    }
}
