package com.belvitro.assistant.model;

public class AppEvaluate extends SubmitBase {
    public long appId;// 游戏ID
    public String content;// 内容
    public int operation;// 玩法评分
    public int screen;// 画面评分
    public int play;// 操作评分
    public int sound;// 音效评分
}
