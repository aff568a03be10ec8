/*
 * Maps DLInfoNew objects to and from the DLINFO_NEW table for greenDAO. The table repeats DLINFO's
 * seven columns and adds a nullable text column for the package size at ordinal 7. Properties sets
 * the column order; bindValues writes an entity into a statement in that order, the readEntity
 * methods build or refill an entity from a cursor row, and updateKeyAfterInsert stores the new row
 * id in the entity. DBHelper's open helper creates and drops the table through the static methods.
 */
package com.example.lwyread.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Date;

/**
 * DAO for table "DLINFO_NEW" (written in the shape of greenDAO's generated code).
 * The key is the course id, set by the caller.
 */
public class DLInfoDaoNew extends AbstractDao<DLInfoNew, Long> {

    public static final String TABLENAME = "DLINFO_NEW";

    /**
     * Properties of entity DLInfoNew.
     */
    public static class Properties {
        /**
         * The first argument is the column's place in the row, 0 to 7; the matching bind parameter
         * is that number plus 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PkgUrl = new Property(1, String.class, "pkgUrl", false, "PKG_URL");
        public final static Property PkgName = new Property(2, String.class, "pkgName", false, "PKG_NAME");
        /**
         * Held as a Date in the entity and as a long count of milliseconds in the column.
         */
        public final static Property StartTime = new Property(3, java.util.Date.class, "startTime", false, "START_TIME");
        public final static Property PkgVersion = new Property(4, String.class, "pkgVersion", false, "PKG_VERSION");
        public final static Property CurPos = new Property(5, long.class, "curPos", false, "CUR_POS");
        public final static Property TotalLength = new Property(6, long.class, "totalLength", false, "TOTAL_LENGTH");
        /**
         * Text, not a number, so no arithmetic on it happens here; a null value is stored as NULL.
         */
        public final static Property PkgSize = new Property(7, String.class, "pkgSize", false, "PKG_SIZE");
    }

    public DLInfoDaoNew(DaoConfig config) {
        super(config);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // DBHelper passes false, so a call on a database that already has the table fails.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id as INTEGER PRIMARY KEY is SQLite's row id: a key given by the caller is kept as is,
        // and a missing one is assigned on insert. CUR_POS and TOTAL_LENGTH are the only NOT NULL
        // columns.
        db.execSQL("CREATE TABLE " + constraint + "\"DLINFO_NEW\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"PKG_URL\" TEXT," + // 1: pkgUrl
                "\"PKG_NAME\" TEXT," + // 2: pkgName
                "\"START_TIME\" INTEGER," + // 3: startTime
                "\"PKG_VERSION\" TEXT," + // 4: pkgVersion
                "\"CUR_POS\" INTEGER NOT NULL ," + // 5: curPos
                "\"TOTAL_LENGTH\" INTEGER NOT NULL ," + // 6: totalLength
                "\"PKG_SIZE\" TEXT );"); // 7: pkgSize
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DLINFO_NEW\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DLInfoNew entity) {
        // Clearing first matters because a statement can be reused and null fields below are
        // skipped; without it an earlier entity's value would stay bound where this one has null.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // Example: id 7 binds parameter 1 to 7 and the row gets _id 7; leave id null and
            // SQLite chooses it.
            stmt.bindLong(1, id);
        }
        String pkgUrl = entity.getPkgUrl();
        if (pkgUrl != null) {
            stmt.bindString(2, pkgUrl);
        }
        String pkgName = entity.getPkgName();
        if (pkgName != null) {
            stmt.bindString(3, pkgName);
        }
        Date startTime = entity.getStartTime();
        if (startTime != null) {
            // getTime gives milliseconds since the epoch, e.g. a Date 2000 ms after it is stored
            // as 2000 and read back as new Date(2000).
            stmt.bindLong(4, startTime.getTime());
        }
        String pkgVersion = entity.getPkgVersion();
        if (pkgVersion != null) {
            stmt.bindString(5, pkgVersion);
        }
        // Bound without checks: both values are primitives and their columns are NOT NULL.
        stmt.bindLong(6, entity.getCurPos());
        stmt.bindLong(7, entity.getTotalLength());
        String pkgSize = entity.getPkgSize();
        if (pkgSize != null) {
            // Parameter 8 for ordinal 7; when pkgSize is null it stays cleared and the column gets
            // NULL.
            stmt.bindString(8, pkgSize);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DLInfoNew entity) {
        // Adapts the raw Android statement so one method body handles both kinds of statement.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor, so with offset 2 the
        // key is column 2.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DLInfoNew readEntity(Cursor cursor, int offset) {
        // Every nullable column is checked with isNull before reading, since getLong and getString
        // have no defined null result and null values must come back as null. The counters are
        // read directly because their columns cannot hold NULL.
        return new DLInfoNew(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // pkgUrl
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // pkgName
                cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)), // startTime
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // pkgVersion
                cursor.getLong(offset + 5), // curPos
                cursor.getLong(offset + 6), // totalLength
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7)); // pkgSize
    }

    /**
     * Same column mapping as the method above, writing into an existing object instead of creating
     * one.
     */
    @Override
    public void readEntity(Cursor cursor, DLInfoNew entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPkgUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPkgName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStartTime(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
        entity.setPkgVersion(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCurPos(cursor.getLong(offset + 5));
        entity.setTotalLength(cursor.getLong(offset + 6));
        // The one column DLInfoDao does not have; it is read the same way as the other text
        // columns.
        entity.setPkgSize(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(DLInfoNew entity, long rowId) {
        // Because _id is SQLite's row id, rowId equals the stored key, e.g. 7 after inserting an
        // entity whose id was 7.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DLInfoNew entity) {
        // A null entity gives a null key instead of an exception.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(DLInfoNew entity) {
        // Calls getId directly, so a null entity throws here even though getKey allows it.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets greenDAO set fields on DLInfoNew objects, which updateKeyAfterInsert and the
        // in-place readEntity need.
        return true;
    }

}
