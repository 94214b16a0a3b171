/*
 * Response data listing circles with icon, active-user count, new-post count and maximum life;
 * entries are serializable.
 */
package com.belvitro.assistant.model;

import java.io.Serializable;

public class CirclePartInfo extends ProtocolBase {
    public DATA[] data;

    public static class DATA implements Serializable {
        public int id;// 圈子ID
        public String title;// 标题
        public String ico;// 圈子ICO
        public int lifeCount;// 活跃用户数
        public int noteCount;// 新帖数
        public int maxLife;// 圈子最大生命值
    }
}
