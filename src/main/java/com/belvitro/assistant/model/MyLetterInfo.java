/*
 * Response data listing conversations by sender. Each holds the last visit time, sender name and
 * icon, the last message, and the full chat records; conversation entries are serializable.
 */
package com.belvitro.assistant.model;

import java.io.Serializable;

public class MyLetterInfo extends ProtocolBase {
    public DATA[] data;

    public static class DATA implements Serializable {
        public long fromUserId;// 用户id
        public long lastTime;// 最后访问时间
        public String fromUserName;// 用户名称
        public String fromUserIco;// 用户头像
        public String lastChat;//对话内容
        public CHATS[] chats ;//聊天记录

        public static class CHATS{
            public long chatId;//聊天记录id
            public long createTime;//创建时间
            public String content;//聊天内容


        }
    }
}
