// Part of the androidx.camera stand-in (CameraX is not served by any registry here): binds use cases to
// the stand-in's one camera (ImageFileCamera) for a lifecycle owner. Frames flow while the owner is
// started; its destruction unbinds everything.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageFileCamera;
import androidx.camera.core.UseCase;
import androidx.camera.core.impl.DoneFuture;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

public final class ProcessCameraProvider {

    private static ProcessCameraProvider sInstance;

    private final Context mContext;
    private final ImageFileCamera mCamera;
    private final LifecycleEventObserver mObserver;
    private LifecycleOwner mOwner;

    private ProcessCameraProvider(Context context) {
        mContext = context;
        mCamera = new ImageFileCamera(context);
        mObserver = (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                unbindAll();
            } else {
                mCamera.setStarted(source.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED));
            }
        };
    }

    /** One provider for the application, already done. */
    public static synchronized ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            if (sInstance != null) {
                sInstance.mCamera.release();
            }
            sInstance = new ProcessCameraProvider(app);
        }
        return DoneFuture.of(sInstance);
    }

    /** The stand-in has only the back camera, so the selector picks it. Call on the main thread. */
    public Camera bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector, UseCase... useCases) {
        if (lifecycleOwner != mOwner) {
            if (mOwner != null) {
                mOwner.getLifecycle().removeObserver(mObserver);
            }
            mOwner = lifecycleOwner;
            lifecycleOwner.getLifecycle().addObserver(mObserver);
        }
        mCamera.setStarted(lifecycleOwner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED));
        mCamera.attach(useCases);
        return mCamera;
    }

    public void unbindAll() {
        mCamera.detachAll();
        if (mOwner != null) {
            mOwner.getLifecycle().removeObserver(mObserver);
            mOwner = null;
        }
    }
}
