/*
 * Static helpers that each wrap one Android platform call: they build a content-URI trigger for a
 * JobInfo, create a delegate-last or in-memory dex class loader, or start a foreground service
 * with a service type. The methods without arguments do nothing.
 */
package com.ralnevan.insight.l;

import android.app.Notification;
import android.app.job.JobInfo;
import android.net.Uri;

import androidx.work.impl.foreground.SystemForegroundService;

import dalvik.system.DelegateLastClassLoader;
import dalvik.system.InMemoryDexClassLoader;

import java.nio.ByteBuffer;

public final class a$$ExternalSyntheticApiModelOutline0 {

    public static JobInfo.TriggerContentUri m(Uri uri, int i) {
        return new JobInfo.TriggerContentUri(uri, i);
    }

    public static DelegateLastClassLoader m(String s, ClassLoader classloader) {
        return new DelegateLastClassLoader(s, classloader);
    }

    /**
     * Builds a class loader over the dex bytecode held in the buffer, with classloader as its
     * parent.
     */
    public static InMemoryDexClassLoader m(ByteBuffer byteBuffer, ClassLoader classloader) {
        return new InMemoryDexClassLoader(byteBuffer, classloader);
    }

    public static void m() {
    }

    /**
     * Uses the four-argument startForeground, whose last argument is the foreground service type.
     */
    public static void m(SystemForegroundService systemforegroundservice, int i, Notification notification, int j) {
        systemforegroundservice.startForeground(i, notification, j);
    }

    public static void m$1() {
    }

    public static void m$2() {
    }
}
