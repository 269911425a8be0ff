/*
 * Plain holder of four ints, each 0 until set. Nothing here parses the semicolon string, so the
 * code that splits it must fill each field in order.
 */
package com.ey.sdk.base.model;

/**
 * Close-button style of a native ad, read from "delay;size;position;adSize".
 */
public class NativeStyle {
    /**
     * First part of the style string. It is passed through unchanged, with no unit fixed here.
     */
    private int delayTime;
    private int size;
    private int position;
    private int adSize;

    public int getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getAdSize() {
        return adSize;
    }

    public void setAdSize(int adSize) {
        this.adSize = adSize;
    }
}
