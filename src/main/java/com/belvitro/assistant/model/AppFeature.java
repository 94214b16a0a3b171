/*
 * Response data listing game categories, each with a ranked list of games. Every game entry can
 * format its download count and package size for display. It can also hold an AppDetail that is
 * attached later through SetAppDetail, since nothing in this class fills that field itself.
 */
package com.belvitro.assistant.model;

public class AppFeature extends ProtocolBase {
    public DATA[] data;

    public static class DATA {
        public int id;// 游戏分类ID
        public String title;// 类别标题
        public APPS[] apps;// 分类下排行游戏列表
        public static class APPS {
            public int id;// 游戏ID
            public String title;// 游戏标题
            public float score;// 游戏评分
            public String ico;// 游戏图标
            public long packetSize; // 包大小
            public long downCount;

            private AppDetail appdetail;

            /**
             * Uses separate ifs instead of else-if, but the ranges do not overlap, so at most one
             * of them replaces the default. For example, 75000 gives "< 10万", and any value under
             * 10000 keeps "< 1万".
             */
            public String GetDownCount() {
                String strCount = "< 1万";
                if (downCount >= 10000 && downCount < 50000) {
                    strCount = "< 5万";
                }
                if (downCount >= 50000 && downCount < 100000) {
                    strCount = "< 10万";
                }

                if (downCount >= 100000 && downCount < 500000)// 10 - 50
                {
                    strCount = "< 50万";
                }

                if (downCount >= 500000 && downCount < 1000000)// 50 - 100
                {
                    strCount = "< 100万";
                }
                if (downCount >= 1000000) {
                    strCount = "> 100万";
                }
                return strCount;
            }

            /**
             * Always reports megabytes, dividing by 1024 twice in float. For example, 5242880
             * bytes gives "5.0M", and 512000 bytes gives "0.5M".
             */
            public String GetPacketsize() {
                // 换算为M单位
                float packetsize = packetSize / 1024F;
                packetsize = packetsize / 1024F;
                return String.format("%.1fM", packetsize);
            }

            public AppDetail GetAppDetail() {
                return appdetail;
            }

            public void SetAppDetail(AppDetail appdetail) {
                this.appdetail = appdetail;
            }
        }
    }
}
