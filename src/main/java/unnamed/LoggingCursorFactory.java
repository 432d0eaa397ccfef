/*
 * Cursor factory that logs each query before building its cursor. The SQLiteQuery is wrapped in a
 * QueryEvent and passed to the owning LoggingDatabase's logger, then a plain SQLiteCursor is
 * returned.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import java.util.Objects;

public final class LoggingCursorFactory implements SQLiteDatabase.CursorFactory {

    public final LoggingDatabase database;

    public LoggingCursorFactory(LoggingDatabase database) {
        this.database = database;
    }

    @Override
    public Cursor newCursor(
            SQLiteDatabase db,
            SQLiteCursorDriver masterQuery,
            String editTable,
            SQLiteQuery query) {
        // A null query throws NullPointerException here, so nothing is logged and no cursor is
        // made.
        QueryEvent event = new QueryEvent(Objects.requireNonNull(query));
        database.logger.log(event);
        return new SQLiteCursor(masterQuery, editTable, query);
    }
}
