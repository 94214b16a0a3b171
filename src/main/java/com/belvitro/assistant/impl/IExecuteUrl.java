/*
 * Callback that receives a request outcome, "success" or "fail", together with the position it
 * concerns.
 */
package com.belvitro.assistant.impl;

public interface IExecuteUrl {
    public void isSuccess(String mark,int position);
}
