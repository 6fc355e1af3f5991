/*
 * Maps Group objects to the PATIENT_GROUP table and back. The column order is fixed in three
 * places that must agree: the Properties ordinals 0 to 2, the statement slots 1 to 3 in
 * bindValues, and the cursor positions offset to offset+2 in readEntity. A null id on insert lets
 * SQLite assign the row id, which updateKeyAfterInsert then copies into the entity.
 */
package com.tortenix.dao.doctor;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

// DAO for table PATIENT_GROUP (GROUP is an SQL keyword that greenDAO leaves unquoted), in the form greenDAO's generator gives.
public class GroupDao extends AbstractDao<Group, Long> {

    public static final String TABLENAME = "PATIENT_GROUP";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property GroupId = new Property(1, String.class, "groupId", false, "GROUP_ID");
        public final static Property GroupName = new Property(2, String.class, "groupName", false, "GROUP_NAME");
    }

    public GroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db) {
        // There is no IF NOT EXISTS, so this fails if the table already exists, which suits
        // onCreate on a new database.
        db.execSQL("CREATE TABLE " + TABLENAME + " (" +
                "'_id' INTEGER PRIMARY KEY ,'GROUP_ID' TEXT,'GROUP_NAME' TEXT);");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Group entity) {
        // The statement is reused, so clearing it first makes every unbound slot NULL instead of
        // keeping the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(2, groupId);
        }
        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(3, groupName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column yields a null id rather than 0.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public Group readEntity(Cursor cursor, int offset) {
        Group entity = new Group();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Group entity, int offset) {
        entity.setId(readKey(cursor, offset));
        entity.setGroupId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGroupName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(Group entity, long rowId) {
        // rowId is the SQLite row id of the insert, which equals _id because that column is
        // INTEGER PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Group entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
