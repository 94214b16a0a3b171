package com.belvitro.assistant.model;

public class AlbumDetailInfo extends ProtocolBase {
    public DATA data;

    public static class DATA {
        public int albumId;// 专题ID
        public String title;// 专题标题
        public String content;// 专题介绍
        public String ico;// 专题图标
        public APPS[] data;// 游戏列表

        public static class APPS {
            public int id;// 游戏ID
            public String title;// 游戏标题
            public float score;// 游戏评分
            public String ico;// 游戏图标
            public String content;// 游戏描述
            public int downCount;// 下载量
        }
    }
}
