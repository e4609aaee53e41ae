/*
 * Base for the table daos, all sharing one SQLiteDatabase. Subclasses supply insert and update,
 * and save combines them into an update-then-insert.
 */
package com.albevel.doctor.database;

import android.database.sqlite.SQLiteDatabase;

public abstract class BaseDao<T> {

    protected SQLiteDatabase db;

    protected BaseDao(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * 插入或者更新
     *
     * @param record
     */
    public void save(T record) {
        int recordCount = update(record);
        // A count below 1 means no row matched, so the record is inserted. A match on several rows
        // updates all of them.
        if (recordCount < 1) {
            insert(record);
        }
    }

    /**
     * 插入
     *
     * @param record
     */
    public abstract void insert(T record);

    /**
     * 更新
     *
     * @param record
     * @return 更新的数量
     */
    public abstract int update(T record);
}
