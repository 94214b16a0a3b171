/*
 * Response data listing recommended games by id, title and icon.
 */
package com.belvitro.assistant.model;

public class GuessYourLike extends ProtocolBase {

    public DATA[] data;

    public static class DATA {
        public int id;// 游戏ID
        public String title;// 游戏标题
        public String ico;// 游戏图标
    }

}
