/*
 * Lists questions that still wait for a translation. Each item has its own id, the question
 * content, a separate question id, a name, a time string and a type code.
 */
package com.example.lwyread.bean;

/**
 * {"code":0,"error":"...","data":[{"id":..,"qstCon":"..","qstId":..,"qstName":"..","qstTime":"..","qstType":..}]}
 * qstType: 0 text, 1 image, 2 audio.
 */
public class Untranslated {
    private int code;
    private String error;
    private Data[] data;

    public int getCode() {
        return code;
    }

    public String getError() {
        return error;
    }

    public Data[] getData() {
        return data;
    }

    public static class Data {
        private int id;
        private String qstCon;
        /**
         * A separate key from id in the reply; neither is derived from the other here.
         */
        private int qstId;
        private String qstName;
        private String qstTime;
        /**
         * Codes 0 text, 1 image, 2 audio differ from History.qstType, where 1 is text, 2 image and
         * 3 voice, so convert when copying between them.
         */
        private int qstType;

        public int getId() {
            return id;
        }

        public String getQstCon() {
            return qstCon;
        }

        public int getQstId() {
            return qstId;
        }

        public String getQstName() {
            return qstName;
        }

        public String getQstTime() {
            return qstTime;
        }

        public int getQstType() {
            return qstType;
        }
    }
}
