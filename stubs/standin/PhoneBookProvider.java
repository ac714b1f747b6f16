// Stand-in for the device's phone book (ContactsContract, authority "com.android.contacts"), which
// Robolectric lacks: phone rows (_id, display_name, data1 = number) kept in memory per provider instance.
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PhoneBookProvider extends ContentProvider {
    private static final String[] DEFAULT_COLUMNS = {Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER};
    private final List<ContentValues> rows = new ArrayList<>();
    private long nextId = 1;

    @Override public boolean onCreate() { return true; }
    /**
     * Each Uri gets the single-item type here, a collection Uri too, whereas the platform contacts
     * provider gives Phone.CONTENT_TYPE for the phones collection.
     */
    @Override public String getType(Uri uri) { return Phone.CONTENT_ITEM_TYPE; }

    @Override public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put(Phone._ID, nextId);
        rows.add(row);
        return ContentUris.withAppendedId(Phone.CONTENT_URI, nextId++);
    }

    /** Selection is ignored; sortOrder "column [ASC|DESC]" sorts case-insensitively on that column. */
    @Override public synchronized Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        List<ContentValues> result = matching(uri);
        if (sortOrder != null && !sortOrder.trim().isEmpty()) {
            final String[] words = sortOrder.trim().split("[\\s,]+");
            Comparator<ContentValues> order = (a, b) -> String.CASE_INSENSITIVE_ORDER.compare(
                    String.valueOf(a.get(words[0])), String.valueOf(b.get(words[0])));
            result.sort(words.length > 1 && words[1].equalsIgnoreCase("DESC") ? order.reversed() : order);
        }
        MatrixCursor cursor = new MatrixCursor(projection == null ? DEFAULT_COLUMNS : projection);
        for (ContentValues row : result) {
            MatrixCursor.RowBuilder out = cursor.newRow();
            for (String column : cursor.getColumnNames()) out.add(row.get(column));
        }
        return cursor;
    }

    /**
     * Selection and its args are ignored, so a collection Uri updates every row; the platform
     * provider updates only the rows its selection matches.
     */
    @Override public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
        List<ContentValues> hit = matching(uri);
        for (ContentValues row : hit) row.putAll(values);
        return hit.size();
    }

    /** Deletes the row of an item Uri (…/phones/<id>), else every row. */
    @Override public synchronized int delete(Uri uri, String selection, String[] args) {
        List<ContentValues> hit = matching(uri);
        rows.removeAll(hit);
        return hit.size();
    }

    private List<ContentValues> matching(Uri uri) {
        String last = uri.getLastPathSegment();
        boolean item = last != null && last.matches("\\d+");
        List<ContentValues> hit = new ArrayList<>();
        for (ContentValues row : rows) if (!item || row.getAsString(Phone._ID).equals(last)) hit.add(row);
        return hit;
    }
}
