package com.l231116.aicalorie.ui.allinone;

import static com.l231116.aicalorie.ui.allinone.CaptureHost.rows;
import static com.l231116.aicalorie.ui.allinone.CaptureHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.helper.NutrientHelper;
import com.l231116.aicalorie.ui.PicConfirmActivity;
import com.l231116.aicalorie.ui.RecognitionActivity;
import com.l231116.aicalorie.ui.ScanResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Random;

/**
 * A returning user logs food from a picture: one from the device's gallery, one the camera (its
 * stand-in) takes, and a product's barcode the camera reads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FoodPhotoTest {

    private CaptureHost mHost;

    @Test
    public void albumPickIsConfirmedCompressedUploadedAndAnalysed() throws Exception {
        DeviceGallery gallery = DeviceGallery.install(new File(Environment.getExternalStorageDirectory(), "gallery"));
        File breakfast = picture("breakfast.jpg");
        File lunch = picture("lunch.jpg");
        gallery.add(breakfast);
        gallery.add(lunch);
        mHost = CaptureHost.returningUser();
        AllInOneActivity capture = mHost.scanner();
        mHost.tab(capture, 0);
        mHost.answerPermission(capture, true);
        mHost.settle();

        // the grid: the device's pictures, newest first
        RecyclerView grid = CaptureHost.page(capture, 0).findViewById(R.id.mRvPhotos);
        mHost.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 2, "the pictures");
        mHost.tap(grid.findViewHolderForAdapterPosition(0).itemView);
        PicConfirmActivity confirm = mHost.expectFront(PicConfirmActivity.class);
        assertEquals(lunch.getAbsolutePath(), confirm.getIntent().getStringExtra("RECOGNITION_PATH"));
        mHost.type(confirm.findViewById(R.id.mEditDesc), "grilled chicken with rice");
        mHost.tap(confirm.findViewById(R.id.mBtnConfirm));
        ScanResultActivity result = mHost.expectFront(ScanResultActivity.class);
        assertEquals(Arrays.asList(PicConfirmActivity.class, RecognitionActivity.class, ScanResultActivity.class),
                mHost.mOpened.subList(mHost.mOpened.size() - 3, mHost.mOpened.size()));
        assertTrue(capture.isDestroyed());
        assertEquals("Grilled chicken & Rice", text(result, R.id.mTvResultTitle));
        assertEquals(Arrays.asList("Food|Weight|Calories", "Grilled chicken|120g|198 Cal", "Rice|150g|195 Cal",
                "Total|270g|393 Cal"), rows(result.findViewById(R.id.mRvFoodItems)));
        // the picture sent: shrunk to 800 px high, then compressed into the Luban folder
        File sent = new File(NutrientHelper.getRecognitionInfo());
        assertEquals(new File(result.getExternalFilesDir(null), "Luban"), sent.getParentFile());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sent.getPath(), bounds);
        assertEquals(800, bounds.outHeight);
        assertTrue(sent.length() < lunch.length());
    }

    /** A photo of 1200 x 1600 px, noisy enough to be large. */
    private static File picture(String name) throws Exception {
        Random random = new Random(name.hashCode());
        int[] pixels = new int[1200 * 1600];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xff000000 | random.nextInt(0x1000000);
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, 1200, 1600, Bitmap.Config.ARGB_8888);
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
