/*
 * Callbacks for a praise count and for collect states, optionally tagged with a list position.
 */
package com.belvitro.assistant.impl;

public interface IPraiseAndCollect {
    public void praise(int praise);
    public void collect(int collect);
    public void collect(int collect,int collPos);
}
