/*
 * Reads the image path from the launching intent, shows the decoded picture, then at once opens a
 * dialog whose confirm shares the file and whose cancel copies it into the public Pictures folder.
 * BaseActivity runs setupToolbar before initData, so path is set before either action can read it.
 * Both actions end the screen once they have run. Resume and pause are reported to UMPostUtils for
 * the whole time the screen is shown.
 */
package com.zenvivel.note.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.zenvivel.note.utils.DialogHelper;
import com.zenvivel.note.utils.ScrollViewShot;
import com.zenvivel.umlibrary.UMPostUtils;
import com.fssmyxgs.hbbqapp.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 长图预览：显示整篇笔记的截图，可保存到相册或分享
 */
public class SharePreviewActivity extends BaseActivity {
    private String path;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share_preview;
    }

    @Override
    protected void setupToolbar() {
        // The path is read here rather than in initData because setupToolbar runs first and
        // initData's dialog actions both use it.
        path = getIntent().getStringExtra(ScrollViewShot.EXTRA_SAVED_PATH);
        ImageView imageView = findViewById(R.id.iv_share_preview);
        imageView.setImageBitmap(BitmapFactory.decodeFile(path));
    }

    @Override
    protected void initData() {
        DialogHelper.showSharePicDialog(this, new DialogHelper.DialogCallback() {
            @Override
            public void onConfirm() {
                DialogHelper.dismissDialog();
                sharePicture();
            }

            @Override
            public void onCancel() {
                DialogHelper.dismissDialog();
                savePicture();
            }
        });
    }

    // 保存到相册（Pictures 目录）
    private void savePicture() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // The copy keeps the source file's name, so saving the same picture twice overwrites the
        // earlier copy in Pictures.
        File target = new File(dir, new File(path).getName());
        try (InputStream in = new FileInputStream(path); OutputStream out = new FileOutputStream(target)) {
            // The file is copied in 8 KB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            // Scanning the new file makes the media store list it, so gallery apps can see it.
            MediaScannerConnection.scanFile(this, new String[]{target.getAbsolutePath()}, null, null);
            Toast.makeText(this, R.string.share_pic_saved, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(this, R.string.share_pic_save_failed, Toast.LENGTH_SHORT).show();
        }
        // The screen closes whether or not the copy worked.
        finish();
    }

    // 以图片分享
    private void sharePicture() {
        // The authority is the package name plus NoteActivity's suffix, and FileProvider accepts
        // it only if it matches the provider declared for the app; the read grant lets the chosen
        // app open the file.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + NoteActivity.FILE_PROVIDER_SUFFIX, new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.send_to)));
        // The screen finishes right after the chooser opens, so returning from the share does not
        // come back to this preview.
        finish();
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
}
