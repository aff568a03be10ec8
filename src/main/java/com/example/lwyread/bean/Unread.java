/*
 * Lists the user's unread items, giving each an id, a question type, question content and an
 * answer type. No answer text is carried here; UnreadDetail holds qstCon and aswCon.
 */
package com.example.lwyread.bean;

/**
 * {"code":0,"data":[{"id":..,"qstType":..,"qstCon":"..","aswType":..}]}
 */
public class Unread {
    private int code;
    /**
     * Null when the reply has no data key.
     */
    private Data[] data;

    public int getCode() {
        return code;
    }

    public Data[] getData() {
        return data;
    }

    public static class Data {
        private int id;
        private int qstType;
        private String qstCon;
        private int aswType;

        public int getId() {
            return id;
        }

        public int getQstType() {
            return qstType;
        }

        public String getQstCon() {
            return qstCon;
        }

        public int getAswType() {
            return aswType;
        }
    }
}
