/*
 * Stands in for the device's media store in Robolectric tests. The static add builds one images
 * row per picture and inserts it through the provider instance set up for the current application.
 * Scanner routes MediaScannerConnection.scanFile through add, so a picture the app scans shows up
 * in queries. Rows are kept only in an in-memory SQLite table that lives as long as that provider
 * instance.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's media store under Robolectric: a provider for the "media" authority over an in-memory
 * images table, and the media scanner (a shadow) that files scanned pictures into it. The album of a
 * picture is its folder, as on a device.
 */
public class MediaStoreDevice extends ContentProvider {
    /**
     * Provider that add inserts into. It is replaced together with owner, so each new application
     * starts with an empty table.
     */
    private static MediaStoreDevice current;
    private static Context owner;
    /**
     * Shared counter for date_added and date_modified. It is bumped once per add, so later
     * pictures always sort after earlier ones by either column.
     */
    private static long clock = 1_700_000_000L;
    private SQLiteDatabase db;

    /** Files the picture at path into the store (newest last); returns its content Uri. */
    public static Uri add(Context context, String path) {
        // Compared by identity. A different application object means a new test app, so a new
        // provider with a fresh empty table is set up before inserting.
        if (owner != context.getApplicationContext()) { // one store per started app
            owner = context.getApplicationContext();
            current = Robolectric.setupContentProvider(MediaStoreDevice.class, MediaStore.AUTHORITY);
        }
        File file = new File(path);
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        // Album id is the hash of the lowercased folder path, so folders that differ only in case
        // share an album. The path must have a parent folder; a bare file name has none and
        // getParent returns null here.
        v.put(MediaStore.Images.Media.BUCKET_ID, String.valueOf(file.getParent().toLowerCase().hashCode()));
        v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        v.put(MediaStore.Images.Media.DATE_MODIFIED, clock);
        // Both dates get the same value, then the counter moves on. For example, the first add
        // writes the start value to both, and the second add writes start + 1.
        v.put(MediaStore.Images.Media.DATE_ADDED, clock++);
        // Unlike the two columns above, datetaken is wall-clock milliseconds, so it isn't
        // guaranteed to increase between rows.
        v.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        v.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        v.put(MediaStore.Images.Media.SIZE, file.length());
        return current.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
    }

    @Override
    public boolean onCreate() {
        // Passing null opens an in-memory database, which is discarded with this provider
        // instance.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id TEXT, bucket_display_name TEXT,"
                + " date_modified INTEGER, orientation INTEGER DEFAULT 0, latitude REAL DEFAULT 0, longitude REAL DEFAULT 0,"
                + " _size INTEGER, date_added INTEGER, datetaken INTEGER, _display_name TEXT, title TEXT, relative_path TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Only image-media Uris are answered; any other path gets a null cursor rather than an
        // empty one.
        if (!uri.getPath().contains("/images/media")) return null;
        return db.query("images", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The target Uri isn't checked, so every insert lands in images. The returned Uri is the
        // given one plus the new row id, for example …/images/media/1.
        return ContentUris.withAppendedId(uri, db.insert("images", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("images", selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("images", values, selection, args);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The last path segment is used as the row's _id. An unknown id throws
        // FileNotFoundException.
        try (Cursor c = db.query("images", new String[] {"_data"}, "_id = ?",
                new String[] {uri.getLastPathSegment()}, null, null, null)) {
            if (!c.moveToFirst()) throw new FileNotFoundException(uri.toString());
            // Always opened read-only, whatever mode the caller asked for.
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Override
    public String getType(Uri uri) {
        // Every Uri reports the same image type.
        return "image/png";
    }

    /** The media scanner: files each scanned picture into the store, then reports it. */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            // Paths are filed in order, each getting the next clock value. mimeTypes is ignored,
            // and the callback, if given, hears once per path with that path's new Uri.
            for (String path : paths) {
                Uri uri = add(context, path);
                if (callback != null) callback.onScanCompleted(path, uri);
            }
        }
    }
}
