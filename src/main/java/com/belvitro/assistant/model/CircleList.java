/*
 * Response data listing circles by id and title.
 */
package com.belvitro.assistant.model;

public class CircleList extends ProtocolBase {
    public DATA[] data;

    public static class DATA {
        public int id;// 圈子ID
        public String title;// 圈子标题
    }
}
