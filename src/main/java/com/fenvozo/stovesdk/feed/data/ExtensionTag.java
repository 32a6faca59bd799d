package com.fenvozo.stovesdk.feed.data;

import java.util.ArrayList;

/**
 * Tags a feed reads from and writes to, JSON keys "read" and "write".
 */
public class ExtensionTag {
    private ArrayList<String> read;
    private ArrayList<String> write;

    public ArrayList<String> getRead() {
        return read;
    }

    public void setRead(ArrayList<String> read) {
        this.read = read;
    }

    public ArrayList<String> getWrite() {
        return write;
    }

    public void setWrite(ArrayList<String> write) {
        this.write = write;
    }
}
