/*
 * Runs a polling loop that fetches messages by POST through FDNetManagement and reports each
 * outcome to the listener in the static MessageConfig. A fetch starts when an intent is handled;
 * its result arrives on getMessageHandler, which notifies the listener and, if no callback is
 * required, schedules the next fetch after the sleep time. When a callback is required, only
 * callBackHandler schedules the next fetch, after a callBack() request succeeds. messageConfig
 * must be set before any fetch or callback runs.
 */
package com.briveto.net.fastdevelop.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.briveto.net.fastdevelop.net.FDNetManagement;
import com.briveto.net.fastdevelop.utils.Debug;
import com.briveto.net.fastdevelop.utils.FDActivityManagerUtil;

public class MessageService extends IntentService {
    private static final String MESSAGESERVICE = "messageService";
    private FDNetManagement netManagement;
    private MessageStartReceiver receiver;
    private static MessageService messageService ;
    /**
     * Shared by every instance and by MessageStartReceiver and read on each fetch, callback and
     * result, so replacing it changes all later rounds.
     */
    public static MessageConfig messageConfig;

    public MessageService() {
        super("");
        this.messageService =this;
        netManagement = FDNetManagement.getNetManagement(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        messageService = this;
        getMessage();
    }


    private static MessageService getMessageService(Context context){
        if(!FDActivityManagerUtil.isServiceRunning(context, MessageService.class.toString())){
            Intent intent = new Intent(context, MessageService.class);
            context.startService(intent);
        }
        return messageService;
    }
    /**
     * Starts the service only if it is not already running, then stores the given config in the
     * static field, so a running loop uses it from its next round. Returns the static instance
     * field.
     */
    public static MessageService getMessageService(Context context,MessageConfig messageConfig){
        if(!FDActivityManagerUtil.isServiceRunning(context, MessageService.class.toString())){
            messageService = new MessageService();
            Intent intent = new Intent(context, MessageService.class);
            context.startService(intent);
        }
        MessageService.messageConfig = messageConfig;
        return messageService;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Synchronized with callBack on the same instance; the request runs on the FDNetManagement
     * thread pool, so this returns at once, and the null dialogText means no dialog is shown.
     */
    private synchronized void getMessage() {
        Debug.Log("onGetMessage---");
        netManagement.getJson(getMessageHandler, messageConfig.getGetMessageKey(), messageConfig.getGetMessageValues(),
                messageConfig.getGetMessageURL(), null);
    }

    public synchronized void callBack() {
        Debug.Log("onCallBack---");
        netManagement.getString(callBackHandler, messageConfig.getCallBackKey(),
                messageConfig.getCallBackValues(), messageConfig.getCallBackURL(), null);
    }

    private Handler getMessageHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FDNetManagement.LOAD_FAIL:
                    messageConfig.getMessageListener().getMessageFailure();
                    hasNextGetMessage();
                    break;
                case FDNetManagement.LOAD_SUCCESS:
                    messageConfig.getMessageListener().getMessageComplete(msg.obj);
                    hasNextGetMessage();
                    break;
                default:
                    break;
            }
        };
    };

    private Handler callBackHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FDNetManagement.LOAD_FAIL:
                    messageConfig.getMessageListener().callFailure();
                    break;
                case FDNetManagement.LOAD_SUCCESS:
                    messageConfig.getMessageListener().callBackComplete(msg.obj );
                    // With isCallBack true, polling continues only from here; a failed callback
                    // posts nothing, so the loop stops.
                    postDelayed(nextGetMessage, messageConfig.getSleepTime());
                default:
                    break;
            }
        }
    };

    /** 不需要回调时，等待间隔后继续拉取消息 */
    private void hasNextGetMessage(){
        if(!messageConfig.isCallBack()){
            getMessageHandler.postDelayed(nextGetMessage, messageConfig.getSleepTime());
        }
    }

    /** 继续拉取消息 (在主线程延时执行, 不阻塞主线程) */
    private Runnable nextGetMessage = new Runnable() {
        @Override
        public void run() {
            getMessage();
        }
    };
}
