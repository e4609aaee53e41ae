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
     * @param type
     */
    public void save(T type) {
        // Update first and insert only when no row matched, so an existing row is overwritten
        // rather than duplicated.
        int recordCount = update(type);
        if (recordCount < 1) {
            insert(type);
        }
    }

    /**
     * 插入
     *
     * @param type
     */
    public abstract void insert(T type);

    /**
     * 更新
     *
     * @param type
     * @return 更新的数量
     */
    public abstract int update(T type);
}
