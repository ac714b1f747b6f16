// Stand-in for the device's media store (MediaStore, authority "media"), which Robolectric lacks:
// image and video rows kept in memory, each backed by a real file (its _data path), which
// ContentResolver.openInputStream / openOutputStream reach through openFile; MediaStore.scanFile
// gives a file's item.
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {
    private static final String[] DEFAULT_COLUMNS =
            {MediaColumns._ID, MediaColumns.DATA, MediaColumns.DISPLAY_NAME, MediaColumns.MIME_TYPE};
    private static final String COLLECTION = "collection";
    private final Map<Long, ContentValues> rows = new LinkedHashMap<>();
    private long nextId = 1;

    @Override public boolean onCreate() { return true; }

    /** Into a collection such as Images/Video EXTERNAL_CONTENT_URI; without _data, a new empty temp file is made. */
    @Override public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put(MediaColumns._ID, nextId);
        row.put(COLLECTION, uri.toString());
        if (row.getAsString(MediaColumns.DATA) == null) {
            try {
                String mime = String.valueOf(row.getAsString(MediaColumns.MIME_TYPE));
                String ext = mime.startsWith("video") ? ".mp4" : mime.startsWith("image") ? ".jpg" : ".bin";
                row.put(MediaColumns.DATA, Files.createTempFile("techbharat-media-", ext).toString());
            } catch (IOException e) {
                return null;
            }
        }
        rows.put(nextId, row);
        return ContentUris.withAppendedId(uri, nextId++);
    }

    /** An item Uri gives its row, a collection Uri the rows inserted into it; selection and order are ignored. */
    @Override public synchronized Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection == null ? DEFAULT_COLUMNS : projection);
        for (ContentValues row : matching(uri)) {
            MatrixCursor.RowBuilder out = cursor.newRow();
            for (String column : cursor.getColumnNames()) out.add(row.get(column));
        }
        return cursor;
    }

    @Override public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
        List<ContentValues> hit = matching(uri);
        for (ContentValues row : hit) row.putAll(values);
        return hit.size();
    }

    @Override public synchronized int delete(Uri uri, String selection, String[] args) {
        List<ContentValues> hit = matching(uri);
        rows.values().removeAll(hit);
        return hit.size();
    }

    @Override public synchronized String getType(Uri uri) {
        List<ContentValues> hit = matching(uri);
        return hit.size() == 1 ? hit.get(0).getAsString(MediaColumns.MIME_TYPE) : null;
    }

    /** MediaStore.scanFile's "scan_file": the file's item (a new image item if it has none) in Intent.EXTRA_STREAM. */
    @Override public synchronized Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) return null;
        Uri item = null;
        for (ContentValues row : rows.values()) {
            if (arg.equals(row.getAsString(MediaColumns.DATA))) {
                item = ContentUris.withAppendedId(Uri.parse(row.getAsString(COLLECTION)), row.getAsLong(MediaColumns._ID));
            }
        }
        if (item == null) {
            ContentValues values = new ContentValues();
            values.put(MediaColumns.DATA, arg);
            values.put(MediaColumns.MIME_TYPE, "image/jpeg");
            item = insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, item);
        return out;
    }

    /** The item's _data file, opened in the given mode ("r", "w", "rw", "wt", …). */
    @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path;
        synchronized (this) {
            List<ContentValues> hit = matching(uri);
            if (hit.size() != 1 || !isItem(uri)) throw new FileNotFoundException("no media item " + uri);
            path = hit.get(0).getAsString(MediaColumns.DATA);
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    private static boolean isItem(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+");
    }

    private List<ContentValues> matching(Uri uri) {
        List<ContentValues> hit = new ArrayList<>();
        for (ContentValues row : rows.values()) {
            if (isItem(uri) ? row.getAsString(MediaColumns._ID).equals(uri.getLastPathSegment())
                    : uri.toString().equals(row.getAsString(COLLECTION))) hit.add(row);
        }
        return hit;
    }
}
