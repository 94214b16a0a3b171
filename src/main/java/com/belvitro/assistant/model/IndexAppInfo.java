/*
 * Response data listing games with summary, score and download count. Each entry formats its count
 * into a bucket label for display.
 */
package com.belvitro.assistant.model;

public class IndexAppInfo extends ProtocolBase {
    public DATA[] data;

    public static class DATA {
        public int id;// 游戏id
        public String title;// app名称
        public String ico;// app图标
        public String content;// 游戏简介
        public float score;// 游戏评分
        public long downCount;// 下载量

        /**
         * Finds the first range from the bottom that holds downCount and uses its label. For
         * example, 250000 lies in [200000, 300000) and gives "<30  万", 800000 gives "<100   万",
         * and 1000000 or more gives ">100  万". Counts under 10000, including negatives, keep the
         * default "<1  万".
         */
        public String GetDownCount() {
            String strCount = "<1  万";
            if (downCount >= 10000 && downCount < 50000) {
                strCount = "<5  万";
            } else if (downCount >= 50000 && downCount < 100000) {
                strCount = "<10  万";
            } else if (downCount >= 100000 && downCount < 150000) {
                strCount = "<15  万";
            } else if (downCount >= 150000 && downCount < 200000) {
                strCount = "<20  万";
            } else if (downCount >= 200000 && downCount < 300000) {
                strCount = "<30  万";
            } else if (downCount >= 300000 && downCount < 400000) {
                strCount = "<40  万";
            } else if (downCount >= 400000 && downCount < 500000) {
                strCount = "<50  万";
            } else if (downCount >= 500000 && downCount < 800000) {
                strCount = "<80  万";
            } else if (downCount >= 800000 && downCount < 1000000) {
                strCount = "<100   万";
            } else if (downCount >= 1000000) {
                strCount = ">100  万";
            }
            return strCount;
        }
    }
}
