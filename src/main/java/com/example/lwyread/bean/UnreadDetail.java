/*
 * Holds one question and its answer text inside the usual code and error envelope.
 */
package com.example.lwyread.bean;

/**
 * {"code":0,"error":"...","data":{"qstCon":"..","aswCon":".."}}
 */
public class UnreadDetail {
    private int code;
    private String error;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getError() {
        return error;
    }

    public Data getData() {
        return data;
    }

    /**
     * Both strings stay null when data is missing or a key is absent.
     */
    public static class Data {
        private String qstCon;
        private String aswCon;

        public String getQstCon() {
            return qstCon;
        }

        public String getAswCon() {
            return aswCon;
        }
    }
}
