/*
 * Response data for a circle's activity: counts, active users with their life values, posts reused
 * from GoodPostsInfo, and the maximum life.
 */
package com.belvitro.assistant.model;

public class CircleInfoLarge extends ProtocolBase {
    public DATA data;

    public static class DATA {
        public int circleId;// 圈子ID
        public int lifeCount;// 活跃用户数
        public int postCount;// 今日新贴数
        public USERS[] users;// 活跃用户列表
        public GoodPostsInfo.DATA[] posts;// 帖子数据
        public int maxLife;// 圈子中勇者的最大生命

        public static class USERS {
            public int id;// 用户ID
            public String ico;// 用户头像
            public int life;// 生命值
        }
    }
}
