/*
 * Holds the settings of the polling loop in MessageService: keys, values and URL for the fetch
 * request and for the callback request, the listener told of each outcome, the pause between
 * rounds and whether rounds wait for a callback. The constructor sets only the fetch request and
 * listener; the callback fields stay null until their setters are called.
 */
package com.briveto.net.fastdevelop.message;

public class MessageConfig {
    private String[] callBackKey;
    private String[] callBackValues;
    private String callBackURL;
    private MessageListener messageListener;
    private String[] getMessageKey;
    private String[] getMessageValues;
    private String getMessageURL;
    /**
     * Milliseconds passed to postDelayed before the next fetch; the default 5000 starts a new
     * round 5 seconds after the previous one is handled.
     */
    private int sleepTime = 5000;
    /**
     * When true, MessageService does not schedule the next fetch itself; the loop resumes only
     * after a successful callback request.
     */
    private boolean isCallBack = true;
    public static final String GETMESSAGECONFIGKEY = "getMessageConfigKey";

    public MessageConfig(MessageListener messageListener,String[] getMessageKey,String[] getMessageValues,String getMessageURL) {
        this.messageListener = messageListener;
        this.getMessageKey = getMessageKey;
        this.getMessageValues = getMessageValues;
        this.getMessageURL = getMessageURL;
    }

    public MessageListener getMessageListener() {
        return messageListener;
    }
    public boolean isCallBack() {
        return isCallBack;
    }

    public void setCallBack(boolean isCallBack) {
        this.isCallBack = isCallBack;
    }

    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    public String[] getGetMessageKey() {
        return getMessageKey;
    }

    public void setGetMessageKey(String[] getMessageKey) {
        this.getMessageKey = getMessageKey;
    }

    public String[] getGetMessageValues() {
        return getMessageValues;
    }

    public void setGetMessageValues(String[] getMessageValues) {
        this.getMessageValues = getMessageValues;
    }

    public String getGetMessageURL() {
        return getMessageURL;
    }

    public void setGetMessageURL(String getMessageURL) {
        this.getMessageURL = getMessageURL;
    }

    public String[] getCallBackKey() {
        return callBackKey;
    }

    public void setCallBackKey(String[] callBackKey) {
        this.callBackKey = callBackKey;
    }

    public String[] getCallBackValues() {
        return callBackValues;
    }

    public void setCallBackValues(String[] callBackValues) {
        this.callBackValues = callBackValues;
    }

    public String getCallBackURL() {
        return callBackURL;
    }

    public void setCallBackURL(String callBackURL) {
        this.callBackURL = callBackURL;
    }

    /**
     * Returns the value just stored.
     */
    public int setSleepTime(int sleepTime){
       this.sleepTime = sleepTime;
       return sleepTime;
    }
    public int getSleepTime(){
        return sleepTime;
    }
}
