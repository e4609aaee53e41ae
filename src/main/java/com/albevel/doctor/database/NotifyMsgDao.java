/*
 * Stores notification-centre messages in one table, looked up by key_id. upsert decides whether an
 * incoming message is new or changed and marks it unread, updateUnread sets the flag, countUnread
 * sums it, and queryAll returns every row newest first. Rows go in through toContentValues and
 * come out through parseCursor, with the custom payload kept as JSON bytes in a BLOB. Every method
 * works on the database given to the constructor and does no locking of its own.
 */
package com.albevel.doctor.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.albevel.doctor.model.im.CustomMsg;
import com.albevel.doctor.model.im.NotifyMsg;
import com.albevel.doctor.util.JsonUtil;
import com.albevel.doctor.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NotifyMsgDao extends BaseDao<NotifyMsg> {

    /**
     * Package-visible because DatabaseHelper uses it, together with UNREAD, when it adds the
     * unread column to a version 1 database.
     */
    static final String TABLE_NAME = "msg_center_table";
    public static final String KEY_ID = "key_id";
    public static final String TITLE = "title";
    public static final String SEND_BY_NAME = "send_by_name";
    public static final String SEND_BY = "send_by";
    public static final String CONTENT = "content";
    private static final String TYPE = "type";
    public static final String SESSION_ID = "session_id";
    public static final String TIME = "time";
    public static final String CUSTOM = "custom";

    /**
     * Stored as 1 or 0. Reading treats only 1 as unread, and rows written before the column
     * existed get the default 0.
     */
    public static final String UNREAD = "unread";// 未读

    public static String createTableSql() {
        return new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(TABLE_NAME).append(" (\n")
                .append("  id_                  INTEGER PRIMARY KEY ,\n")
                .append("  send_by              INTEGER ,\n")
                .append("  type                 INTEGER ,\n")
                .append("  time                 INTEGER ,\n")
                .append("  key_id               TEXT ,\n")
                .append("  title                TEXT ,\n")
                .append("  session_id           TEXT ,\n")
                .append("  send_by_name         TEXT ,\n")
                .append("  content              TEXT ,\n")
                .append("  unread               INTEGER DEFAULT 0,\n")
                .append("  custom               BLOB)").toString();
    }

    protected NotifyMsgDao(final SQLiteDatabase db) {
        super(db);
    }

    @Override
    public void insert(NotifyMsg msg) {
        db.insert(TABLE_NAME, null, toContentValues(msg));
    }

    @Override
    public int update(NotifyMsg msg) {
        // Matches on key_id alone, so every row that shares the key is overwritten. The returned
        // count tells BaseDao.save whether to insert.
        return db.update(TABLE_NAME, toContentValues(msg), buildWhereClause(),
                new String[]{String.valueOf(msg.getKey_id())});
    }

    /**
     * 将数据转换为ContentValues
     *
     * @param message  需要保存的数据
     */
    public ContentValues toContentValues(NotifyMsg message) {
        ContentValues values = new ContentValues();
        values.put(KEY_ID, message.getKey_id());
        values.put(TITLE, message.getTitle());
        values.put(SEND_BY_NAME, message.getSend_by_name());
        values.put(SEND_BY, message.getSend_by());
        values.put(CONTENT, message.getContent());
        values.put(TYPE, message.getType());
        values.put(SESSION_ID, message.getSession_id());
        values.put(TIME, message.getTime());
        // The custom object is serialised to JSON and stored as bytes in the platform default
        // charset, which parseCursor decodes with the same default.
        values.put(CUSTOM, JsonUtil.toJson(message.getCustom()).getBytes());
        values.put(UNREAD, message.isUnread() ? 1 : 0);
        return values;
    }

    /**
     * 按 key_id 匹配的 WhereClause, key_id 作为参数绑定
     */
    private String buildWhereClause() {
        // Yields "key_id" = ? and the key is bound as an argument. The double quotes mark key_id
        // as an identifier.
        return String.format(Locale.CHINA,
                " \"%1$s\" = ?",
                KEY_ID);
    }

    /**
     * 解析 Cursor
     *
     * @param cursor
     */
    private List<NotifyMsg> parseCursor(final Cursor cursor) {
        List<NotifyMsg> messages;
        // A null or empty cursor gives an empty list. Both branches close the cursor, so callers
        // must not reuse it.
        if (null != cursor && cursor.getCount() > 0) {
            messages = new ArrayList<NotifyMsg>(cursor.getCount());
            while (cursor.moveToNext()) {
                int send_by = cursor.getInt(cursor.getColumnIndex(SEND_BY));
                int type = cursor.getInt(cursor.getColumnIndex(TYPE));
                String key_id = cursor.getString(cursor.getColumnIndex(KEY_ID));
                String title = cursor.getString(cursor.getColumnIndex(TITLE));
                String send_by_name = cursor.getString(cursor.getColumnIndex(SEND_BY_NAME));
                long time = cursor.getLong(cursor.getColumnIndex(TIME));
                String session_id = cursor.getString(cursor.getColumnIndex(SESSION_ID));
                String content = cursor.getString(cursor.getColumnIndex(CONTENT));
                CustomMsg custom;
                try {
                    // Any failure reading or parsing the blob, such as a null column, is logged
                    // and replaced by an empty CustomMsg, so one bad row does not drop the list.
                    byte[] customArray = cursor.getBlob(cursor.getColumnIndex(CUSTOM));
                    String customStr = new String(customArray);
                    custom = JsonUtil.fromJson(customStr, CustomMsg.class);
                } catch (Exception e) {
                    LogUtil.logError(e);
                    custom = new CustomMsg();
                }
                boolean unread = cursor.getInt(cursor.getColumnIndex(UNREAD)) == 1;
                NotifyMsg notifyMsg = new NotifyMsg(key_id, title, content, send_by, send_by_name, type, session_id,
                        custom, time, unread);
                messages.add(notifyMsg);
            }
            cursor.close();
        } else {
            if (null != cursor) cursor.close();
            messages = new ArrayList<NotifyMsg>(0);
        }
        return messages;
    }

    public List<NotifyMsg> queryAll() {
        final StringBuilder sql = new StringBuilder("SELECT * FROM ")
                .append(TABLE_NAME)
                .append(" ORDER BY ").append(TIME).append(" DESC");
        LogUtil.logDebug("getMsgCenterList# SQL statement is " + sql.toString());
        Cursor cursor = db.rawQuery(sql.toString(), null);
        List<NotifyMsg> messages = parseCursor(cursor);
        LogUtil.logDebug(String.format(Locale.CHINA, "查询结果： %d", messages.size()));
        return messages;
    }

    /**
     * 存入通知消息,如果消息keyId存在,并且时间不等则为新消息
     *
     * @param message
     */
    public void upsert(final NotifyMsg message) {
        if (null != message) {
            String sql = "SELECT * FROM " + TABLE_NAME +
                    " WHERE " + KEY_ID + "=?";
            LogUtil.logDebug("addMsg# SQL statement is " + sql);
            // Looks for an existing row with the same key_id. Only the first match is compared
            // below.
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(message.getKey_id())});
            LogUtil.logDebug("Cursor Count : " + cursor.getCount());
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                String lastTime = cursor.getString(cursor.getColumnIndex(TIME));
                LogUtil.logDebug("last time is " + lastTime);
                LogUtil.logDebug("current time is " + String.valueOf(message.getTime()));
                // The stored time is read as text and compared with the text of the message's
                // time. An existing row with an empty time is left alone. If the times differ, the
                // row is treated as a new version, marked unread and overwritten. Equal times mean
                // a repeat delivery and nothing is written, so a row already read stays read.
                // Example: stored 1000 and incoming 1200 updates the row and sets it unread, while
                // incoming 1000 does nothing.
                if (!TextUtils.isEmpty(lastTime)) {
                    if (!lastTime.equals(String.valueOf(message.getTime()))) {
                        message.setUnread(true);
                        update(message);
                        LogUtil.logDebug("update msg");
                    }
                }
            } else {
                // No row has this key yet, so the message is new. It is marked unread, then save
                // runs update, which matches nothing, and falls through to insert.
                message.setUnread(true);
                save(message);
            }
            cursor.close();
        }
    }

    /**
     * 更新消息的未读状态
     */
    public void updateUnread(String keyId, boolean unread) {
        // The flag is written as a literal 1 or 0 and keyId is bound. Every row with that key_id
        // changes.
        String sql = String.format(Locale.CHINA, "UPDATE msg_center_table SET unread = %1$d WHERE key_id = ?;", unread ? 1 : 0);
        db.execSQL(sql, new Object[]{String.valueOf(keyId)});
    }

    /**
     * 统计未读消息条数
     */
    public int countUnread() {
        int total = 0;
        // Totals the unread column over all rows. Because the column holds 0 or 1, this equals the
        // number of unread notifications. An aggregate query returns one row even on an empty
        // table.
        Cursor cursor = db.rawQuery("SELECT sum(unread) FROM " + TABLE_NAME + ";", null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            total = cursor.getInt(0);
        }
        cursor.close();
        return total;
    }
}
