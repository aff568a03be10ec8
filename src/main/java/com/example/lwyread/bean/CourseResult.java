/*
 * JSON reply bean with a result code, an error text and an array of CourseItem rows. Each row is a
 * read-only course record whose private fields are filled by name from the JSON keys.
 */
package com.example.lwyread.bean;

/**
 * {"code":0,"error":"...","data":[{"id":..,"name":"..","img":"..","version":"..","cid":"..",
 * "size":"12M","status":"已激活","ad":false,"cidStr":"..","price":30,"free":false}]}
 */
public class CourseResult {
    private int code;
    private String error;
    private CourseItem[] data;

    public int getCode() {
        return code;
    }

    public String getError() {
        return error;
    }

    public CourseItem[] getData() {
        return data;
    }

    public static class CourseItem {
        private int id;
        private String name;
        private String img;
        private String version;
        /**
         * cid and cidStr are separate keys, both kept as strings.
         */
        private String cid;
        private String size;
        private String status;
        /**
         * ad and free are booleans, so a key missing from the reply leaves them false.
         */
        private boolean ad;
        private String cidStr;
        /**
         * Kept as an int; a missing key leaves 0.
         */
        private int price;
        private boolean free;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImg() {
            return img;
        }

        public String getVersion() {
            return version;
        }

        public String getCid() {
            return cid;
        }

        public String getSize() {
            return size;
        }

        public String getStatus() {
            return status;
        }

        public boolean isAd() {
            return ad;
        }

        public String getCidStr() {
            return cidStr;
        }

        public int getPrice() {
            return price;
        }

        public boolean isFree() {
            return free;
        }
    }
}
