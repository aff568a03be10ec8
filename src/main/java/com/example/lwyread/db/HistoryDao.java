/*
 * Maps History objects to rows of the HISTORY table for greenDAO: createTable and dropTable manage
 * the schema, bindValues fills insert and update statements from an entity, and the readEntity
 * methods rebuild entities from a cursor starting at a given column offset. The key is the row's
 * _id. When the entity has no id, SQLite assigns one on insert, and updateKeyAfterInsert copies it
 * back into the entity. All of these share one column order: the Properties ordinals 0 to 6 are
 * the cursor offsets, and each bind index is its ordinal plus one.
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
 * DAO for table "HISTORY" (written in the shape of greenDAO's generated code).
 */
public class HistoryDao extends AbstractDao<History, Long> {

    public static final String TABLENAME = "HISTORY";

    /**
     * Properties of entity History.
     */
    public static class Properties {
        /**
         * The id column is the primary key under SQLite's _id name; it is a Long rather than a
         * long so a new entity can carry null until the insert assigns one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Keyword = new Property(1, String.class, "keyword", false, "KEYWORD");
        public final static Property Source = new Property(2, String.class, "source", false, "SOURCE");
        public final static Property Target = new Property(3, String.class, "target", false, "TARGET");
        /**
         * Dates are kept as epoch milliseconds in an INTEGER column: new Date(0) is stored as 0
         * and read back as new Date(0).
         */
        public final static Property Date = new Property(4, java.util.Date.class, "date", false, "DATE");
        /**
         * Both type fields are primitive ints, matching the NOT NULL columns, so they are always
         * bound and read without a null check.
         */
        public final static Property QstType = new Property(5, int.class, "qstType", false, "QST_TYPE");
        public final static Property AswType = new Property(6, int.class, "aswType", false, "ASW_TYPE");
    }

    public HistoryDao(DaoConfig config) {
        super(config);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing schema does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"HISTORY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"KEYWORD\" TEXT," + // 1: keyword
                "\"SOURCE\" TEXT," + // 2: source
                "\"TARGET\" TEXT," + // 3: target
                "\"DATE\" INTEGER," + // 4: date
                "\"QST_TYPE\" INTEGER NOT NULL ," + // 5: qstType
                "\"ASW_TYPE\" INTEGER NOT NULL );"); // 6: aswType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HISTORY\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, History entity) {
        // Unbound parameters are NULL, so clearing first keeps a value bound for an earlier entity
        // from leaking into a null field of this one.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so AUTOINCREMENT picks a new _id larger than any used
        // before in this table.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String keyword = entity.getKeyword();
        if (keyword != null) {
            stmt.bindString(2, keyword);
        }
        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(3, source);
        }
        String target = entity.getTarget();
        if (target != null) {
            stmt.bindString(4, target);
        }
        Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(5, date.getTime());
        }
        stmt.bindLong(6, entity.getQstType());
        stmt.bindLong(7, entity.getAswType());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, History entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns start, so the key sits at offset
        // + 0 even when a query puts other columns in front.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public History readEntity(Cursor cursor, int offset) {
        return new History(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // keyword
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // source
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // target
                cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)), // date
                cursor.getInt(offset + 5), // qstType
                cursor.getInt(offset + 6)); // aswType
    }

    @Override
    public void readEntity(Cursor cursor, History entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKeyword(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSource(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTarget(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // A NULL DATE becomes a null Date rather than the epoch.
        entity.setDate(cursor.isNull(offset + 4) ? null : new Date(cursor.getLong(offset + 4)));
        entity.setQstType(cursor.getInt(offset + 5));
        entity.setAswType(cursor.getInt(offset + 6));
    }

    @Override
    protected final Long updateKeyAfterInsert(History entity, long rowId) {
        // After an insert, the new row id becomes the entity's key, so a later update or delete of
        // the same object targets that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(History entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(History entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update existing rows of this table, not only insert and
        // delete them.
        return true;
    }

}
