/*
 * Robolectric tests that drive the note screen's photo button through PhotoPickActivity and back
 * into NoteActivity, by album or by camera. They then check what lands in the note body, the
 * background copy work tagged with BackUPWorker's class name, the full-screen ShowPhotoActivity
 * viewer and deletion. setUp gives every test fresh shared storage and a fresh database through
 * NoteScreen.start, then grants storage and camera permissions, which one test takes back. Helpers
 * write a PNG or GIF into the public Pictures folder and hand it over as a FileProvider content
 * Uri, replay the picker's result chain into NoteActivity, and wait until the copy work has
 * finished.
 */
package com.zenvivel.note.activity;

import static com.zenvivel.note.activity.NoteScreen.body;
import static com.zenvivel.note.activity.NoteScreen.children;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.fssmyxgs.hbbqapp.R;
import com.zenvivel.note.bean.NoteItem;
import com.zenvivel.note.service.BackUPWorker;
import com.zenvivel.note.view.CorverImageHolderRelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class NotePictureTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // start has to come before the grant and before any screen is built: it points Environment
        // at a new temp folder and clears FileProvider's cached roots, without which Uris would
        // resolve into an earlier test's storage.
        app = NoteScreen.start();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** A picture in the gallery, as a document picker hands it over: a content Uri. */
    private Uri galleryPicture(String name, String format) throws Exception {
        // The public folder sits under a freshly created temp directory and does not exist yet, so
        // mkdirs is needed before ImageIO can write the file.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name);
        // A 40 by 30 picture with one red pixel; the viewer tests read that 40 back as the decoded
        // source width.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        image.setRGB(5, 5, 0xff0000);
        ImageIO.write(image, format, file);
        // The authority is the package name plus ".fileprovider", so the note receives a content
        // Uri, as from a document picker, rather than a file path.
        return FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", file);
    }

    /** Photo button, then the album in the picker, then the picked Uri back to the note. */
    private void pickFromAlbum(NoteActivity screen, Uri picked) {
        // Robolectric records startActivityForResult calls without running them, so each hop is
        // replayed by hand: the target is built from the recorded intent and its answer is fed
        // back with receiveResult.
        screen.findViewById(R.id.photo_img).performClick();
        ShadowActivity.IntentForResult toPicker = shadowOf(screen).getNextStartedActivityForResult();
        PhotoPickActivity picker = Robolectric.buildActivity(PhotoPickActivity.class, toPicker.intent).setup().get();
        picker.findViewById(R.id.ib_photo_album).performClick();
        ShadowActivity.IntentForResult toAlbum = shadowOf(picker).getNextStartedActivityForResult();
        // The request code the picker uses for the album chooser; the result below is delivered
        // against this same recorded intent so the picker can match it.
        assertEquals(1849, toAlbum.requestCode);
        shadowOf(picker).receiveResult(toAlbum.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // After an album pick the picker finishes itself with RESULT_OK, and its result intent is
        // exactly what NoteActivity receives next.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(screen).receiveResult(toPicker.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // Runs whatever NoteActivity queued on the main thread while handling the result, so later
        // lookups see the inserted picture.
        NoteScreen.idle();
    }

    private NoteItem image(NoteActivity screen) {
        // The holder's tag is its NoteItem; get(0) throws IndexOutOfBoundsException when the note
        // has no picture holder.
        CorverImageHolderRelativeLayout holder = children(body(screen), CorverImageHolderRelativeLayout.class).get(0);
        return (NoteItem) holder.getTag();
    }

    private WorkInfo copyWork() throws Exception {
        // Only the first work with BackUPWorker's tag is looked at; null when none was enqueued,
        // which gifIsRefused relies on.
        List<WorkInfo> works = WorkManager.getInstance(app).getWorkInfosByTag(BackUPWorker.class.getName()).get();
        return works.isEmpty() ? null : works.get(0);
    }

    private NoteActivity noteWithPicture(Uri picked) throws Exception {
        NoteActivity screen = NoteScreen.newNote().get();
        pickFromAlbum(screen, picked);
        // Polls until the copy work reaches any finished state; checked exceptions from the
        // WorkManager future become AssertionError so they can be thrown from the lambda.
        ScreenTestSupport.waitFor(() -> {
            try {
                WorkInfo work = copyWork();
                return work != null && work.getState().isFinished();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // A finished state also covers FAILED and CANCELLED, so success is asserted separately.
        assertEquals(WorkInfo.State.SUCCEEDED, copyWork().getState());
        return screen;
    }

    @Test
    public void pictureFromTheAlbumIsInsertedAndCopiedForTheNote() throws Exception {
        Uri picked = galleryPicture("cat.png", "png");
        NoteActivity screen = noteWithPicture(picked);

        NoteItem item = image(screen);
        assertEquals(NoteItem.IMAGE, item.getType());
        // backContent keeps the picked gallery Uri, while content names the note's own copy, which
        // must open and hold bytes.
        assertEquals(picked.toString(), item.getBackContent());
        try (InputStream copy = app.getContentResolver().openInputStream(Uri.parse(item.getContent()))) {
            assertTrue(copy.available() > 0);
        }
    }

    @Test
    public void gifIsRefused() throws Exception {
        NoteActivity screen = NoteScreen.newNote().get();
        pickFromAlbum(screen, galleryPicture("dance.gif", "gif"));

        // A GIF is refused with a toast and reaches neither the note body nor the copy work.
        assertEquals("不能选择gif图片", ShadowToast.getTextOfLatestToast());
        assertTrue(children(body(screen), CorverImageHolderRelativeLayout.class).isEmpty());
        assertEquals(null, copyWork());
    }

    @Test
    public void cameraShotComesBackAsAFileProviderUri() throws Exception {
        NoteActivity screen = NoteScreen.newNote().get();
        screen.findViewById(R.id.photo_img).performClick();
        ShadowActivity.IntentForResult toPicker = shadowOf(screen).getNextStartedActivityForResult();
        PhotoPickActivity picker = Robolectric.buildActivity(PhotoPickActivity.class, toPicker.intent).setup().get();

        // The camera branch: whatever extra key the picker uses, one extra of the camera intent
        // must equal the Uri the picker returns as its result data.
        picker.findViewById(R.id.ib_photo_camera).performClick();
        ShadowActivity.IntentForResult toCamera = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(2098, toCamera.requestCode);
        // A camera given an output location returns no data, so the result carries a null intent
        // and the picker must answer from the Uri it handed out.
        shadowOf(picker).receiveResult(toCamera.intent, Activity.RESULT_OK, null);

        Uri shot = shadowOf(picker).getResultIntent().getData();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        boolean handedToTheCamera = false;
        for (String key : toCamera.intent.getExtras().keySet()) {
            handedToTheCamera |= shot.equals(toCamera.intent.getExtras().get(key));
        }
        assertTrue(handedToTheCamera);
        // Writing one byte through the Uri and finding a one-byte file of the same last segment in
        // DCIM shows the Uri resolves into the DCIM folder.
        try (OutputStream camera = app.getContentResolver().openOutputStream(shot)) {
            camera.write(1);
        }
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        assertEquals(1, new File(dcim, shot.getLastPathSegment()).length());
    }

    @Test
    public void albumAskedForStorageOpensTheChooserOnceItIsGranted() throws Exception {
        // Only storage is taken back; the camera permission from setUp stays granted.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NoteActivity screen = NoteScreen.newNote().get();
        screen.findViewById(R.id.photo_img).performClick();
        PhotoPickActivity picker = Robolectric.buildActivity(PhotoPickActivity.class,
                shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();

        picker.findViewById(R.id.ib_photo_album).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(picker).getLastRequestedPermission();
        // Robolectric shows no permission dialog, so the grant is applied to the app first and the
        // picker's callback is then invoked by hand, letting any check it makes afterwards pass.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // all granted (PERMISSION_GRANTED is 0)
        picker.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);

        // Once granted, the picker opens the album chooser with the same request code as a direct
        // album tap.
        assertEquals(1849, shadowOf(picker).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void cameraShotReachesThePickerRecreatedWhileTheCameraWasInFront() throws Exception {
        NoteActivity screen = NoteScreen.newNote().get();
        screen.findViewById(R.id.photo_img).performClick();
        ActivityController<PhotoPickActivity> picker = Robolectric.buildActivity(PhotoPickActivity.class,
                shadowOf(screen).getNextStartedActivityForResult().intent).setup();
        picker.get().findViewById(R.id.ib_photo_camera).performClick();
        ShadowActivity.IntentForResult toCamera = shadowOf(picker.get()).getNextStartedActivityForResult();

        // recreate destroys the picker while the camera is in front and builds a new instance; the
        // result goes to that new instance, which must still know the output Uri it gave the
        // camera.
        picker.recreate();
        shadowOf(picker.get()).receiveResult(toCamera.intent, Activity.RESULT_OK, null);

        assertEquals(Activity.RESULT_OK, shadowOf(picker.get()).getResultCode());
        Uri shot = shadowOf(picker.get()).getResultIntent().getData();
        // The null check turns a missing result Uri into a plain assertion failure instead of a
        // NullPointerException.
        assertTrue(toCamera.intent.getExtras().keySet().stream().anyMatch(key -> shot != null && shot.equals(toCamera.intent.getExtras().get(key))));
    }

    @Test
    public void tappedPictureIsShownFallsBackWhenItsPathFailsAndATapCloses() throws Exception {
        NoteActivity screen = noteWithPicture(galleryPicture("dog.png", "png"));
        CorverImageHolderRelativeLayout holder = children(body(screen), CorverImageHolderRelativeLayout.class).get(0);
        // A tap on the picture starts ShowPhotoActivity with a plain startActivity rather than for
        // a result.
        holder.getImage().performClick();
        Intent show = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShowPhotoActivity.class.getName(), show.getComponent().getClassName());

        ShowPhotoActivity viewer = Robolectric.buildActivity(ShowPhotoActivity.class, show).setup().get();
        SubsamplingScaleImageView photo = viewer.findViewById(R.id.tiv_image);
        // The picture decodes in the background and getSWidth stays 0 until its size is known, so
        // the wait ends once the 40-pixel width is loaded.
        ScreenTestSupport.waitFor(() -> photo.getSWidth() > 0);
        assertEquals(40, photo.getSWidth());
        // A tap on the photo finishes the viewer, with fade_in as the pending enter transition.
        photo.performClick();
        assertTrue(viewer.isFinishing());
        assertEquals(android.R.anim.fade_in, shadowOf(viewer).getPendingTransitionEnterAnimationResourceId());

        // the picture's own path no longer loads: the viewer finds the note's copy by its file name
        String content = image(screen).getContent();
        // The viewer intent is copied and only the extra equal to the copy's content Uri is
        // replaced by a file Uri that cannot load but keeps the copy's last path segment, so the
        // viewer must find the copy by that name.
        Intent broken = new Intent(show);
        for (String key : show.getExtras().keySet()) {
            if (content.equals(show.getStringExtra(key))) {
                broken.putExtra(key, "file:///gone/" + Uri.parse(content).getLastPathSegment());
            }
        }
        ShowPhotoActivity fallback = Robolectric.buildActivity(ShowPhotoActivity.class, broken).setup().get();
        SubsamplingScaleImageView fallbackPhoto = fallback.findViewById(R.id.tiv_image);
        ScreenTestSupport.waitFor(() -> fallbackPhoto.getSWidth() > 0);
        assertEquals(40, fallbackPhoto.getSWidth());
    }

    @Test
    public void pictureWhoseFallbackFailsTooIsNotTriedAgainAndAgain() throws Exception {
        Uri picked = galleryPicture("fish.png", "png");
        NoteActivity screen = noteWithPicture(picked);
        children(body(screen), CorverImageHolderRelativeLayout.class).get(0).getImage().performClick();
        Intent show = shadowOf(screen).getNextStartedActivity();
        // neither the picture's own path nor a copy of that name in the note's folder is there
        Intent broken = new Intent(show);
        for (String key : show.getExtras().keySet()) {
            // Here the extra equal to the picked gallery Uri is replaced, and absent.png names no
            // file in the note's folder either, so the fallback fails as well.
            if (picked.toString().equals(show.getStringExtra(key))) {
                broken.putExtra(key, "file:///gone/absent.png");
            }
        }
        SubsamplingScaleImageView photo = Robolectric.buildActivity(ShowPhotoActivity.class, broken).setup().get()
                .findViewById(R.id.tiv_image);
        // the view's source once it has turned to the content Uri of the note's folder
        Field source = SubsamplingScaleImageView.class.getDeclaredField("uri");
        source.setAccessible(true);
        ScreenTestSupport.waitFor(() -> {
            try {
                Uri now = (Uri) source.get(photo);
                return now != null && "content".equals(now.getScheme());
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        AtomicInteger reads = new AtomicInteger();
        // From here every open of that Uri is counted and gets a null stream, so each read fails;
        // 40 rounds of idling with 25 ms sleeps, about a second, give any retry loop time to show
        // up in the count.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier((Uri) source.get(photo), () -> {
            reads.incrementAndGet();
            return null;
        });
        for (int i = 0; i < 40; i++) {
            NoteScreen.idle();
            Thread.sleep(25);
        }

        // at most the fallback's own read, had it not begun yet
        assertTrue(reads.get() <= 1);
    }

    @Test
    public void longPressThenDeleteRemovesThePictureAndItsCopy() throws Exception {
        NoteActivity screen = noteWithPicture(galleryPicture("bird.png", "png"));
        CorverImageHolderRelativeLayout holder = children(body(screen), CorverImageHolderRelativeLayout.class).get(0);
        NoteItem item = (NoteItem) holder.getTag();

        // The long press shows the holder's delete button, and the click on it removes the
        // picture.
        holder.getImage().performLongClick();
        holder.findViewById(R.id.bt_item_delete).performClick();

        assertTrue(children(body(screen), CorverImageHolderRelativeLayout.class).isEmpty());
        // Compared by identity, so no other view in the body may still carry the deleted NoteItem.
        for (int i = 0; i < body(screen).getChildCount(); i++) {
            assertFalse(body(screen).getChildAt(i).getTag() == item);
        }
        // openInputStream must throw FileNotFoundException because the copy is gone; reaching fail
        // means it is still readable.
        try (InputStream copy = app.getContentResolver().openInputStream(Uri.parse(item.getContent()))) {
            fail("the note's copy of the picture is still there");
        } catch (FileNotFoundException expected) {
        }
    }
}
