/*
 * Receives the handler messages that base screens treat as successful replies.
 */
package com.app.base;

import android.os.Message;

public interface IHandlerCallBack {
    void processMessage(Message msg);
}
