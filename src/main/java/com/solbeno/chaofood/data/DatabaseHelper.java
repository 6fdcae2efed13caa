/*
 * Keeps notifications, chat messages and per-conversation summaries in a local SQLite database,
 * with every read and write limited to App.mUser.memberId. Callers get the single instance from
 * getInstance; onCreate builds the schema and onUpgrade rebuilds it empty whenever the version
 * rises. saveMessage ties the chat side together: it updates or adds the conversation summary row,
 * appends the message row, then tells the registered OnDataAddListener. insertNotificationData
 * does the same for notifications. Read flags live on notification rows and conversation rows, not
 * on message rows, so unread checks and status updates go through those two tables, and query
 * results come back as lists of HashMaps keyed by the column-name constants.
 */
package com.solbeno.chaofood.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.solbeno.chaofood.App;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sqlite database handler class.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "chaofood.db";
    private static final int DATABASE_VERSION = 2;

    /**
     * Callback run after a row is written. insertNotificationData calls the notification method
     * and saveMessage calls the message method, each passing the values it was given.
     */
    public interface OnDataAddListener {
        void onDatabaseNotificationAddListener(int type, String id, String url, String name, String content, String date,
                                               int hasRead);
        void onDatabaseMessageAddListener(String conversationId, String date, String content, String url, String name,
                                          String senderId, String receiveId, int hasRead);
    }

    /**
     * Only one listener is held: setting a new one replaces the old, and null stops the callbacks.
     */
    private OnDataAddListener mOnDataAddListener;

    public void setOnMessageDataAddListener(OnDataAddListener listener) {
        mOnDataAddListener = listener;
    }

    public OnDataAddListener getOnMessageDataAddListener() {
        return mOnDataAddListener;
    }

    /**
     * Set once in the constructor, so the singleton keeps whichever context reached getInstance
     * first.
     */
    private Context mContext;

    public static final String ID = "_id";

    public static final String TABLE_NOTIFICATION = "notification";
    public static final String TABLE_MESSAGE = "message";
    public static final String TABLE_CONVERSATION = "conversation";

    public static final String NOTIFICATION_TYPE = "notification_type";
    public static final String NOTIFICATION_URL = "notification_url";
    public static final String NOTIFICATION_NAME = "notification_name";
    public static final String NOTIFICATION_DATE = "notification_date";
    public static final String NOTIFICATION_ID = "notification_id";
    public static final String NOTIFICATION_CONTENT = "notification_content";
    public static final String NOTIFICATION_CONVERSATION_ID = "notification_conversation_id";
    public static final String HAS_READ = "has_read";
    public static final String NOTIFICATION_USER_ID = "notification_user_id";

    /**
     * Intended values for notification_type; insertNotificationData stores any int it is given
     * without checking it against these.
     */
    public static final int NOTIFICATION_TYPE_SYSTEM = 0;
    public static final int NOTIFICATION_TYPE_OTHER = 1;

    /**
     * Column positions in select * results, in the order NOTIFICATION_TABLE_CREATE declares them
     * (_id at 0, has_read at 1, type at 2 and so on). If the create statement is reordered without
     * changing these, the getters read the wrong columns.
     */
    public static final int NOTIFICATION_TYPE_INDEX = 2;
    public static final int NOTIFICATION_HAS_READ_INDEX = 1;
    public static final int NOTIFICATION_URL_INDEX = 3;
    public static final int NOTIFICATION_NAME_INDEX = 4;
    public static final int NOTIFICATION_DATE_INDEX = 5;
    public static final int NOTIFICATION_ID_INDEX = 6;
    public static final int NOTIFICATION_CONTENT_INDEX = 7;
    public static final int NOTIFICATION_CONVERSATION_ID_INDEX = 8;
    public static final int NOTIFICATION_USER_ID_INDEX = 9;

    private static final String NOTIFICATION_TABLE_CREATE =
            "create table " + TABLE_NOTIFICATION + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + HAS_READ + " INTEGER,"
                    + NOTIFICATION_TYPE + " INTEGER,"
                    + NOTIFICATION_URL + " TEXT,"
                    + NOTIFICATION_NAME + " TEXT,"
                    + NOTIFICATION_DATE + " TEXT,"
                    + NOTIFICATION_ID + " INTEGER,"
                    + NOTIFICATION_CONTENT + " TEXT,"
                    + NOTIFICATION_CONVERSATION_ID + " TEXT,"
                    + NOTIFICATION_USER_ID + " TEXT" +
                    ")";

    public static final String MESSAGE_CONVERSATION_ID = "message_conversation_id";
    public static final String MESSAGE_URL = "message_url";
    public static final String MESSAGE_NAME = "message_name";
    public static final String MESSAGE_DATE = "message_date";
    public static final String MESSAGE_ID = "message_id";
    public static final String MESSAGE_SEND_ID = "message_send_id";
    public static final String MESSAGE_RECEIVE_ID = "message_receive_id";
    public static final String MESSAGE_CONTENT = "message_content";
    public static final String MESSAGE_USER_ID = "message_user_id";

    /**
     * Positions of the message columns in select * results, in the same order as
     * MESSAGE_TABLE_CREATE.
     */
    public static final int MESSAGE_CONVERSATION_ID_INDEX = 1;
    public static final int MESSAGE_URL_INDEX = 2;
    public static final int MESSAGE_NAME_INDEX = 3;
    public static final int MESSAGE_DATE_INDEX = 4;
    public static final int MESSAGE_ID_INDEX = 5;
    public static final int MESSAGE_SEND_ID_INDEX = 6;
    public static final int MESSAGE_RECEIVE_ID_INDEX = 7;
    public static final int MESSAGE_CONTENT_INDEX = 8;
    public static final int MESSAGE_USER_ID_INDEX = 9;

    public static final String MESSAGE_TABLE_CREATE =
            "create table " + TABLE_MESSAGE + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + MESSAGE_CONVERSATION_ID + " TEXT,"
                    + MESSAGE_URL + " TEXT,"
                    + MESSAGE_NAME + " TEXT,"
                    + MESSAGE_DATE + " TEXT,"
                    + MESSAGE_ID + " INTEGER,"
                    + MESSAGE_SEND_ID + " TEXT,"
                    + MESSAGE_RECEIVE_ID + " TEXT,"
                    + MESSAGE_CONTENT + " TEXT,"
                    + MESSAGE_USER_ID + " TEXT);";

    public static final String CONVERSATION_ID = "conversation_id";
    public static final String CONVERSATION_DATE = "conversation_date";
    public static final String CONVERSATION_MESSAGE = "conversation_message";
    public static final String CONVERSATION_URL = "conversation_url";
    public static final String CONVERSATION_SENDER_NAME = "conversation_sender_name";
    public static final String CONVERSATION_CHAT_NAME = "conversation_chat_name";
    public static final String CONVERSATION_USER_ID = "conversation_user_id";

    /**
     * Positions in the conversation table. has_read is at 2 here but at 1 in the notification
     * table, so the two index sets cannot be swapped.
     */
    public static final int CONVERSATION_ID_INDEX = 1;
    public static final int CONVERSATION_HAS_READ_INDEX = 2;
    public static final int CONVERSATION_DATE_INDEX = 3;
    public static final int CONVERSATION_MESSAGE_INDEX = 4;
    public static final int CONVERSATION_URL_INDEX = 5;
    public static final int CONVERSATION_SENDER_NAME_INDEX = 6;
    public static final int CONVERSATION_CHAT_NAME_INDEX = 7;
    public static final int CONVERSATION_USER_ID_INDEX = 8;

    private static final String CREATE_TABLE_CONVERSATION = "CREATE TABLE " + TABLE_CONVERSATION
            + "(" + ID +" INTEGER PRIMARY KEY AUTOINCREMENT,"
            + CONVERSATION_ID + " TEXT,"
            + HAS_READ + " INTEGER,"
            + CONVERSATION_DATE + " TEXT,"
            + CONVERSATION_MESSAGE + " TEXT,"
            + CONVERSATION_URL + " TEXT,"
            + CONVERSATION_SENDER_NAME + " TEXT,"
            + CONVERSATION_CHAT_NAME + " TEXT,"
            + CONVERSATION_USER_ID + " TEXT" +
            ")";

    /**
     * Process-wide singleton. getInstance creates it lazily, and the synchronized method keeps two
     * threads from building two helpers.
     */
    private static DatabaseHelper mInstance = null;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Later calls return the existing helper and ignore their context argument.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DatabaseHelper(context);
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(NOTIFICATION_TABLE_CREATE);
        db.execSQL(MESSAGE_TABLE_CREATE);
        db.execSQL(CREATE_TABLE_CONVERSATION);
    }

    /**
     * Any upward version change drops all three tables and recreates them, so stored
     * notifications, messages and conversations are lost, not migrated.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATION);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONVERSATION);
        onCreate(db);
    }

    public static int getDatabaseVersion() {
        return DATABASE_VERSION;
    }

    /**
     * type and hasRead are put as strings; INTEGER column affinity makes SQLite store them as
     * integers, so has_read=0 comparisons still match. id goes into both notification_id and
     * notification_conversation_id. The listener runs after the insert and gets the method's own
     * arguments, not values read back from the table.
     */
    public void insertNotificationData(int type, String id, String url, String name,
                                       String content, String date, int hasRead) {
        ContentValues value = new ContentValues();
        value.put(NOTIFICATION_TYPE, type + "");
        value.put(NOTIFICATION_ID, id);
        value.put(NOTIFICATION_CONVERSATION_ID, id);
        value.put(NOTIFICATION_URL, url);
        value.put(NOTIFICATION_NAME, name);
        value.put(NOTIFICATION_CONTENT, content);
        value.put(NOTIFICATION_DATE, date);
        // Each row is tagged with the current memberId, which is what every getter filters on.
        value.put(NOTIFICATION_USER_ID, App.mUser.memberId);
        value.put(HAS_READ, hasRead + "");

        getWritableDatabase().insert(TABLE_NOTIFICATION, null, value);

        if (mOnDataAddListener != null) {
            mOnDataAddListener.onDatabaseNotificationAddListener(type, id, url, name,
                    content, date, hasRead);
        }
    }

    /**
     * Returns the current user's notifications newest first (highest _id first), each as a map of
     * String values. The ID entry holds the row _id, which is what updateNotificationStatus
     * expects.
     */
    public ArrayList<HashMap> getNotifications() {
        ArrayList<HashMap> list = new ArrayList<HashMap>();


        String selectQuery = "select * from " + TABLE_NOTIFICATION + " where "
                + NOTIFICATION_USER_ID + "=?"
                + " order by _id DESC";

        Cursor cursor = getWritableDatabase().rawQuery(selectQuery,
                new String[]{String.valueOf(App.mUser.memberId)});

        // looping through all rows and adding to list
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            HashMap map = new HashMap();
            map.put(ID, cursor.getString(0));
            // type and has_read are read as ints and turned into strings, for example 1 becomes
            // "1", so every map value is a String.
            map.put(NOTIFICATION_TYPE, cursor.getInt(NOTIFICATION_TYPE_INDEX) + "");
            map.put(NOTIFICATION_ID, cursor.getString(NOTIFICATION_ID_INDEX));
            map.put(NOTIFICATION_URL, cursor.getString(NOTIFICATION_URL_INDEX));
            map.put(NOTIFICATION_NAME, cursor.getString(NOTIFICATION_NAME_INDEX));
            map.put(NOTIFICATION_CONTENT, cursor.getString(NOTIFICATION_CONTENT_INDEX));
            map.put(NOTIFICATION_DATE, cursor.getString(NOTIFICATION_DATE_INDEX));
            map.put(NOTIFICATION_CONVERSATION_ID, cursor.getString(NOTIFICATION_CONVERSATION_ID_INDEX));
            map.put(HAS_READ, cursor.getInt(NOTIFICATION_HAS_READ_INDEX)+"");
            list.add(map);

            cursor.moveToNext();

        }
        cursor.close();

        // Writes the whole result to the log at error level on every call.
        Log.e("DatabaseHelper", list.toString());


        return list;
    }

    /**
     * Returns true when the current user has at least one notification with has_read 0; the row
     * count of the select decides it.
     */
    public boolean hasUnReadNotification() {
        boolean result = false;
        String selectQuery = "select * from  " + TABLE_NOTIFICATION + " where "
                + HAS_READ + "=" + "0"
                + " and " + NOTIFICATION_USER_ID + "=?";
        Cursor cursor = getWritableDatabase().rawQuery(selectQuery,
                new String[]{String.valueOf(App.mUser.memberId)});

        if (cursor.getCount() > 0) {
            result = true;
        }

        cursor.close();
        return result;
    }

    /**
     * id is the row _id (the ID entry from getNotifications), not notification_id. Because of the
     * user filter, another user's row with the same _id is left unchanged.
     */
    public void updateNotificationStatus(String id, int hasRead) {
        ContentValues content = new ContentValues();
        content.put(HAS_READ, hasRead + "");
        getWritableDatabase().update(TABLE_NOTIFICATION, content,
                ID + "=? and " + NOTIFICATION_USER_ID + "=?",
                new String[]{String.valueOf(id), String.valueOf(App.mUser.memberId)});
    }


    /**
     * Appends one message row with no read flag and no listener call; saveMessage covers both
     * through the conversation row.
     */
    public void insertMessageData(String conversationId, String url, String name, String content,
                                  String date, String sendId, String receiveId) {
        ContentValues value = new ContentValues();
        value.put(MESSAGE_CONVERSATION_ID, conversationId);
        value.put(MESSAGE_URL, url);
        value.put(MESSAGE_NAME, name);
        value.put(MESSAGE_CONTENT, content);
        value.put(MESSAGE_DATE, date);
        value.put(MESSAGE_SEND_ID, sendId);
        value.put(MESSAGE_RECEIVE_ID, receiveId);
        value.put(MESSAGE_USER_ID, App.mUser.memberId);

        getWritableDatabase().insert(TABLE_MESSAGE, null, value);
    }

    /**
     * Returns the current user's messages in one conversation, oldest first, as maps of id, url,
     * name, content, date, sender and receiver. The conversation id and row _id are left out.
     */
    public ArrayList<HashMap> getMessages(String conversationId) {
        ArrayList<HashMap> list = new ArrayList<HashMap>();


        String selectQuery = "select * from " + TABLE_MESSAGE + " where "
                + MESSAGE_CONVERSATION_ID + "=?"
                + " and " + MESSAGE_USER_ID + "=?"
                + " order by _id ASC";

        Cursor cursor = getWritableDatabase().rawQuery(selectQuery,
                new String[]{String.valueOf(conversationId), String.valueOf(App.mUser.memberId)});

        // looping through all rows and adding to list
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            HashMap map = new HashMap();
            map.put(MESSAGE_ID, cursor.getString(MESSAGE_ID_INDEX));
            map.put(MESSAGE_URL, cursor.getString(MESSAGE_URL_INDEX));
            map.put(MESSAGE_NAME, cursor.getString(MESSAGE_NAME_INDEX));
            map.put(MESSAGE_CONTENT, cursor.getString(MESSAGE_CONTENT_INDEX));
            map.put(MESSAGE_DATE, cursor.getString(MESSAGE_DATE_INDEX));
            // Prefixing "" turns a null sender or receiver id into the string "null" instead of a
            // null map value.
            map.put(MESSAGE_SEND_ID, ""+cursor.getString(MESSAGE_SEND_ID_INDEX));
            map.put(MESSAGE_RECEIVE_ID, ""+cursor.getString(MESSAGE_RECEIVE_ID_INDEX));

            list.add(map);

            cursor.moveToNext();

        }
        cursor.close();

        Log.e("DatabaseHelper", list.toString());


        return list;
    }

    /**
     * Unread chat state is kept per conversation, so this looks for any has_read 0 row of the
     * current user in the conversation table, not in the message table.
     */
    public boolean hasUnReadMessage() {
        boolean result = false;
        String selectQuery = "select * from  " + TABLE_CONVERSATION + " where "
                + HAS_READ + "=" + "0"
                + " and " + CONVERSATION_USER_ID + "=?";
        Cursor cursor = getWritableDatabase().rawQuery(selectQuery,
                new String[]{String.valueOf(App.mUser.memberId)});

        if (cursor.getCount() > 0) {
            result = true;
        }

        cursor.close();
        return result;
    }

    /**
     * Sets the read flag on the conversation summary row, since single message rows have no flag
     * to change.
     */
    public void updateMessageStatus(String conversationId, int hasRead) {
        ContentValues content = new ContentValues();
        content.put(HAS_READ, hasRead + "");
        getWritableDatabase().update(TABLE_CONVERSATION, content,
                CONVERSATION_ID + "=? and " + CONVERSATION_USER_ID + "=?",
                new String[]{String.valueOf(conversationId), String.valueOf(App.mUser.memberId)});
    }

    /**
     * Short-circuits, so the notification query runs only when no conversation is unread.
     */
    public boolean hasNewMessages() {
        if (hasUnReadMessage() || hasUnReadNotification()) {
            return true;
        }
        return false;
    }

    /**
     * Returns true if the current user owns a conversation row with this id; saveMessage uses it
     * to choose between update and add.
     */
    public boolean hasConversation(String conversationId) {
        boolean result = false;
        String selectQuery = "select * from  " + TABLE_CONVERSATION + " where "
                + CONVERSATION_ID + "=?"
                + " and " + CONVERSATION_USER_ID + "=?";
        Cursor cursor = getWritableDatabase().rawQuery(selectQuery,
                new String[]{String.valueOf(conversationId), String.valueOf(App.mUser.memberId)});

        if (cursor.getCount() > 0) {
            result = true;
        }

        cursor.close();

        return result;
    }

    /**
     * Unlike the other inserts, the owner is the userId argument and not App.mUser.memberId;
     * saveMessage passes the current memberId here.
     */
    public void addConversation(String conversationId, String date, String message, String url
    ,int hasRead, String senderName, String chatName, String userId) {
        ContentValues value = new ContentValues();
        value.put(CONVERSATION_ID, conversationId);
        value.put(HAS_READ, hasRead+"");
        value.put(CONVERSATION_DATE, date);
        value.put(CONVERSATION_MESSAGE, message);
        value.put(CONVERSATION_URL, url);
        value.put(CONVERSATION_SENDER_NAME, senderName);
        value.put(CONVERSATION_CHAT_NAME, chatName);
        value.put(CONVERSATION_USER_ID, userId);
        getWritableDatabase().insert(TABLE_CONVERSATION, null, value);

    }

    /**
     * The row is found by the current App.mUser.memberId, but user_id is then set to the userId
     * argument. _id does not change, so an updated conversation keeps its place in
     * getConversationList.
     */
    public void updateConversation(String conversationId, String date, String message, String url
    ,int hasRead, String senderName, String chatName, String userId) {
        ContentValues content = new ContentValues();
        content.put(HAS_READ, hasRead+"");
        content.put(CONVERSATION_DATE, date);
        content.put(CONVERSATION_MESSAGE, message);
        content.put(CONVERSATION_URL, url);
        content.put(CONVERSATION_SENDER_NAME, senderName);
        content.put(CONVERSATION_CHAT_NAME, chatName);
        content.put(CONVERSATION_USER_ID, userId);
        getWritableDatabase().update(TABLE_CONVERSATION, content,
                CONVERSATION_ID + "=?"
                        + " and " + CONVERSATION_USER_ID + "=?",
                new String[]{String.valueOf(conversationId), String.valueOf(App.mUser.memberId)});
    }

    /**
     * Returns the current user's conversation summaries ordered by _id descending, that is by when
     * each conversation row was first added, newest first.
     */
    public ArrayList<HashMap> getConversationList() {
        ArrayList<HashMap> list = new ArrayList<HashMap>();


        String selectQuery = "select * from " + TABLE_CONVERSATION + " where "
                + CONVERSATION_USER_ID + "=?"
                + " order by _id DESC";

        Cursor cursor = getWritableDatabase().rawQuery(selectQuery,
                new String[]{String.valueOf(App.mUser.memberId)});

        // looping through all rows and adding to list
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            HashMap map = new HashMap();

            map.put(CONVERSATION_ID, cursor.getString(CONVERSATION_ID_INDEX));
            // getString on the integer has_read column gives text such as "0", the same String
            // form getNotifications produces.
            map.put(HAS_READ, cursor.getString(CONVERSATION_HAS_READ_INDEX));
            map.put(CONVERSATION_DATE, cursor.getString(CONVERSATION_DATE_INDEX));
            map.put(CONVERSATION_MESSAGE, cursor.getString(CONVERSATION_MESSAGE_INDEX));
            map.put(CONVERSATION_URL, cursor.getString(CONVERSATION_URL_INDEX));
            map.put(CONVERSATION_SENDER_NAME, cursor.getString(CONVERSATION_SENDER_NAME_INDEX));
            map.put(CONVERSATION_CHAT_NAME, cursor.getString(CONVERSATION_CHAT_NAME_INDEX));

            list.add(map);

            cursor.moveToNext();

        }
        cursor.close();

        Log.e("DatabaseHelper", list.toString());


        return list;
    }

    /**
     * Upserts the conversation summary first, then appends the message, and notifies the listener
     * last. A null conversationId skips the lookup and always adds a new conversation row. name is
     * stored as both sender name and chat name, and chat name is what getConversationIdByName
     * searches.
     */
    public void saveMessage(String conversationId, String date, String message, String url
    , int hasRead, String name, String senderId, String receiverId) {
        String chatName = name;
        if (conversationId != null && hasConversation(conversationId)) {
            updateConversation(conversationId, date, message, url
                    , hasRead, name, chatName, App.mUser.memberId);
        } else {
            addConversation(conversationId, date, message, url
                    , hasRead, name, chatName, App.mUser.memberId);
        }
        // The message row is written even when conversationId is null, and it is then stored with
        // a null conversation id.
        insertMessageData(conversationId, url, name, message, date, senderId,
                receiverId);

        // The listener gets hasRead even though the message row stores none; the flag was saved
        // only on the conversation row.
        if (mOnDataAddListener != null) {
            mOnDataAddListener.onDatabaseMessageAddListener(conversationId, date, message, url,
                    name, senderId, receiverId, hasRead);
        }
    }

    /**
     * Returns the conversation_id of the first current-user row whose chat name equals name, or
     * null if none matches. The query has no order by, so when several rows share a chat name it
     * does not fix which one comes first.
     */
    public String getConversationIdByName(String name) {
        String selectQuery = "select * from  " + TABLE_CONVERSATION + " where "
                + CONVERSATION_CHAT_NAME + "=?"
                + " and " + CONVERSATION_USER_ID + "=?";
        Cursor cursor = getWritableDatabase().rawQuery(selectQuery,
                new String[]{String.valueOf(name), String.valueOf(App.mUser.memberId)});
        String id = null;
        if (cursor.moveToFirst()) {
            id = cursor.getString(CONVERSATION_ID_INDEX);
        }
        cursor.close();
        return id;
    }
}
