/*
 * Keeps an in-memory table of image rows and answers the media provider's calls from it, while
 * each row's DATA path names a real file under sStorage. install must run first, because insert
 * takes file paths from sStorage when a row arrives without DATA. A row's list position plus one
 * is its _ID and the id in its content URI. update, delete and openFile find rows by that id.
 * query returns every row in insertion order and ignores the projection, selection and sort.
 * openFile opens the row's file in the requested mode, so bytes written through the resolver end
 * up on disk.
 */
package com.l231116.aicalorie.ui.allinone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's picture gallery for the tests (Robolectric has no MediaStore): the images
 * provider's rows with their files under a folder of shared storage; rows come oldest first.
 * Pictures another app took are added with {@link #add}; an app inserts a row, writes its file
 * through the resolver and updates it, as on a phone.
 */
public class DeviceGallery extends ContentProvider {

    /**
     * Every cursor from query has these columns in this order. Each value is looked up in the row
     * map by name, so a column a row never received reads as null.
     */
    private static final String[] COLUMNS = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.RELATIVE_PATH, MediaStore.Images.Media.IS_PENDING};

    /**
     * Static because Robolectric constructs the provider itself in setupContentProvider, so
     * install stores the folder before that call.
     */
    static File sStorage;
    /**
     * Rows are only ever added, never removed, so a row's index plus one stays its _ID.
     */
    private final List<Map<String, Object>> mRows = new ArrayList<>();

    /** Registers the gallery as the media provider, its files under {@code storage}. */
    static DeviceGallery install(File storage) {
        sStorage = storage;
        return Robolectric.setupContentProvider(DeviceGallery.class, MediaStore.AUTHORITY);
    }

    /** A picture already on the device. */
    void add(File file) {
        // DATA is set, so insert keeps the file where it is and makes no folder under sStorage.
        // IS_PENDING 0 makes the picture count as finished, like one another app already saved.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.IS_PENDING, 0);
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    List<Map<String, Object>> rows() {
        // This is the live list, so a test holding it sees rows the app inserts or updates later.
        return mRows;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (Map<String, Object> row : mRows) {
            Object[] values = new Object[COLUMNS.length];
            for (int i = 0; i < COLUMNS.length; i++) {
                values[i] = row.get(COLUMNS[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (String key : values.keySet()) {
            row.put(key, values.get(key));
        }
        // Set after the caller's values are copied, so it replaces any _ID they sent. The first
        // insert gets 0 + 1 = 1, the third gets 2 + 1 = 3.
        row.put(MediaStore.Images.Media._ID, (long) mRows.size() + 1);
        // A caller that gives only a name and folder gets its file at
        // sStorage/RELATIVE_PATH/DISPLAY_NAME, or under Pictures when there is no folder. For
        // example, "DCIM" and "a.png" give sStorage/DCIM/a.png, and mkdirs creates the folder so
        // openFile can write there.
        if (!row.containsKey(MediaStore.Images.Media.DATA)) {
            Object folder = row.get(MediaStore.Images.Media.RELATIVE_PATH);
            File dir = new File(sStorage, folder == null ? "Pictures" : folder.toString());
            dir.mkdirs();
            row.put(MediaStore.Images.Media.DATA, new File(dir, (String) row.get(MediaStore.Images.Media.DISPLAY_NAME)).getAbsolutePath());
        }
        mRows.add(row);
        // Called after the add, so the list size equals the new row's _ID.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mRows.size());
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The URI's id picks index id - 1, and the selection is never read. The given keys
        // overwrite or extend the row, and 1 is returned whatever changed.
        Map<String, Object> row = mRows.get((int) ContentUris.parseId(uri) - 1);
        for (String key : values.keySet()) {
            row.put(key, values.get(key));
        }
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The row's map is emptied but the row stays in the list, so later rows keep their ids. In
        // query it then reads as a row of nulls.
        mRows.get((int) ContentUris.parseId(uri) - 1).clear();
        return 1;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Resolves the row by id and opens its DATA path. The mode string, such as "w" or "r", is
        // turned into the descriptor's flags.
        File file = new File((String) mRows.get((int) ContentUris.parseId(uri) - 1).get(MediaStore.Images.Media.DATA));
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }
}
