/*
 * Stores chat messages in one table. saveIfMissing writes a message only when no row has the same
 * sender, receiver and msg_id. The three read methods select a conversation by the two user ids
 * plus a bound session id: queryRecent loads the latest page in display order, queryBefore pages
 * further back, and countMessages counts the rows. Rows go in through toContentValues and come out
 * through parseCursor, with the custom payload kept as JSON bytes in a BLOB.
 */
package com.albevel.doctor.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.albevel.doctor.model.im.CustomMsg;
import com.albevel.doctor.model.im.SessionMessage;
import com.albevel.doctor.util.JsonUtil;
import com.albevel.doctor.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class SessionMessageDao extends BaseDao<SessionMessage> {

    /**
     * Column names shared by the schema, toContentValues, parseCursor and the where clauses. The
     * hand-written SQL strings spell the same names out literally, so a rename must change both.
     */
    private static final String TABLE_NAME = "session_msg_table";
    private static final String FROM_USER_ID = "from_user_id";
    private static final String TO_USER_ID = "to_user_id";
    private static final String TIME = "time";
    private static final String MESSAGE_TYPE = "message_type";
    private static final String FROM_USER_NAME = "from_user_name";
    private static final String TO_USER_NAME = "to_user_name";
    private static final String SESSION_ID = "session_id";
    private static final String MESSAGE_ID = "msg_id";
    private static final String CONTENT = "content";
    private static final String CUSTOM = "custom";

    public static String createTableSql() {
        return new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(TABLE_NAME).append(" (\n")
                .append("  id_                  INTEGER PRIMARY KEY ,\n")
                .append("  from_user_id         INTEGER ,\n")
                .append("  to_user_id           INTEGER ,\n")
                .append("  time                 INTEGER ,\n")
                .append("  message_type         INTEGER ,\n")
                .append("  from_user_name       TEXT ,\n")
                .append("  to_user_name         TEXT ,\n")
                .append("  session_id           TEXT ,\n")
                .append("  msg_id               TEXT ,\n")
                .append("  content              TEXT ,\n")
                .append("  custom               BLOB)").toString();
    }

    protected SessionMessageDao(final SQLiteDatabase db) {
        super(db);
    }

    @Override
    public void insert(SessionMessage message) {
        db.insert(TABLE_NAME, null, toContentValues(message));
    }

    @Override
    public int update(SessionMessage message) {
        // Updates only the row whose sender, receiver and msg_id all match. The returned count
        // lets BaseDao.save choose between this and insert.
        return db.update(TABLE_NAME, toContentValues(message), buildWhereClause(message),
                new String[]{String.valueOf(message.getMsg_id())});
    }

    /**
     * 将数据转换为ContentValues
     *
     * @param message 需要保存的数据
     */
    public ContentValues toContentValues(SessionMessage message) {
        ContentValues values = new ContentValues();
        values.put(FROM_USER_ID, message.getFrom_user_id());
        values.put(FROM_USER_NAME, message.getFrom_user_name());
        values.put(TO_USER_ID, message.getTo_user_id());
        values.put(TO_USER_NAME, message.getTo_user_name());
        values.put(CONTENT, message.getContent());
        values.put(MESSAGE_TYPE, message.getMessage_type());
        values.put(SESSION_ID, message.getSession_id());
        values.put(MESSAGE_ID, message.getMsg_id());
        values.put(TIME, message.getTime());
        // Serialised to JSON and stored as bytes in the platform default charset, which
        // parseCursor decodes with the same default.
        values.put(CUSTOM, JsonUtil.toJson(message.getCustom()).getBytes());
        return values;
    }

    /**
     * 将数据转换为WhereClause, msg_id 作为参数绑定
     *
     * @param message 需要更新的数据
     */
    private String buildWhereClause(SessionMessage message) {
        // The two user ids are formatted into the SQL as integers, e.g. from_user_id = 3 AND
        // to_user_id = 7 AND msg_id = ?. Only msg_id is bound, from the argument array that update
        // passes.
        return String.format(Locale.CHINA,
                " %1$s = %2$d AND %3$s = %4$d AND %5$s = ? ",
                FROM_USER_ID, message.getFrom_user_id(),
                TO_USER_ID, message.getTo_user_id(),
                MESSAGE_ID);
    }

    /**
     * 解析数据库中的数据
     *
     * @param cursor
     */
    private List<SessionMessage> parseCursor(final Cursor cursor) {
        List<SessionMessage> msgList;
        // A null or empty cursor gives an empty list, and both branches close the cursor. Rows are
        // returned in cursor order, so the calling query decides the ordering.
        if (null != cursor && cursor.getCount() > 0) {
            msgList = new ArrayList<SessionMessage>(cursor.getCount());
            while (cursor.moveToNext()) {
                int from_user_id = cursor.getInt(cursor.getColumnIndex(FROM_USER_ID));
                int to_user_id = cursor.getInt(cursor.getColumnIndex(TO_USER_ID));
                String from_user_name = cursor.getString(cursor.getColumnIndex(FROM_USER_NAME));
                String to_user_name = cursor.getString(cursor.getColumnIndex(TO_USER_NAME));
                String msg_id = cursor.getString(cursor.getColumnIndex(MESSAGE_ID));
                long time = cursor.getLong(cursor.getColumnIndex(TIME));
                String session_id = cursor.getString(cursor.getColumnIndex(SESSION_ID));
                int messageType = cursor.getInt(cursor.getColumnIndex(MESSAGE_TYPE));
                String content = cursor.getString(cursor.getColumnIndex(CONTENT));
                CustomMsg custom;
                try {
                    // Any failure reading or decoding the blob, such as a null column, is logged
                    // and replaced by an empty CustomMsg, so the message is still returned.
                    byte[] customArray = cursor.getBlob(cursor.getColumnIndex(CUSTOM));
                    String customStr = new String(customArray);
                    custom = JsonUtil.fromJson(customStr, CustomMsg.class);
                } catch (Exception e) {
                    LogUtil.logError(e);
                    custom = new CustomMsg();
                }
                SessionMessage message = new SessionMessage(from_user_id, to_user_id, messageType, from_user_name,
                        to_user_name, content, session_id, msg_id, time, custom);
                msgList.add(message);
            }
            cursor.close();
        } else {
            if (null != cursor) cursor.close();
            msgList = new ArrayList<SessionMessage>(0);
        }
        return msgList;
    }

    /**
     * 消息不存在时保存
     *
     * @param sessionMessage 需要保存的消息
     */
    public void saveIfMissing(final SessionMessage sessionMessage) {
        // Uses the same match as buildWhereClause: sender and receiver are formatted in and msg_id
        // is bound. A message that already has a row is skipped, so a repeated delivery is stored
        // once.
        String sql = String.format(Locale.CHINA,
                "SELECT * FROM session_msg_table WHERE (from_user_id = %1$d AND to_user_id = %2$d) AND msg_id = ?;",
                sessionMessage.getFrom_user_id(),
                sessionMessage.getTo_user_id());
        LogUtil.logDebug("SQL statement is " + sql);
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(sessionMessage.getMsg_id())});
        LogUtil.logDebug("Cursor Count : " + cursor.getCount());
        // No match was found, so the update inside save touches no row and save falls through to
        // insert.
        if (cursor.getCount() <= 0) {
            // 先尝试更新, 未更新则插入
            save(sessionMessage);
        }
        cursor.close();
    }

    /**
     * 分页查询 聊天记录
     *
     * @param selfUid  从 该 用户开始查询
     * @param otherUid 到这个 用户
     * @param count    本次查询 最多 条数
     */
    public List<SessionMessage> queryRecent(final int selfUid, final int otherUid, final int count, final String sessionId) {
        // Takes the newest count matching rows and then reverses them, so the page comes back
        // oldest first. Example: matching rows with times 100, 200 and 300 and a count of 2 select
        // 300 and 200, and the caller gets 200 then 300. A negative count makes SQLite's LIMIT
        // unbounded.
        String sql = String.format(Locale.CHINA,
                "SELECT * FROM session_msg_table WHERE ((from_user_id = %1$d AND to_user_id = %2$d) || (from_user_id = %2$d AND to_user_id = %1$d)) AND session_id = ? ORDER BY time DESC LIMIT %3$d;",
                selfUid,
                otherUid,
                count);
        LogUtil.logDebug("SQL statement is " + sql);
        // String.valueOf binds a null session id as the text "null" rather than as SQL NULL.
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(sessionId)});
        List<SessionMessage> messages = parseCursor(cursor);
        Collections.reverse(messages);
        LogUtil.logDebug(String.format(Locale.CHINA, "查询结果： %d", messages.size()));
        return messages;
    }

    /**
     * 分页查询聊天记录
     *
     * @param selfUid  从 该 用户开始查询
     * @param otherUid 到这个 用户
     * @param count    本次查询 最多 条数
     * @param beforeTime 查询早于该时间的消息
     */
    public List<SessionMessage> queryBefore(final int selfUid, final int otherUid, final int count, final long beforeTime, final String sessionId) {
        // Returns rows strictly earlier than beforeTime. Unlike queryRecent, the result is not
        // reversed and stays newest first. For example, beforeTime 5000 with count 20 gives up to 20
        // rows with time below 5000, latest first.
        String sql = String.format(Locale.CHINA,
                "SELECT * FROM session_msg_table WHERE ((from_user_id = %1$d AND to_user_id = %2$d) || (from_user_id = %2$d AND to_user_id = %1$d)) AND session_id = ? AND time < %3$d ORDER BY time DESC LIMIT %4$d;",
                selfUid,
                otherUid,
                beforeTime,
                count);
        LogUtil.logDebug("SQL" + sql);
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(sessionId)});
        List<SessionMessage> messages = parseCursor(cursor);
        LogUtil.logDebug("SQL" + String.format(Locale.CHINA, "查询结果： %d", messages.size()));
        return messages;
    }

    /**
     * 获取消息总数
     *
     * @param selfUid  从 该 用户开始查询
     * @param otherUid 到这个 用户
     */
    public int countMessages(final int selfUid, final int otherUid, final String sessionId) {
        // count(msg_id) counts only rows whose msg_id is not NULL. It uses the same conversation
        // filter as the two queries.
        String sql = String.format(Locale.CHINA,
                "SELECT count(msg_id) FROM session_msg_table WHERE ((from_user_id = %1$d AND to_user_id = %2$d) || (from_user_id = %2$d AND to_user_id = %1$d)) AND session_id = ?;",
                selfUid,
                otherUid);
        LogUtil.logDebug("SQL" + sql);
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(sessionId)});
        // An aggregate query yields one row, so the count is read from column 0 before the cursor
        // is closed. A null or empty cursor makes the method return 0.
        if (null != cursor && cursor.getCount() > 0) {
            cursor.moveToFirst();
            int msgCount = cursor.getInt(0);
            LogUtil.logDebug("SQL" + String.format(Locale.CHINA, "getMsgCountById : %d", msgCount));
            cursor.close();
            return msgCount;
        }
        return 0;
    }
}
