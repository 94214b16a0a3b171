/*
 * Response data whose payload is an array of strings, empty by default rather than null.
 */
package com.belvitro.assistant.model;

public class ADBar extends ProtocolBase {
    public String[] data = new String[0];
}
