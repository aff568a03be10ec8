package com.example.lwyread.bean;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Socket message: {"code":1,"data":{"id":<user id>,"type":<user type>}}.
 * Incoming messages only need code (2 new answer, 3 new question); data is kept loose so
 * any shape parses.
 */
public class NettyInfo {
    private int code;
    private Object data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(int id, int type) {
        Map<String, Integer> map = new HashMap<String, Integer>();
        map.put("id", id);
        map.put("type", type);
        this.data = map;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
