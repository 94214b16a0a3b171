/*
 * Holds a user id and a page number for the user's collection.
 */
package com.belvitro.assistant.model;

public class MyCollect extends ProtocolBase {
    public DATA data;

    public static class DATA {
        public long userId;// 用户id
        public int pageNo;// 页码

    }
}
