/*
 * Request data for one page of a circle's users.
 */
package com.belvitro.assistant.model;

public class CircleUser extends SubmitBase {
    public long circleId;// 圈子ID
    public int pageNo;// 页码
    public long parkId;
}
