/*
 * Response data listing users with level, life, nickname, icon, follow and fan counts, and games.
 */
package com.belvitro.assistant.model;

public class CircleUserRet extends ProtocolBase {
    public DATA[] data;

    public static class DATA {
        public int id;
        public int lv;
        public int life;
        public String nickname;
        public String ico;
        public int focus;
        public int fans;
        public String[] games;
    }
}
