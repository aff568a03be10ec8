/*
 * Holds a price list reply as an array of items, each with an id, a description and a price that
 * stays text rather than a number.
 */
package com.example.lwyread.bean;

/**
 * {"code":0,"data":[{"id":1,"content":"...","price":"30"}]}
 */
public class PriceList {
    /**
     * Stays null when the reply has no data key, so check it before looping.
     */
    private Data[] data;

    public Data[] getData() {
        return data;
    }

    public static class Data {
        private int id;
        private String content;
        private String price;

        public int getId() {
            return id;
        }

        public String getContent() {
            return content;
        }

        public String getPrice() {
            return price;
        }
    }
}
