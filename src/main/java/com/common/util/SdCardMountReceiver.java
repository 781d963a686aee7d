/*
 * Passes the SD card broadcasts this receiver gets to listeners held in a static list, so the
 * listeners outlive any one receiver instance.
 */
package com.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes SD card mount and eject broadcasts on to the listeners added here.
 */
public class SdCardMountReceiver extends BroadcastReceiver {

    public interface SdCardMountChangeListener {
        void onReceive(Context context, Intent intent);
    }

    /**
     * Copy-on-write lets listeners be added from any thread while onReceive iterates a snapshot.
     * The class has no removal, so added listeners stay referenced.
     */
    private static CopyOnWriteArrayList<SdCardMountChangeListener> mListeners = new CopyOnWriteArrayList<SdCardMountChangeListener>();

    public static void add(SdCardMountChangeListener listener) {
        // Adding the same listener twice keeps one entry, so it is called once per broadcast.
        mListeners.addIfAbsent(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        for (SdCardMountChangeListener listener : mListeners) {
            listener.onReceive(context, intent);
        }
    }
}
