/*
 * Request data for joining or leaving a circle, chosen by the out flag.
 */
package com.belvitro.assistant.model;

public class CircleJoin extends SubmitBase {
    public long circleId;// 圈子ID
    public int out;// 退出圈子标记
}
