/*
 * Callback that hands over a Bitmap once one has been obtained.
 */
package com.belvitro.assistant.impl;

import android.graphics.Bitmap;

public interface IcallBackBitmap {
    public void getBitmap(Bitmap bitmap);
}
