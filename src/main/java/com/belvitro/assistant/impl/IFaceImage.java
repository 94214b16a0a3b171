/*
 * Callback that is told whether the face panel is now expanded or collapsed.
 */
package com.belvitro.assistant.impl;

public interface IFaceImage {
    public void expandedState(boolean expanded);
}
