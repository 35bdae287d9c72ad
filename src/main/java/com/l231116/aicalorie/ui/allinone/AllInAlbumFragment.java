/*
 * Lets the user pick a photo from device storage and hands it to PicConfirmActivity for
 * recognition. setViewData binds views and a three-column grid; on the first resume the fragment
 * requests the image permission, and if it is granted, showPhotos queries MediaStore on an IO
 * thread and gives the path list to a PhotoAdapter on the main thread. Tapping a photo starts
 * PicConfirmActivity with request code 272, and an OK result closes the host activity.
 */
package com.l231116.aicalorie.ui.allinone;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.l231116.aicalorie.R;
import com.l231116.aicalorie.adapter.PhotoAdapter;
import com.l231116.aicalorie.annotation.ViewInJect;
import com.l231116.aicalorie.base.BaseFragment;
import com.l231116.aicalorie.callback.SimpleObserver;
import com.l231116.aicalorie.helper.NutrientHelper;
import com.l231116.aicalorie.ui.PicConfirmActivity;
import com.l231116.aicalorie.utils.L;
import com.l231116.aicalorie.utils.T;
import com.permissionx.guolindev.PermissionX;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@ViewInJect(bindLayoutId = R.layout.fragment_all_in_album)
public class AllInAlbumFragment extends BaseFragment {

    private RecyclerView mRvPhotos;
    private View mProgressLayout;
    /**
     * Makes resume run the permission request and loading only once per fragment instance.
     */
    private boolean mInit;

    public static AllInAlbumFragment newInstance() {
        return new AllInAlbumFragment();
    }

    @Override
    public void setViewData(View savedInstanceState) {
        savedInstanceState.findViewById(R.id.mImageClose).setOnClickListener((clickView) -> {
            mActivity.finish();
        });
        mProgressLayout = savedInstanceState.findViewById(R.id.mProgressLayout);
        mRvPhotos = savedInstanceState.findViewById(R.id.mRvPhotos);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity, 3);
        mRvPhotos.setLayoutManager(gridLayoutManager);
    }

    @Override
    protected void resume() {
        if (mInit) {
            return;
        }
        mInit = true;

        // Android 13 and later (above S_V2) use READ_MEDIA_IMAGES; older versions use
        // READ_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        PermissionX.init(this)
                .permissions(permission)
                .request((allGranted, grantedList, deniedList) -> {
                    if (allGranted) {
                        showPhotos();
                    } else {
                        // A denial only shows a toast; mInit is already true, so later resumes
                        // don't ask again.
                        T.showShort(getString(R.string.NecessaryPermissions));
                    }
                });
    }

    private void showPhotos() {
        mProgressLayout.setVisibility(View.VISIBLE);
        // The query runs on an IO thread and emits exactly one list before completing.
        Observable.create((ObservableOnSubscribe<List<String>>) emitter -> {
            List<String> paths = new ArrayList<>();

            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            if (uri != null) {
                Cursor cursor = mActivity.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        // Rows with an empty DATA path, or whose file no longer exists, are
                        // skipped.
                        String imgPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                        if (TextUtils.isEmpty(imgPath)) {
                            continue;
                        }
                        File file = new File(imgPath);
                        if (file.exists()) {
                            paths.add(imgPath);
                        }
                    }
                    // newest images first
                    Collections.reverse(paths);
                }
                // The cursor is closed whether or not it had rows.
                if (cursor != null) {
                    cursor.close();
                }
            }

            // If there are no rows, an empty list is emitted and the grid stays empty.
            emitter.onNext(paths);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<Object>() {
                    @Override
                    public void onNext(Object o) {
                        // The observer is typed Object, so the emitted list is cast back here.
                        List<String> paths = (List<String>) o;
                        PhotoAdapter adapter = new PhotoAdapter(paths);
                        mRvPhotos.setAdapter(adapter);
                        adapter.setOnItemClickListener((adapter1, view, position) -> {
                            String path = adapter.getItem(position);
                            start2Next(path);
                        });
                    }

                    @Override
                    public void onComplete() {
                        // Completion follows onNext, so the progress overlay hides after the
                        // adapter is set.
                        mProgressLayout.setVisibility(View.GONE);
                    }
                });
    }

    private void start2Next(String path) {
        NutrientHelper.setPageType(4);

        L.i("XXX", "start2Next path: " + path);
        Bundle bundle = new Bundle();
        bundle.putString("RECOGNITION_PATH", path);
        // The path and a source value of 1 travel as extras; request code 272 is matched in
        // onActivityResult.
        bundle.putInt("RECOGNITION_SOURCE", 1);
        Intent intent = new Intent(mActivity, PicConfirmActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 272);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result closes the host activity; any other result leaves the picker open.
        if (requestCode == 272 && resultCode == Activity.RESULT_OK) {
            mActivity.finish();
        }
    }

    @Override
    public void setClickEvent(View view) {

    }
}
