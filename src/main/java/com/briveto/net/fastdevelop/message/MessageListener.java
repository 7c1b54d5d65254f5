/*
 * Receives MessageService results: fetch success or failure and callback success or failure.
 */
package com.briveto.net.fastdevelop.message;

public interface MessageListener {
    public void getMessageComplete(Object...objects);
    public void getMessageFailure();
    public void callFailure();
    public void callBackComplete(Object...objects );
}
