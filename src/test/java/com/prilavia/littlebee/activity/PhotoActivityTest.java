/*
 * Covers the photo screens that the main screen's page opens through WXEventModule: the photo
 * browser, recognition of album photos through the crop screen, recognition of camera photos
 * without cropping, and the scanner's saved state. Before each test a new bee is signed in and the
 * main screen is built on tab 1. A module bound to that screen is then created, and every value it
 * sends back to the page lands in answers. Results between activities are handed over by hand with
 * receiveResult, because Robolectric does not deliver them itself.
 */
package com.prilavia.littlebee.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.prilavia.littlebee.AppHost;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.view.cropimageview.CropImageView;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import weex.module.WXEventModule;

/**
 * The photo screens the main screen's pages open: the photo browser (PhotoActivity), recognition
 * (album photo -> CropPicActivity -> OCR, camera photo -> OCR) and the scanner's saved state.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoActivityTest {
    /**
     * Static, so every test instance gets a new phone number, from 13900031000 upward.
     */
    private static int bees;
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<Object> answers = new ArrayList<>();
    private BackendServer backend;
    private MainContainActivity main;
    private WXEventModule module;

    @Before
    public void mainScreen() throws Exception {
        backend = AppHost.backend();
        AppHost.signIn("1390003" + (1000 + bees++));
        main = Robolectric.buildActivity(MainContainActivity.class, MainContainActivity.createIntent(app, 1)).setup().get();
        while (AppHost.nextStarted() != null) ;
        module = new WXEventModule(); // what the main screen's page calls
        module.mWXSDKInstance = new WXSDKInstance(main);
    }

    /**
     * Both callback kinds append to answers, so a test only has to count and read the answers.
     */
    private final JSCallback page = new JSCallback() {
        public void invoke(Object o) {
            answers.add(o);
        }

        public void invokeAndKeepAlive(Object o) {
            answers.add(o);
        }
    };

    /**
     * Opens the browser on three backend images, using the given upload tag and start index.
     */
    private PhotoActivity browser(int uploadTag, int pageIndex) throws Exception {
        module.showPhotoBrowser("{\"photos\":[\"" + backend.url() + "img/a.png\",\"" + backend.url() + "img/b.png\",\""
                + backend.url() + "img/c.png\"],\"uploadTag\":" + uploadTag + ",\"pageIndex\":" + pageIndex + "}", page);
        return AppHost.next(PhotoActivity.class);
    }

    private static File jpeg(String path) throws Exception {
        // A 160 by 120 image, wider than it is tall, so the rotate check can tell the orientation
        // changed.
        Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 220));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return new File(path);
    }

    /** Album photo -> crop screen (as Android starts it), which reports back to the main screen. */
    private CropPicActivity cropFromAlbum(int type) throws Exception {
        module.showOCRRecognized("{\"type\":" + type + "}", page);
        // Picking the album entry in the dialog starts ACTION_PICK for a result; the chosen file
        // URI is returned to the main screen, which then starts CropPicActivity for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ablum).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(jpeg(new File(app.getCacheDir(), "licence.jpg").getPath()))));
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CropPicActivity.class.getName(), crop.getComponent().getClassName());
        return Robolectric.buildActivity(CropPicActivity.class, crop).setup().get();
    }

    private void returnToMain(final CropPicActivity crop) throws Exception {
        // The crop screen finishes only after recognition answers. Its result is then delivered to
        // the main screen, which passes the answer on to the page.
        AppHost.waitFor("the recognition", crop::isFinishing);
        shadowOf(main).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    @Test
    public void pagesThroughPhotosAndSavesOne() throws Exception {
        // With upload tag 0, the counter shows the current page counted from 1 out of 3, and the
        // re-upload button is hidden.
        PhotoActivity photos = browser(0, 0);
        TextView counter = (TextView) photos.findViewById(R.id.tv_total);
        assertEquals(View.VISIBLE, counter.getVisibility());
        ViewPager pager = (ViewPager) photos.findViewById(R.id.viewPager);
        pager.setCurrentItem(1);
        assertEquals("2/3", counter.getText().toString());
        pager.setCurrentItem(2);
        assertEquals("3/3", counter.getText().toString());
        assertEquals(View.GONE, pager.getChildAt(0).findViewById(R.id.tv_reupload).getVisibility());

        // Saving a photo writes a file and broadcasts a media-scanner request for it; the file
        // must decode as an image.
        pager.getChildAt(0).findViewById(R.id.iv_download).performClick();
        AppHost.waitFor("the saved photo", () -> !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertNotNull(BitmapFactory.decodeFile(scan.getData().getPath()));
    }

    @Test
    public void reuploadAnswersThePageWithTheIndexShown() throws Exception {
        // With upload tag 1, the counter is hidden and the pager opens at the given pageIndex.
        PhotoActivity photos = browser(1, 1);
        assertEquals(View.GONE, photos.findViewById(R.id.tv_total).getVisibility());
        ViewPager pager = (ViewPager) photos.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        // Re-upload finishes the browser and answers the page with the index currently shown.
        pager.getChildAt(0).findViewById(R.id.tv_reupload).performClick();
        assertTrue(photos.isFinishing());

        photos = browser(1, 0);
        ((ViewPager) photos.findViewById(R.id.viewPager)).setCurrentItem(2);
        ((ViewPager) photos.findViewById(R.id.viewPager)).getChildAt(0).findViewById(R.id.tv_reupload).performClick();
        assertEquals("[1, 2]", answers.toString()); // both counted from 0, as the page's pageIndex
    }

    @Test
    public void recognisesACroppedAlbumPhoto() throws Exception {
        CropPicActivity crop = cropFromAlbum(1);
        CropImageView image = (CropImageView) crop.findViewById(R.id.cropImageView);
        Bitmap before = image.getCroppedImage();
        assertNotNull("the crop screen shows the photo", before);
        crop.findViewById(R.id.iv_rotate).performClick();
        Bitmap turned = image.getCroppedImage();
        // Rotating turns the landscape crop into a portrait one.
        assertTrue(before.getWidth() > before.getHeight() && turned.getWidth() < turned.getHeight());
        crop.findViewById(R.id.tv_ok).performClick();
        returnToMain(crop);
        assertEquals(1, answers.size());
        // Type 1 recognition answers the page with a result that contains "idNo".
        assertTrue(answers.get(0).toString(), answers.get(0).toString().contains("\"idNo\""));
    }

    @Test
    public void tellsTheCallerWhenRecognitionFails() throws Exception {
        CropPicActivity crop = cropFromAlbum(0);
        // The finally block brings the backend back up even if waiting fails, because later tests
        // share it.
        backend.setDown(true);
        try {
            crop.findViewById(R.id.tv_ok).performClick();
            returnToMain(crop);
        } finally {
            backend.setDown(false);
        }
        // A failed recognition sends no answer to the page and shows the recoginze_img_fail toast
        // instead.
        assertTrue(answers.isEmpty());
        assertEquals(app.getString(R.string.recoginze_img_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recognisesACameraPhotoWithoutCropping() throws Exception {
        // The camera path needs mounted external storage and the media scanner that AppHost sets
        // up.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppHost.mediaScanner();
        module.showOCRRecognized("{\"type\":0}", page);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_take_pic).performClick();
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // Writes a JPEG to the EXTRA_OUTPUT path, as the camera would, and returns RESULT_OK with
        // no data. Type 0 recognition then answers with "plateNo" and no crop screen appears.
        jpeg(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()); // the camera writes the photo
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        AppHost.waitFor("the recognition", () -> answers.size() == 1);
        assertTrue(answers.get(0).toString(), answers.get(0).toString().contains("\"plateNo\""));
    }

    @Test
    public void scannerKeepsItsStateWhenSaved() throws Exception {
        module.push("{\"type\":2,\"pageName\":\"scan\"}");
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        Bundle state = new Bundle();
        // The scan screen that push() starts for a result must keep SAVED_ORIENTATION_LOCK when
        // its state is saved.
        Robolectric.buildActivity(CustomScanActivity.class, scan).setup().saveInstanceState(state);
        assertTrue(state.keySet().toString(), state.containsKey("SAVED_ORIENTATION_LOCK"));
    }
}
