/*
 * Wraps a failed I/O call with a category, no network or read/write, and shows a short toast that
 * matches the category.
 */
package com.common.exception;

import android.content.Context;
import android.widget.Toast;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;

public class AppException extends Exception {
    /** 无网络 */
    public static final int TYPE_NETWORK = 1;
    /** 读写错误 */
    public static final int TYPE_IO = 2;

    private int type;

    private AppException(int type, Exception e) {
        super(e);
        this.type = type;
    }

    public static AppException io(IOException e) {
        // An unknown host or a refused connection means no network; every other IOException,
        // timeouts included, counts as TYPE_IO.
        if (e instanceof UnknownHostException || e instanceof ConnectException) {
            return new AppException(TYPE_NETWORK, e);
        }
        return new AppException(TYPE_IO, e);
    }

    public int getType() {
        return type;
    }

    public void makeToast(Context context) {
        switch (type) {
            case TYPE_NETWORK:
                Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
                break;
            // TYPE_IO also gets the generic network message.
            default:
                Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
