/*
 * Serves calendar content URIs from an in-memory SQLite database created in onCreate with the
 * calendars, events and reminders tables. Every operation takes its table from the first path
 * segment. When a second segment is present, where and args put an _id match ahead of the caller's
 * selection and arguments, so /events/5 touches only row 5. insert returns the table URI, with its
 * query removed and the new row id appended, or null on failure.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The phone's calendar provider (authority com.android.calendar), the device's part in tests and the runner:
 * calendars, events and reminders kept in memory; content://com.android.calendar/<table>[/<id>].
 */
public class CalendarProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null path creates an in-memory database, so rows last only as long as this provider
        // instance.
        db = SQLiteDatabase.create(null);
        // Columns other than _id have no declared type, so SQLite stores whatever value types
        // callers insert.
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, name, account_name, account_type, calendar_displayName,"
                + " visible, calendar_color, calendar_access_level, sync_events, calendar_timezone, ownerAccount, canOrganizerRespond)");
        // deleted defaults to 0, so an inserted event counts as not deleted unless the caller sets
        // it.
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id, original_id, title, description, dtstart, dtend,"
                + " hasAlarm, eventTimezone, eventEndTimezone, customAppPackage, customAppUri, eventLocation, deleted DEFAULT 0)");
        db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id, minutes, method)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query(table(uri), projection, where(uri, selection), args(uri, args), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table(uri), null, values);
        // db.insert returns -1 on failure, which becomes null here.
        return id < 0 ? null : ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, where(uri, selection), args(uri, args));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), where(uri, selection), args(uri, args));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static String table(Uri uri) {
        // Path segments are used unchecked, so a URI with an empty path throws
        // IndexOutOfBoundsException.
        return uri.getPathSegments().get(0);
    }

    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) return selection;
        // The caller's selection is parenthesised so an OR inside it cannot escape the id match;
        // /events/5 with "title=?" becomes "_id=? AND (title=?)".
        return selection == null ? "_id=?" : "_id=? AND (" + selection + ")";
    }

    private static String[] args(Uri uri, String[] args) {
        if (uri.getPathSegments().size() < 2) return args;
        // The id goes first to fill the leading _id=? placeholder; /events/5 with args {"x"} gives
        // {"5", "x"}.
        String[] all = new String[args == null ? 1 : args.length + 1];
        all[0] = uri.getPathSegments().get(1);
        if (args != null) System.arraycopy(args, 0, all, 1, args.length);
        return all;
    }
}
