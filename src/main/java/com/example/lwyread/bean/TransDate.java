/*
 * Holds the user's translation date and how many manual translations are still allowed.
 */
package com.example.lwyread.bean;

/**
 * {"code":0,"data":{"transdate":<epoch seconds>,"tansnum":<manual translations left>}}
 */
public class TransDate {
    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * Seconds, per the shape above, while java.util.Date takes milliseconds, so multiply by
         * 1000 first.
         */
        private long transdate;
        private int tansnum;

        public long getTransdate() {
            return transdate;
        }

        public int getTansnum() {
            return tansnum;
        }
    }
}
