package com.belvitro.assistant.model;

public class GoodPostsInfo extends ProtocolBase {
    public DATA[] data;

    public static class DATA {
        public int id;// 帖子id
        public int circleId;// 圈子ID
        public int commentsCount;// 评论数
        public String content;// 内容
        public String imgs;// 图片
        public long createTime;// 发表时间
        public String[] img;// 图片
        public String title;// 标题
        public String circleName;// 圈子名称
        public int type;// 帖子类型
        public int forType;// 转向类型
        public String html;
    }
}
