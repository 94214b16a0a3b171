/*
 * Response data listing albums, each with an id, title, creation time, summary, icon and image;
 * the DATA entries can be serialized.
 */
package com.belvitro.assistant.model;

import java.io.Serializable;

public class AlbumInfo extends ProtocolBase {
    public DATA[] data;

    public static class DATA implements Serializable {
        public int id;// 专题ID
        public String title;// 题目
        public String createTime;// 创建时间
        public String content;// 简介
        public String ico;// ICO
        public String img;// 图片
    }
}
