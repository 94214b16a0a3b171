/*
 * Response data carrying a list of items, each with a type, an image address and a target id.
 */
package com.belvitro.assistant.model;

import java.io.Serializable;

public class ADInfo extends ProtocolBase {
    public DATA[] data = new DATA[0];

    /**
     * The data array starts empty, so code can loop over it without a null check.
     */
    public static class DATA implements Serializable {
        public int type;// 类型
        public String img;// 图片地址
        public int typeId;// 游戏、APP、专题ID
    }
}
