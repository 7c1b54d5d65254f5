/*
 * Restarts MessageService with its last stored config whenever a broadcast arrives; does nothing
 * until a config has been stored.
 */
package com.briveto.net.fastdevelop.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.briveto.net.fastdevelop.utils.Debug;

public class MessageStartReceiver extends BroadcastReceiver {
    public MessageConfig messageConfig;
    @Override
    public void onReceive(Context context, Intent intent) {
        Debug.Log("---onMessageReceiver---");
        if (MessageService.messageConfig != null)
            MessageService.getMessageService(context,MessageService.messageConfig);
    }
}
