/*
 * Maps Patient objects to the PATIENT table and back. The column order is fixed in four places
 * that must agree: the Properties ordinals 0 to 10, the columns in createTable, the value array
 * bound into slots 2 to 11 after the id in slot 1, and the cursor positions offset+1 to offset+10
 * read in readEntity. Null text fields are left unbound and so are stored as SQL NULL, and text
 * turns them back into null when reading. A null id on insert lets SQLite pick the row id, which
 * updateKeyAfterInsert writes back into the entity.
 */
package com.tortenix.dao.doctor;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

// DAO for table PATIENT, in the form greenDAO's generator gives.
public class PatientDao extends AbstractDao<Patient, Long> {

    public static final String TABLENAME = "PATIENT";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Pid = new Property(1, String.class, "pid", false, "PID");
        public final static Property Drid = new Property(2, String.class, "drid", false, "DRID");
        public final static Property GroupId = new Property(3, String.class, "groupId", false, "GROUP_ID");
        public final static Property GroupName = new Property(4, String.class, "groupName", false, "GROUP_NAME");
        public final static Property Nickname = new Property(5, String.class, "nickname", false, "NICKNAME");
        public final static Property PatientAccount = new Property(6, String.class, "patientAccount", false, "PATIENT_ACCOUNT");
        public final static Property PatientId = new Property(7, String.class, "patientId", false, "PATIENT_ID");
        public final static Property PicturePath = new Property(8, String.class, "picturePath", false, "PICTURE_PATH");
        public final static Property Remark = new Property(9, String.class, "remark", false, "REMARK");
        public final static Property Status = new Property(10, String.class, "status", false, "STATUS");
    }

    public PatientDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db) {
        // A new column has to go into this statement, Properties, the value array and readEntity
        // at the same position.
        db.execSQL("CREATE TABLE 'PATIENT' (" +
                "'_id' INTEGER PRIMARY KEY ,'PID' TEXT,'DRID' TEXT,'GROUP_ID' TEXT,'GROUP_NAME' TEXT," +
                "'NICKNAME' TEXT,'PATIENT_ACCOUNT' TEXT,'PATIENT_ID' TEXT,'PICTURE_PATH' TEXT," +
                "'REMARK' TEXT,'STATUS' TEXT);");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Patient entity) {
        // The statement is reused across entities, so clearing it first makes each skipped null
        // field bind as NULL rather than as a stale value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The array lists the columns after _id in table order, from pid to status.
        String[] values = {entity.getPid(), entity.getDrid(), entity.getGroupId(), entity.getGroupName(),
                entity.getNickname(), entity.getPatientAccount(), entity.getPatientId(),
                entity.getPicturePath(), entity.getRemark(), entity.getStatus()};
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                // The slot is i + 2 because slot 1 holds the id, e.g. values[0] (pid) goes to slot
                // 2 and values[9] (status) to slot 11.
                stmt.bindString(i + 2, values[i]);
            }
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column gives a null id, not 0.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public Patient readEntity(Cursor cursor, int offset) {
        Patient entity = new Patient();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Patient entity, int offset) {
        // offset is where this entity's columns start in the cursor, so the id is at offset and
        // status is at offset+10.
        entity.setId(readKey(cursor, offset));
        entity.setPid(text(cursor, offset + 1));
        entity.setDrid(text(cursor, offset + 2));
        entity.setGroupId(text(cursor, offset + 3));
        entity.setGroupName(text(cursor, offset + 4));
        entity.setNickname(text(cursor, offset + 5));
        entity.setPatientAccount(text(cursor, offset + 6));
        entity.setPatientId(text(cursor, offset + 7));
        entity.setPicturePath(text(cursor, offset + 8));
        entity.setRemark(text(cursor, offset + 9));
        entity.setStatus(text(cursor, offset + 10));
    }

    private static String text(Cursor cursor, int index) {
        // Checking isNull first keeps a NULL column as a null field.
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    @Override
    protected Long updateKeyAfterInsert(Patient entity, long rowId) {
        // rowId equals _id because that column is INTEGER PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Patient entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
