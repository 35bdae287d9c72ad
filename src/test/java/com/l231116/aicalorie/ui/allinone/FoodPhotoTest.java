/*
 * Runs the picture routes into the analysis: an album pick from DeviceGallery, a shutter press on
 * a camera fed from an image file named in a system property, and ZXing-drawn barcodes shown to
 * that camera. Each test puts its files or property in place before CaptureHost.returningUser,
 * then walks through the confirm, recognition and result screens. It checks where the pictures are
 * written, their sizes, and the result table. The @After clears the property after each test. The
 * helpers at the end read the snap fragment's ImageCapture by reflection and write generated JPEG
 * and PNG files to external storage.
 */
package com.l231116.aicalorie.ui.allinone;

import static com.l231116.aicalorie.ui.allinone.CaptureHost.rows;
import static com.l231116.aicalorie.ui.allinone.CaptureHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageFileCamera;
import androidx.camera.core.TorchState;
import androidx.camera.view.PreviewView;
import androidx.fragment.app.Fragment;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.l231116.aicalorie.R;
import com.l231116.aicalorie.dialog.BarcodeOopsDialog;
import com.l231116.aicalorie.db.NutrientLite;
import com.l231116.aicalorie.dialog.CameraPermissionDialog;
import com.l231116.aicalorie.dialog.SaveNutrientDialog;
import com.l231116.aicalorie.helper.NutrientHelper;
import com.l231116.aicalorie.ui.PicConfirmActivity;
import com.l231116.aicalorie.ui.RecognitionActivity;
import com.l231116.aicalorie.ui.ScanResultActivity;
import com.l231116.aicalorie.ui.main.MainActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Random;

import backend.BackendServer;

/**
 * A returning user logs food from a picture: one from the device's gallery, one the camera (its
 * stand-in) takes, and a product's barcode the camera reads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FoodPhotoTest {

    /**
     * Assigned inside each test, after its gallery or camera picture is in place.
     */
    private CaptureHost mHost;

    @AfterClass
    public static void stopServer() throws Exception {
        BackendServer.stop(); // the tests after these find no server, as without them
    }

    @After
    public void noCameraPicture() {
        // JUnit runs this after every test, failed ones included, so the property never carries
        // into a later test.
        System.clearProperty(ImageFileCamera.IMAGE_PROPERTY);
    }

    @Test
    public void albumPickIsConfirmedCompressedUploadedAndAnalysed() throws Exception {
        DeviceGallery gallery = DeviceGallery.install(new File(Environment.getExternalStorageDirectory(), "gallery"));
        File breakfast = picture("breakfast.jpg");
        File lunch = picture("lunch.jpg");
        // Breakfast is added first, so lunch is the newest row.
        gallery.add(breakfast);
        gallery.add(lunch);
        mHost = CaptureHost.returningUser();
        AllInOneActivity capture = mHost.scanner();
        // Tab 0 is the album page, and it gets its permission granted here.
        mHost.tab(capture, 0);
        mHost.answerPermission(capture, true);
        mHost.settle();

        // the grid: the device's pictures, newest first
        RecyclerView grid = CaptureHost.page(capture, 0).findViewById(R.id.mRvPhotos);
        // The adapter is set only after the pictures are read, so both conditions are polled.
        mHost.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 2, "the pictures");
        // Position 0 is lunch, the last picture added: the grid is newest first, while the
        // gallery's query returns rows oldest first.
        mHost.tap(grid.findViewHolderForAdapterPosition(0).itemView);
        PicConfirmActivity confirm = mHost.expectFront(PicConfirmActivity.class);
        assertEquals(lunch.getAbsolutePath(), confirm.getIntent().getStringExtra("RECOGNITION_PATH"));
        mHost.type(confirm.findViewById(R.id.mEditDesc), "grilled chicken with rice");
        mHost.tap(confirm.findViewById(R.id.mBtnConfirm));
        ScanResultActivity result = mHost.fullResult();
        // The last three screens opened are confirm, recognition and result.
        assertEquals(Arrays.asList(PicConfirmActivity.class, RecognitionActivity.class, ScanResultActivity.class),
                mHost.mOpened.subList(mHost.mOpened.size() - 3, mHost.mOpened.size()));
        assertTrue(capture.isDestroyed());
        assertEquals("Grilled chicken & Rice", text(result, R.id.mTvResultTitle));
        assertEquals(Arrays.asList("Food|Weight|Calories", "Grilled chicken|120g|198 Cal", "Rice|150g|195 Cal",
                "Total|270g|393 Cal"), rows(result.findViewById(R.id.mRvFoodItems)));
        // the picture sent: shrunk to 800 px high, then compressed into the Luban folder
        File sent = new File(NutrientHelper.getRecognitionInfo());
        // The compressed copy sits in the Luban folder under the app's external files directory.
        assertEquals(new File(result.getExternalFilesDir(null), "Luban"), sent.getParentFile());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sent.getPath(), bounds);
        // The 1200 × 1600 original arrives 800 pixels high.
        assertEquals(800, bounds.outHeight);
        // Smaller on disk than the noisy original, so it was recompressed rather than only copied.
        assertTrue(sent.length() < lunch.length());

        // leaving a fresh result unlogged asks first; nothing is stored
        result.onBackPressed();
        mHost.tap(CaptureHost.dialog(result, SaveNutrientDialog.class).requireView().findViewById(R.id.mTvConfirm));
        mHost.expectFront(MainActivity.class);
        assertTrue(LitePal.findAll(NutrientLite.class).isEmpty());
    }

    @Test
    public void cameraPhotoWithFlashAndInstructionsIsAnalysed() throws Exception {
        // A 640 × 480 picture is what the camera will deliver.
        System.setProperty(ImageFileCamera.IMAGE_PROPERTY, picture("meal.jpg", 640, 480).getPath());
        mHost = CaptureHost.returningUser();
        // The main screen's scanner tab opens the capture screen.
        mHost.tap(mHost.mMain.findViewById(R.id.mRbTabScanner));
        AllInOneActivity capture = mHost.expectFront(AllInOneActivity.class);
        // the scanner opens on the camera: first the explainer, then the system's question
        CameraPermissionDialog explainer = CaptureHost.dialog(capture, CameraPermissionDialog.class);
        mHost.tap(explainer.requireView().findViewById(R.id.mTvConfirm));
        mHost.answerPermission(capture, true);
        // Page 2 is the snap page with the camera preview.
        View snap = CaptureHost.page(capture, 2);
        PreviewView preview = snap.findViewById(R.id.mPreviewView);
        // Polls until the preview shows a frame, meaning the camera is bound.
        mHost.waitFor(() -> preview.getBitmap() != null, "the camera's picture");

        ImageView flash = snap.findViewById(R.id.mImageFlash);
        mHost.tap(flash);
        ImageCapture camera = imageCapture(capture);
        // One tap turns on both the capture flash mode and the torch and switches the icon. A
        // second tap turns all three back off.
        assertEquals(ImageCapture.FLASH_MODE_ON, camera.getFlashMode());
        assertEquals(TorchState.ON, (int) camera.getCamera().getCameraInfo().getTorchState().getValue());
        assertEquals(R.mipmap.icon_flash_open, shadowOf(flash.getDrawable()).getCreatedFromResId());
        mHost.tap(flash);
        assertEquals(ImageCapture.FLASH_MODE_OFF, camera.getFlashMode());
        assertEquals(TorchState.OFF, (int) camera.getCamera().getCameraInfo().getTorchState().getValue());
        assertEquals(R.mipmap.icon_flash_close, shadowOf(flash.getDrawable()).getCreatedFromResId());

        mHost.tap(snap.findViewById(R.id.mImageInstructions));
        ScanInstructionsActivity instructions = mHost.expectFront(ScanInstructionsActivity.class);
        mHost.tap(instructions.findViewById(R.id.mBtnGotIt));
        // Got it returns to the same scanner instance, not a new one.
        assertEquals(capture, mHost.expectFront(AllInOneActivity.class));

        // the shutter: the camera's picture, as a JPEG under TakePhoto, to confirm
        mHost.tap(snap.findViewById(R.id.mBtnCamera));
        PicConfirmActivity confirm = mHost.expectFront(PicConfirmActivity.class);
        File photo = new File(confirm.getIntent().getStringExtra("RECOGNITION_PATH"));
        // The shutter writes into the TakePhoto folder under the app's external files directory.
        assertEquals(new File(capture.getExternalFilesDir(null), "TakePhoto"), photo.getParentFile());
        Bitmap taken = BitmapFactory.decodeFile(photo.getPath());
        // The photo keeps the camera picture's 640 × 480 size.
        assertEquals(640, taken.getWidth());
        assertEquals(480, taken.getHeight());
        mHost.type(confirm.findViewById(R.id.mEditDesc), "a burger and fries");
        mHost.tap(confirm.findViewById(R.id.mBtnConfirm));
        ScanResultActivity result = mHost.fullResult();
        assertEquals(Arrays.asList(PicConfirmActivity.class, RecognitionActivity.class, ScanResultActivity.class),
                mHost.mOpened.subList(mHost.mOpened.size() - 3, mHost.mOpened.size()));
        assertTrue(capture.isDestroyed());
        // 200 + 117 = 317 g and 590 + 365 = 955 Cal.
        assertEquals(Arrays.asList("Food|Weight|Calories", "Burger|200g|590 Cal", "Fries|117g|365 Cal",
                "Total|317g|955 Cal"), rows(result.findViewById(R.id.mRvFoodItems)));
    }

    @Test
    public void barcodeIsReadLookedUpAndAnalysed() throws Exception {
        System.setProperty(ImageFileCamera.IMAGE_PROPERTY, barcode("4006381333931").getPath());
        mHost = CaptureHost.returningUser();
        AllInOneActivity capture = mHost.scanner();
        View snap = CaptureHost.page(capture, 2);
        RecyclerView wheel = snap.findViewById(R.id.mWheelRv);

        // a code the product database doesn't know: the notice, then back to the photo mode
        mHost.tap(wheel.findViewHolderForAdapterPosition(2).itemView);
        // Tapping the wheel's third entry switches to barcode reading, which hides the bottom
        // buttons and changes the top text.
        assertEquals(View.GONE, snap.findViewById(R.id.mBomBtnLayout).getVisibility());
        assertEquals(capture.getString(R.string.BarcodeAnalyzeText), text(capture, R.id.mTvSnapTopText));
        // This code draws the notice dialog. Try again restores photo mode: the buttons, the
        // instructions icon and the top text return, and the camera is still bound.
        mHost.waitFor(() -> CaptureHost.dialog(capture, BarcodeOopsDialog.class) != null, "the notice");
        mHost.tap(CaptureHost.dialog(capture, BarcodeOopsDialog.class).requireView().findViewById(R.id.mTvTryAgain));
        mHost.settle();
        assertEquals(View.VISIBLE, snap.findViewById(R.id.mBomBtnLayout).getVisibility());
        assertEquals(View.VISIBLE, snap.findViewById(R.id.mImageInstructions).getVisibility());
        assertEquals(capture.getString(R.string.SnapAnalyzeText), text(capture, R.id.mTvSnapTopText));
        assertTrue(imageCapture(capture).getCamera() != null);

        // a product's code: looked up, analysed, its serving shown
        System.setProperty(ImageFileCamera.IMAGE_PROPERTY, barcode("2000000000015").getPath());
        mHost.tap(wheel.findViewHolderForAdapterPosition(2).itemView);
        ScanResultActivity result = mHost.fullResult();
        // The recognition screen opens just before the result.
        assertEquals(RecognitionActivity.class, mHost.mOpened.get(mHost.mOpened.size() - 2));
        assertTrue(capture.isDestroyed());
        assertEquals("Hazelnut cocoa spread", text(result, R.id.mTvResultTitle));
        assertEquals(result.getString(R.string.ServingSize) + " 15 g", text(result, R.id.mTvServingSize));
        // A single product, so the Total row repeats its 15 g and 81 Cal.
        assertEquals(Arrays.asList("Food|Weight|Calories", "Hazelnut cocoa spread|15g|81 Cal", "Total|15g|81 Cal"),
                rows(result.findViewById(R.id.mRvFoodItems)));
        // a product shows three nutrients
        assertTrue(result.findViewById(R.id.mNutrient3Layout).isShown());
        assertEquals(View.GONE, result.findViewById(R.id.mNutrient4Layout).getVisibility());
        // the frame the code was read from is the result's picture
        Bitmap frame = BitmapFactory.decodeFile(NutrientHelper.getRecognitionInfo());
        // The stored picture has the preview's width, so it is the frame the code was read from.
        assertEquals(snap.findViewById(R.id.mPreviewView).getWidth(), frame.getWidth());
    }

    /** The fragment's capture use case (the flash mode and the bound camera). */
    private static ImageCapture imageCapture(AllInOneActivity capture) throws Exception {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so
        // position 2 is the snap page.
        Fragment snap = capture.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mViewPager + ":2");
        // The field is read by reflection, and setAccessible makes this work whatever its access
        // modifier.
        Field field = AllInSnapFragment.class.getDeclaredField("mImageCapture");
        field.setAccessible(true);
        return (ImageCapture) field.get(snap);
    }

    /** An EAN-13 barcode, as printed on a pack, in a PNG. */
    private static File barcode(String code) throws Exception {
        // ZXing draws the code as a 600 × 300 matrix of bars.
        BitMatrix bars = new EAN13Writer().encode(code, BarcodeFormat.EAN_13, 600, 300);
        // A 40-pixel white margin is kept on every side: 80 is added to each dimension and the
        // bars are drawn from 40.
        Bitmap bitmap = Bitmap.createBitmap(bars.getWidth() + 80, bars.getHeight() + 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int y = 0; y < bars.getHeight(); y++) {
            for (int x = 0; x < bars.getWidth(); x++) {
                if (bars.get(x, y)) {
                    bitmap.setPixel(x + 40, y + 40, Color.BLACK);
                }
            }
        }
        // Named after the code at the root of external storage, so the second code gets its own
        // file.
        File file = new File(Environment.getExternalStorageDirectory(), code + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static File picture(String name) throws Exception {
        // Portrait 1200 × 1600 by default, which the album test expects to see shrunk to 800 high.
        return picture(name, 1200, 1600);
    }

    /** A photo, noisy enough to be large. */
    private static File picture(String name, int width, int height) throws Exception {
        // Seeded from the name, so the same name always gives the same pixels.
        Random random = new Random(name.hashCode());
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // Fully opaque, with a random colour per pixel. Noise like this compresses badly, so
            // the JPEG stays large.
            pixels[i] = 0xff000000 | random.nextInt(0x1000000);
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        // Written under DCIM/Camera in external storage, with the folder made if missing.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
