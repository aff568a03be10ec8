package com.example.lwyread.nettyPush;

import com.google.gson.Gson;

/**
 * One push frame, sent as a line of JSON: {"type":4,"mid":17,"title":"..","body":".."}.
 * type is a TypeData code; mid is the server's message id, echoed in RESP; title and body are
 * what the notification shows (absent in PING/PONG).
 */
public class Msg {
    private byte type;
    private long mid;
    private String title;
    private String body;

    public Msg(byte type) {
        this.type = type;
    }

    public Msg(byte type, long mid, String body) {
        this.type = type;
        this.mid = mid;
        this.body = body;
    }

    public byte getType() {
        return type;
    }

    public long getMid() {
        return mid;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
