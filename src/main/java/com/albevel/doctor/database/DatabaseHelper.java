package com.albevel.doctor.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.albevel.doctor.app.AppManager;
import com.albevel.doctor.model.im.NotifyMsg;
import com.albevel.doctor.model.im.SessionMessage;
import com.albevel.doctor.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Singleton over one database file per user id. Every public method catches RuntimeException,
 * logs it and returns an empty list or 0 instead.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

    private static volatile DatabaseHelper instance;

    private SessionMessageDao sessionDao;
    private NotifyMsgDao notifyDao;

    public static DatabaseHelper getInstance() {
        // Double-checked locking; instance is volatile so other threads see a fully built helper.
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    instance = new DatabaseHelper(AppManager.getInstance());
                }
            }
        }
        return instance;
    }

    private DatabaseHelper(Context context) {
        this(context, null);
    }

    private DatabaseHelper(final Context context, final SQLiteDatabase.CursorFactory factory) {
        // The file name depends on the user id, e.g. user 3 opens ywt_im_3.db, so AppManager must
        // already exist. Version 2 drives onUpgrade. The writable database is opened before the
        // daos are built, so onCreate or onUpgrade runs during construction.
        super(context, String.format(Locale.CHINA, "ywt_im_%d.db", AppManager.getInstance().getUserId()), factory, 2);
        // 初始化 dao
        SQLiteDatabase database = getWritableDatabase();
        this.sessionDao = new SessionMessageDao(database);
        this.notifyDao = new NotifyMsgDao(database);
    }

    @Override
    public synchronized void close() {
        try {
            // Cleared first so the next getInstance builds a new helper, which opens another file
            // if the user id has changed.
            instance = null;
            super.close();
        } catch (RuntimeException e) {
            e.printStackTrace();
            LogUtil.logDebug("database closed fail");
        }
        LogUtil.logDebug("database closed");
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL(SessionMessageDao.createTableSql());
        db.execSQL(NotifyMsgDao.createTableSql());
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Only version 1 needs a step; fresh installs already get unread from onCreate. Any later
        // version bump needs a case for each older version.
        switch (oldVersion) {
            case 1:
                addUnreadColumn(db);
                break;
        }
    }

    private void logError(Exception e) {
        e.printStackTrace();
        LogUtil.logError(String.format("db error : %s", e.getMessage()));
    }

    /*+++++ 聊天记录 +++++*/

    /**
     * 保存消息
     *
     * @param message
     */
    public void saveSessionMessage(final SessionMessage message) {
        try {
            sessionDao.saveIfMissing(message);
        } catch (RuntimeException e) {
            logError(e);
        }
    }

    /**
     * 查询聊天记录
     *
     * @param selfUid
     * @param otherUid
     * @param count
     */
    public List<SessionMessage> querySessionMessages(final int selfUid, final int otherUid, final int count, final String session_id) {
        try {
            return sessionDao.queryRecent(selfUid, otherUid, count, session_id);
        } catch (RuntimeException e) {
            logError(e);
        }
        return new ArrayList<SessionMessage>(0);
    }

    /**
     * 分页查询聊天记录
     *
     * @param selfUid  自己UId
     * @param otherUid 对方UId
     * @param count    获取消息条数
     * @param beforeTime 当前最后一条消息的时间
     */
    public List<SessionMessage> querySessionMessagesBefore(final int selfUid, final int otherUid, final int count, final long beforeTime, final String session_id) {
        try {
            return sessionDao.queryBefore(selfUid, otherUid, count, beforeTime, session_id);
        } catch (RuntimeException e) {
            logError(e);
        }
        return new ArrayList<SessionMessage>(0);
    }

    /**
     * 获取消息数量
     *
     * @param selfUid  自己UId
     * @param otherUid 对方UId
     */
    public int countSessionMessages(final int selfUid, final int otherUid, final String session_id) {
        try {
            return sessionDao.countMessages(selfUid, otherUid, session_id);
        } catch (RuntimeException e) {
            logError(e);
        }
        return 0;
    }

    /*+++++ 通知 +++++*/

    /**
     * 消息中心
     */
    public List<NotifyMsg> queryNotifyMessages() {
        try {
            return notifyDao.queryAll();
        } catch (RuntimeException e) {
            logError(e);
        }
        return new ArrayList<NotifyMsg>(0);
    }

    /**
     * 保存消息
     *
     * @param message
     */
    public void saveNotifyMessage(final NotifyMsg message) {
        try {
            notifyDao.upsert(message);
        } catch (RuntimeException e) {
            logError(e);
        }
    }

    /**
     * 设置指定通知的未读状态
     */
    public void updateNotifyUnread(String keyId, boolean value) {
        try {
            notifyDao.updateUnread(keyId, value);
        } catch (RuntimeException e) {
            logError(e);
        }
    }

    /**
     * 统计未读消息条数
     */
    public int countUnreadNotify() {
        try {
            return notifyDao.countUnread();
        } catch (RuntimeException e) {
            logError(e);
        }
        return 0;
    }

    private void addUnreadColumn(final SQLiteDatabase db) {
        // Existing rows get unread 0, i.e. read.
        final String sql = String.format(Locale.CHINA, "ALTER TABLE %1$s ADD %2$s INTEGER DEFAULT 0;",
                NotifyMsgDao.TABLE_NAME, NotifyMsgDao.UNREAD);
        db.execSQL(sql);
    }
}
