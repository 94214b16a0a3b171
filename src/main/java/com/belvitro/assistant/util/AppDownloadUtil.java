/*
 * Declares an empty class with no fields or methods.
 */
package com.belvitro.assistant.util;

public class AppDownloadUtil {
}
