/*
 * Singleton that stores chat messages in the default Realm and reads them back. Each method opens
 * its own Realm instance, works inside a transaction and closes the instance, so no managed object
 * outlives a call. Reads return detached copies made by copyFromRealm, sorted by id. The first-id
 * and last-id queries load the whole table to pick one end.
 */
package com.prilavia.littlebee.util;

import com.prilavia.littlebee.model.ChatModel;

import java.util.List;

public class MessageDao {
    /**
     * Created eagerly at class load, so getInstance needs no locking.
     */
    private static MessageDao INSTANCE = new MessageDao();

    private MessageDao() {
    }

    public static MessageDao getInstance() {
        return INSTANCE;
    }

    public void addMessage(ChatModel message) {
        io.realm.Realm realm = io.realm.Realm.getDefaultInstance();
        // Every write in this class happens between the beginTransaction() and commitTransaction() calls on the same realm
        // object.
        realm.beginTransaction();
        // If copyToRealmOrUpdate throws, the finally block cancels the still-open transaction
        // before closing. After a successful commit, isInTransaction is false and the cancel is
        // skipped.
        try {
            // copyToRealmOrUpdate inserts a new row or overwrites the row with the same primary
            // key, so adding a message again replaces it.
            realm.copyToRealmOrUpdate(message);
            realm.commitTransaction();
        } finally {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            realm.close();
        }
        Logger.logInfo("RealmUtil", "addMessage:" + message.outPutImString());
    }

    public void addMessages(List<ChatModel> messages) {
        io.realm.Realm realm = io.realm.Realm.getDefaultInstance();
        realm.beginTransaction();
        try {
            realm.copyToRealmOrUpdate(messages);
            realm.commitTransaction();
        } finally {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            realm.close();
        }
        for (ChatModel message : messages) {
            Logger.logInfo("RealmUtil", "addMessageList:" + message.outPutImString());
        }
    }

    public List<ChatModel> queryAllMessages() {
        io.realm.Realm realm = io.realm.Realm.getDefaultInstance();
        realm.beginTransaction();
        // sort("id") is ascending, and queryFirstId and queryLastId rely on this order to find the
        // lowest and highest id.
        io.realm.RealmResults results = realm.where(ChatModel.class).findAll().sort("id");
        realm.commitTransaction();
        for (Object message : results) {
            Logger.logInfo("RealmUtil", "queryAllMessage:" + ((ChatModel) message).outPutImString());
        }
        // The results are copied into plain objects before close, because managed results can no
        // longer be read once their Realm is closed.
        List<ChatModel> messages = realm.copyFromRealm(results);
        realm.close();
        return messages;
    }

    /**
     * 根据 hash 值找到数据库中对应的消息，更新其 id 和状态
     *
     * @param md5String
     * @param realId
     * @param status    新的状态值
     */
    public void updateIdByHash(String md5String, long realId, int status) {
        io.realm.Realm realm = io.realm.Realm.getDefaultInstance();
        realm.beginTransaction();
        // Only the first message with this hashValue is changed. When none matches, the
        // transaction commits with no change.
        ChatModel model = realm.where(ChatModel.class).equalTo(
                "hashValue", md5String).findFirst();
        if (model != null) {
            model.realmSet$id(realId);
            model.realmSet$status(status);
        }
        realm.commitTransaction();
        realm.close();
        Logger.logInfo("RealmUtil", "updateIdInMessageByHashValue:"
                + md5String + ",id:" + realId + ",status:" + status);
    }

    /**
     * 根据 hash 值找到数据库中对应的消息，更新其 type
     *
     * @param md5String
     * @param type
     */
    public void updateTypeByHash(String md5String, int type) {
        io.realm.Realm realm = io.realm.Realm.getDefaultInstance();
        realm.beginTransaction();
        ChatModel model = realm.where(ChatModel.class).equalTo(
                "hashValue", md5String).findFirst();
        if (model != null) {
            model.realmSet$type(type);
        }
        realm.commitTransaction();
        realm.close();
        Logger.logInfo("RealmUtil", "updateIdInMessageByHashValue:" + ",type:" + type);
    }

    /**
     * 查询按 id 排序后第一条消息的 Id
     */
    public long queryFirstId() {
        // Loads and copies every message to read one id, and returns 0 when the table is empty.
        List<ChatModel> messages = queryAllMessages();
        if (messages != null && messages.size() > 0) {
            return messages.get(0).realmGet$id();
        }
        return 0;
    }

    /**
     * 查询按 id 排序后最后一条消息的 Id
     */
    public long queryLastId() {
        long lastId = 0;
        List<ChatModel> messages = queryAllMessages();
        if (messages != null && messages.size() > 0) {
            // The last element holds the highest id because the query sorts ascending.
            lastId = messages.get(messages.size() - 1).realmGet$id();
        }
        Logger.logInfo("RealmUtil", "queryCurrentLastMessage：" + lastId);
        return lastId;
    }

    /**
     * 清除所有消息
     */
    public void clearAllMessages() {
        io.realm.Realm realm = io.realm.Realm.getDefaultInstance();
        realm.beginTransaction();
        // Removes every ChatModel row in a single transaction.
        realm.delete(ChatModel.class);
        realm.commitTransaction();
        realm.close();
        Logger.logInfo("RealmUtil", "退出App清空clearAllMessage");
    }
}
