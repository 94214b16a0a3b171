/*
 * Response data for one circle: its activity counts, active users, posts, whether the user is a
 * member, and the linked game. It starts with an empty DATA.
 */
package com.belvitro.assistant.model;

public class CircleInfo extends ProtocolBase {
    public DATA data = new DATA();

    /**
     * Builds the linked game id as text by concatenating it with an empty string, so 42 becomes
     * "42". data.app must be non-null, or this throws.
     */
    public String getAppId() {
        return data.app.id + "";
    }

    public static class DATA {
        public int circleId;// 圈子ID
        public String circleName;// 圈子名称
        public int lifeCount;// 活跃用户数
        public int postCount;// 今日新贴数
        public int inCircle;// 是否在圈子中
        public USERS[] users;// 活跃用户列表
        public GoodPostsInfo.DATA[] posts;// 帖子数据
        public APP app;// 游戏数据
        public int maxLife;// 圈子中勇者最大生命

        public static class USERS {
            public int id;// 用户ID
            public String ico;// 用户头像
            public int life;// 生命值
        }

        public static class APP {
            public int id;// 游戏ID
            public String title;// 游戏名称
            public String ico;// 游戏图标
            public String packet;// 游戏下载地址
        }
    }

}
