/*
 * Holds the user's translation history from the server. Each item pairs a question, with its type,
 * content and time, with an answer given by its type and content, plus an id, an instance id, a
 * finished flag and a source type. Type codes follow the list above.
 */
package com.example.lwyread.bean;

/**
 * {"code":0,"data":[{"id":..,"qstType":..,"qstCon":"..","aswCon":"..","aswType":..,
 * "instId":"..","qstTime":"..","end":true,"srcType":..}]}
 * qstType: -1 machine, 0 error report, 1 image, 2 voice, 4 document.
 */
public class TransHistoryResult {
    private int code;
    private TransHistoryItem[] data;

    public int getCode() {
        return code;
    }

    public TransHistoryItem[] getData() {
        return data;
    }

    public static class TransHistoryItem {
        /**
         * A long here, while the other reply classes use int ids.
         */
        private long id;
        private int qstType;
        private String qstCon;
        private String aswCon;
        private int aswType;
        private String instId;
        /**
         * Kept as text; nothing here turns it into a date.
         */
        private String qstTime;
        /**
         * Defaults to false when the key is absent, so such an item reads as still open.
         */
        private boolean end;
        private int srcType;

        public long getId() {
            return id;
        }

        public int getQstType() {
            return qstType;
        }

        public String getQstCon() {
            return qstCon;
        }

        public String getAswCon() {
            return aswCon;
        }

        public int getAswType() {
            return aswType;
        }

        public String getInstId() {
            return instId;
        }

        public String getQstTime() {
            return qstTime;
        }

        public boolean isEnd() {
            return end;
        }

        public int getSrcType() {
            return srcType;
        }
    }
}
