/*
 * Holds one MessageConfig in a static field any code can read or replace.
 */
package com.briveto.net.fastdevelop.message;

public class MessageServiceElement {
    public static MessageConfig messageConfig;
}
