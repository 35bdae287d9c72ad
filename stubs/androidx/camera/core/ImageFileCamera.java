// Part of the androidx.camera stand-in (CameraX is not served by any registry here): the one camera, a
// back camera, that ProcessCameraProvider binds use cases to. There is no camera on this host, so
// what it sees is one image file named by the system property camera.image (a plain grey picture
// when that is unset or unreadable), read again at each bind. Preview shows it, ImageCapture writes
// it as a JPEG and ImageAnalysis gets it as YUV_420_888 frames. Like a phone's back camera, whose
// sensor is mounted sideways, its frames arrive turned a quarter to the left while the display is
// portrait. Zoom crops the picture about its centre; the torch and focus only keep their state.
package androidx.camera.core;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Size;

import androidx.camera.core.impl.CameraInternal;
import androidx.camera.core.impl.DoneFuture;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class ImageFileCamera implements CameraInternal, CameraControl, CameraInfo {

    /** System property with the path of the image the camera sees. */
    public static final String IMAGE_PROPERTY = "camera.image";

    private static final String TAG = "ImageFileCamera";
    private static final float MAX_ZOOM_RATIO = 4f;
    private static final long FRAME_INTERVAL_MS = 50;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /** The camera's own thread: reads the image, renders frames and writes captures. */
    private final ScheduledExecutorService mSensor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, TAG);
        thread.setDaemon(true);
        return thread;
    });
    private final List<UseCase> mUseCases = new CopyOnWriteArrayList<>();
    private final MutableLiveData<ZoomState> mZoomState = new MutableLiveData<>(new Zoom(1f));
    private final MutableLiveData<Integer> mTorchState = new MutableLiveData<>(TorchState.OFF);
    private volatile float mZoomRatio = 1f;
    private volatile boolean mOpen = true;
    private volatile boolean mStarted;

    /** What the camera sees: set on binding, read on the camera's thread. */
    private volatile Bitmap mScene;
    // Used on the camera's thread only.
    private Bitmap mView;
    private float mViewZoom;
    private Bitmap mViewScene;
    private Bitmap mFrameSource;
    private String mFrameKey;
    private byte[][] mFramePlanes;
    private int mFrameWidth;
    private int mFrameHeight;
    private boolean mFrameInFlight;

    public ImageFileCamera(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Binds the use cases, which opens the camera; it reads its image file again first, so no
     * frame of the earlier picture reaches them.
     */
    public void attach(UseCase... useCases) {
        mOpen = true;
        loadScene();
        for (UseCase useCase : useCases) {
            useCase.mCamera = this;
            if (!mUseCases.contains(useCase)) {
                mUseCases.add(useCase);
            }
        }
        refresh();
    }

    /** Unbinds every use case; the previews go blank. */
    public void detachAll() {
        for (UseCase useCase : mUseCases) {
            useCase.mCamera = null;
            if (useCase instanceof Preview) {
                Preview.SurfaceProvider provider = ((Preview) useCase).getSurfaceProvider();
                if (provider != null) {
                    mMainHandler.post(() -> provider.onFrame(null));
                }
            }
        }
        mUseCases.clear();
    }

    /** Ends the camera's thread; a new provider has replaced this camera. */
    public void release() {
        detachAll();
        mSensor.shutdownNow();
    }

    /** Whether the owner of the bound use cases is started. */
    public void setStarted(boolean started) {
        mStarted = started;
        refresh();
    }

    @Override
    public void open() {
        mOpen = true;
        refresh();
    }

    @Override
    public void close() {
        mOpen = false;
        refresh();
    }

    /**
     * Runs a task on the camera's thread, logging what it throws (the executor would keep it
     * silently); after release() the task is dropped.
     */
    private void onSensor(Runnable task) {
        try {
            mSensor.execute(() -> {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    Log.e(TAG, "camera task failed", e);
                }
            });
        } catch (RejectedExecutionException ignored) {
            // The camera was released.
        }
    }

    private boolean isActive() {
        return mOpen && mStarted;
    }

    private void refresh() {
        updatePreview();
        requestFrame();
    }

    /** Shows what the camera sees on the bound previews, or nothing while it is stopped. */
    void updatePreview() {
        onSensor(() -> {
            Bitmap picture = isActive() ? view() : null;
            for (UseCase useCase : mUseCases) {
                if (useCase instanceof Preview) {
                    Preview preview = (Preview) useCase;
                    Preview.SurfaceProvider provider = preview.getSurfaceProvider();
                    if (provider != null) {
                        mMainHandler.post(() -> {
                            if (preview.mCamera == this) {
                                provider.onFrame(picture);
                            }
                        });
                    }
                }
            }
        });
    }

    /** Hands the next frame to the bound analyzer unless one is still open. */
    void requestFrame() {
        onSensor(this::deliverFrame);
    }

    private void deliverFrame() {
        if (mFrameInFlight || !isActive()) {
            return;
        }
        for (UseCase useCase : mUseCases) {
            if (!(useCase instanceof ImageAnalysis)) {
                continue;
            }
            ImageAnalysis analysis = (ImageAnalysis) useCase;
            Executor executor = analysis.getExecutor();
            ImageAnalysis.Analyzer analyzer = analysis.getAnalyzer();
            if (executor == null || analyzer == null) {
                continue;
            }
            Frame frame = analysisFrame(analysis);
            mFrameInFlight = true;
            try {
                executor.execute(() -> analyzer.analyze(frame));
            } catch (RejectedExecutionException e) {
                mFrameInFlight = false;
            }
            return;
        }
    }

    void takePicture(File file, Executor executor, ImageCapture.OnImageSavedCallback callback) {
        onSensor(() -> {
            if (!isActive()) {
                executor.execute(() -> callback.onError(new ImageCaptureException("Camera is closed", null)));
                return;
            }
            try (OutputStream out = new FileOutputStream(file)) {
                if (!view().compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                    throw new IOException("JPEG encoding failed");
                }
            } catch (IOException e) {
                executor.execute(() -> callback.onError(
                        new ImageCaptureException("Cannot save capture result to specified location", e)));
                return;
            }
            executor.execute(() -> callback.onImageSaved(new ImageCapture.OutputFileResults()));
        });
    }

    private void loadScene() {
        String path = System.getProperty(IMAGE_PROPERTY);
        Bitmap scene = null;
        if (path != null) {
            try {
                byte[] bytes = Files.readAllBytes(new File(path).toPath());
                scene = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } catch (IOException e) {
                scene = null;
            }
        }
        if (scene == null) {
            if (path != null) {
                Log.w(TAG, "cannot read " + path);
            }
            scene = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            scene.eraseColor(Color.GRAY);
        }
        mScene = scene;
    }

    /** The picture upright, cropped about its centre by the zoom ratio and scaled back. */
    private Bitmap view() {
        if (mScene == null) {
            loadScene();
        }
        float zoom = mZoomRatio;
        if (mView == null || mViewScene != mScene || mViewZoom != zoom) {
            Bitmap picture = mScene;
            if (zoom > 1f) {
                int w = picture.getWidth();
                int h = picture.getHeight();
                int cw = Math.max(1, Math.round(w / zoom));
                int ch = Math.max(1, Math.round(h / zoom));
                Bitmap crop = Bitmap.createBitmap(picture, (w - cw) / 2, (h - ch) / 2, cw, ch);
                picture = Bitmap.createScaledBitmap(crop, w, h, true);
            }
            mView = picture;
            mViewScene = mScene;
            mViewZoom = zoom;
        }
        return mView;
    }

    /** The analysis frame: aspect crop, size limit, sensor turn, then YUV 4:2:0 planes. */
    private Frame analysisFrame(ImageAnalysis analysis) {
        Bitmap picture = view();
        boolean portrait = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        int aspect = analysis.getTargetAspectRatio();
        Size resolution = analysis.getTargetResolution();
        String key = portrait + "/" + aspect + "/" + resolution;
        if (picture != mFrameSource || !key.equals(mFrameKey)) {
            mFrameSource = picture;
            if (aspect == AspectRatio.RATIO_4_3 || aspect == AspectRatio.RATIO_16_9) {
                picture = cropToRatio(picture, aspect == AspectRatio.RATIO_16_9 ? 16f / 9f : 4f / 3f);
            }
            if (resolution != null) {
                picture = fitWithin(picture, resolution);
            }
            if (portrait) {
                Matrix matrix = new Matrix();
                matrix.postRotate(-90);
                picture = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), matrix, true);
            }
            toYuv(picture);
            mFrameKey = key;
        }
        return new Frame(mFrameWidth, mFrameHeight, mFramePlanes);
    }

    private static Bitmap cropToRatio(Bitmap picture, float ratio) {
        int w = picture.getWidth();
        int h = picture.getHeight();
        boolean wide = w >= h;
        float longSide = wide ? w : h;
        float shortSide = wide ? h : w;
        if (longSide / shortSide > ratio) {
            longSide = shortSide * ratio;
        } else {
            shortSide = longSide / ratio;
        }
        int cw = Math.max(1, Math.round(wide ? longSide : shortSide));
        int ch = Math.max(1, Math.round(wide ? shortSide : longSide));
        return Bitmap.createBitmap(picture, (w - cw) / 2, (h - ch) / 2, cw, ch);
    }

    private static Bitmap fitWithin(Bitmap picture, Size size) {
        int w = picture.getWidth();
        int h = picture.getHeight();
        float scale = Math.min(1f, Math.min(
                (float) Math.max(size.getWidth(), size.getHeight()) / Math.max(w, h),
                (float) Math.min(size.getWidth(), size.getHeight()) / Math.min(w, h)));
        if (scale >= 1f) {
            return picture;
        }
        return Bitmap.createScaledBitmap(picture, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
    }

    /** Full-range YUV (as in JPEG): Y for every pixel, U and V for every 2x2 block. */
    private void toYuv(Bitmap picture) {
        int w = picture.getWidth();
        int h = picture.getHeight();
        int[] argb = new int[w * h];
        picture.getPixels(argb, 0, w, 0, 0, w, h);
        int cw = (w + 1) / 2;
        byte[] y = new byte[w * h];
        byte[] u = new byte[cw * ((h + 1) / 2)];
        byte[] v = new byte[u.length];
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                int p = argb[row * w + col];
                int r = (p >> 16) & 0xff;
                int g = (p >> 8) & 0xff;
                int b = p & 0xff;
                y[row * w + col] = clampByte(0.299f * r + 0.587f * g + 0.114f * b);
                if ((row & 1) == 0 && (col & 1) == 0) {
                    int i = (row / 2) * cw + col / 2;
                    u[i] = clampByte(128 - 0.168736f * r - 0.331264f * g + 0.5f * b);
                    v[i] = clampByte(128 + 0.5f * r - 0.418688f * g - 0.081312f * b);
                }
            }
        }
        mFramePlanes = new byte[][]{y, u, v};
        mFrameWidth = w;
        mFrameHeight = h;
    }

    private static byte clampByte(float value) {
        return (byte) Math.max(0, Math.min(255, Math.round(value)));
    }

    private static <T> void setLive(MutableLiveData<T> data, T value) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            data.setValue(value);
        } else {
            data.postValue(value);
        }
    }

    @Override
    public CameraControl getCameraControl() {
        return this;
    }

    @Override
    public CameraInfo getCameraInfo() {
        return this;
    }

    @Override
    public ListenableFuture<Void> enableTorch(boolean torch) {
        setLive(mTorchState, torch ? TorchState.ON : TorchState.OFF);
        return DoneFuture.of(null);
    }

    /** Kept between 1 and the stand-in's largest ratio, 4. */
    @Override
    public ListenableFuture<Void> setZoomRatio(float ratio) {
        mZoomRatio = Math.max(1f, Math.min(MAX_ZOOM_RATIO, ratio));
        setLive(mZoomState, new Zoom(mZoomRatio));
        updatePreview();
        return DoneFuture.of(null);
    }

    /** 0..1 maps straight onto the ratios 1..4. */
    @Override
    public ListenableFuture<Void> setLinearZoom(float linearZoom) {
        return setZoomRatio(1f + Math.max(0f, Math.min(1f, linearZoom)) * (MAX_ZOOM_RATIO - 1f));
    }

    /** The stand-in camera has a fixed focus: done at once. */
    @Override
    public ListenableFuture<Void> startFocusAndMetering(FocusMeteringAction action) {
        return DoneFuture.of(null);
    }

    @Override
    public LiveData<ZoomState> getZoomState() {
        return mZoomState;
    }

    @Override
    public LiveData<Integer> getTorchState() {
        return mTorchState;
    }

    @Override
    public boolean hasFlashUnit() {
        return true;
    }

    private static final class Zoom implements ZoomState {

        private final float mRatio;

        Zoom(float ratio) {
            mRatio = ratio;
        }

        @Override
        public float getZoomRatio() {
            return mRatio;
        }

        @Override
        public float getMaxZoomRatio() {
            return MAX_ZOOM_RATIO;
        }

        @Override
        public float getMinZoomRatio() {
            return 1f;
        }

        @Override
        public float getLinearZoom() {
            return (mRatio - 1f) / (MAX_ZOOM_RATIO - 1f);
        }
    }

    /** One analysis frame; closing it lets the camera hand out the next one. */
    private final class Frame implements ImageProxy {

        private final int mWidth;
        private final int mHeight;
        private final PlaneProxy[] mPlanes;
        private boolean mClosed;

        Frame(int width, int height, byte[][] planes) {
            mWidth = width;
            mHeight = height;
            mPlanes = new PlaneProxy[planes.length];
            for (int i = 0; i < planes.length; i++) {
                ByteBuffer buffer = ByteBuffer.wrap(planes[i]).asReadOnlyBuffer();
                mPlanes[i] = () -> buffer;
            }
        }

        @Override
        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getWidth() {
            return mWidth;
        }

        @Override
        public int getHeight() {
            return mHeight;
        }

        @Override
        public PlaneProxy[] getPlanes() {
            return mPlanes;
        }

        @Override
        public synchronized void close() {
            if (mClosed) {
                return;
            }
            mClosed = true;
            try {
                mSensor.schedule(() -> {
                    mFrameInFlight = false;
                    onSensor(ImageFileCamera.this::deliverFrame);
                }, FRAME_INTERVAL_MS, TimeUnit.MILLISECONDS);
            } catch (RejectedExecutionException ignored) {
                // The camera was released.
            }
        }
    }
}
