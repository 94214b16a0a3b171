/*
 * Holds one game's detail as returned in the DATA payload, plus local download state kept outside
 * DATA: save path, app state, bytes downloaded and a speed text. Setters write into DATA or into
 * the local fields, and the getters turn sizes and counts into display strings.
 * LoadDownloadInfoFromDB hands this object to the download manager so the download state can be
 * filled in.
 */
package com.belvitro.assistant.model;

import com.belvitro.assistant.download.network.DownloadManager;

import java.io.Serializable;

public class AppDetail extends ProtocolBase {
    /**
     * Starts as an empty DATA so the setters and getters that write or read data.* work on a new
     * object without a null check.
     */
    public DATA data = new DATA();
    /**
     * The local download fields are not part of DATA, so they are not filled from the DATA
     * payload.
     */
    private String savePath; // 游戏保存路径
    private int nAppState;// app状态
    private long nDownSize = 0;
    private String downspeed = "";

    public static class DATA implements Serializable {
        public int id;// 游戏ID
        public String title;// 游戏名称
        public String ico;// 游戏ICO
        public float score;// 游戏评分
        public int people;// 人气（人数）
        public long createTime;// 更新时间
        public String version;// version
        public float operation;// 玩法评分
        public float screen;// 画面评分
        public float play;// 操作评分
        public float sound;// 音效评分
        public String typeId;// 游戏类型
        public long packetSize;// 游戏大小
        public String packet;// 游戏附件地址
        public long downCount;// 下载量
        public String html;// 详情地址
        public int languageChina;// 中文品质
        public String videoImg;// 视频预览图
        public String video;// 视频地址
        public String content;// 游戏介绍
        public float recommend;// 推荐指数
        public int circleId;// 对应圈子id
        public int safe;// 安全标记
        public IMG img;// 游戏图片内容
        public static class IMG implements Serializable {
            public String img1;
            public String img2;
            public String img3;
            public String img4;
            public String img5;
        }

        /**
         * Maps downCount to a bucket label by testing ranges from the bottom up, keeping the first
         * match. For example, 120000 falls in [100000, 150000) and gives "<15  万". Anything below
         * 10000, including negative values, keeps "<1  万", and 1000000 or more gives ">100  万".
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

    public long getDownSize() {
        return nDownSize;
    }

    /**
     * Counts the image slots that are filled, stopping at the first one that holds an empty
     * string. For example, img1 "a", img2 "b" and img3 "" give 2. If img1 is empty or data.img is
     * null, the result is 0. A null slot does not equal "", so a null slot is counted as filled.
     */
    public int getGameImgSize() {
        if (data != null && data.img != null) {
            if (!"".equals(data.img.img1)) {
                if ("".equals(data.img.img2)) {
                    return 1;
                } else if ("".equals(data.img.img3)) {
                    return 2;
                } else if ("".equals(data.img.img4)) {
                    return 3;
                } else if ("".equals(data.img.img5)) {
                    return 4;
                } else {
                    return 5;
                }
            }

        }
        return 0;
    }

    /**
     * Maps index 0 to 4 onto img1 to img5; any other index returns null. It reads data.img
     * directly, so data.img must be set first.
     */
    public String getGameImg(int nIndex) {
        String szImgPath = null;
        switch (nIndex) {
            case 0: {
                szImgPath = data.img.img1;
            }
            break;
            case 1: {
                szImgPath = data.img.img2;
            }
            break;
            case 2: {
                szImgPath = data.img.img3;
            }
            break;
            case 3: {
                szImgPath = data.img.img4;
            }
            break;
            case 4: {
                szImgPath = data.img.img5;
            }
            break;
            default: {

            }
            break;
        }
        return szImgPath;
    }

    public int getId() {
        return data.id;
    }

    public long getPacketSize() {
        return data.packetSize;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setId(int id) {
        data.id = id;
    }

    public void setTitle(String title) {
        data.title = title;
    }

    public void setAppIco(String ico) {
        data.ico = ico;
    }

    public void setGameType(String type) {
        data.typeId = type;
    }

    /**
     * Long.parseLong throws NumberFormatException on null or non-numeric text, so the caller must
     * pass a decimal string.
     */
    public void setPacketSize(String packetSize) {
        data.packetSize = Long.parseLong(packetSize);
    }

    /**
     * Same parsing rule as setPacketSize: the text must be a decimal number.
     */
    public void setDownSize(String downSize) {
        nDownSize = Long.parseLong(downSize);
    }

    public void setAppPacket(String packet) {
        data.packet = packet;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setAppState(int appState) {
        this.nAppState = appState;
    }

    public int GetAppState() {
        return nAppState;
    }

    /**
     * The thresholds are strict, so a size exactly at a boundary drops to the smaller unit. For
     * example, 1024 bytes gives "1024字节", 1048576 gives "1024.00K" and 1572864 gives "1.50M".
     * String.format uses the default locale, so the decimal separator can differ between devices.
     */
    public String GetPacketSizeString() {
        if (data.packetSize > 1024 * 1024 * 1024) {
            return String.format("%.2fG", ((double) data.packetSize) / (1024.0 * 1024.0 * 1024.0));
        } else if (data.packetSize > 1024 * 1024) {
            return String.format("%.2fM", ((double) data.packetSize) / (1024.0 * 1024.0));
        } else if (data.packetSize > 1024) {
            return String.format("%.2fK", ((double) data.packetSize) / (1024.0));
        }
        return data.packetSize + "字节";
    }

    /**
     * Passes this object itself to the download manager's shared instance, so any state that call
     * sets lands on this AppDetail. DownloadManager._instance must already exist when this is
     * called.
     */
    public void LoadDownloadInfoFromDB() {
        DownloadManager._instance.getAppInfo(this);
    }

    public void setSpeed(String speed) {
        downspeed = speed;
    }

    public String getSpeed() {
        return downspeed;
    }
}
