/*
 * Maps one row of the "message" table through ORMLite: the database generates the id on insert,
 * the public constructor sets the other fields once, and getters read them back.
 */
package cn.fp917.entitys;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A stored push message (table "message").
 */
@DatabaseTable(tableName = "message")
public class MessageEntity {
    @DatabaseField(generatedId = true)
    private Integer id;
    @DatabaseField
    private String messageId;
    @DatabaseField
    private int appId;
    @DatabaseField
    private String messageTitle;
    @DatabaseField
    private String messageContent;
    @DatabaseField
    private String createTime;

    /**
     * ORMLite needs a no-argument constructor to build instances from rows; package access keeps
     * it away from callers outside this package.
     */
    MessageEntity() {
    }

    public MessageEntity(String messageId, int appId, String messageTitle, String messageContent, String createTime) {
        this.messageId = messageId;
        this.appId = appId;
        this.messageTitle = messageTitle;
        this.messageContent = messageContent;
        this.createTime = createTime;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public String getCreateTime() {
        return createTime;
    }
}
