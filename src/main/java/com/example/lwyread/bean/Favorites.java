/*
 * JSON reply bean holding a result code, an error text and an array of Phrase rows. A Phrase has
 * the fields of LocalPhrase plus cidstr, with getters only. Fields are filled by name, so keys
 * such as chinese_say and cidstr are matched exactly as spelled.
 */
package com.example.lwyread.bean;

/**
 * {"code":0,"error":"...","data":[{"id":..,"chinese":"..","foreign":"..","chinese_say":"..",
 * "audio":"..","cidstr":".."}]}
 */
public class Favorites {
    private int code;
    private String error;
    private Phrase[] data;

    public int getCode() {
        return code;
    }

    public String getError() {
        return error;
    }

    public Phrase[] getData() {
        return data;
    }

    public static class Phrase {
        private int id;
        private String chinese;
        private String foreign;
        private String chinese_say;
        private String audio;
        private String cidstr;

        public int getId() {
            return id;
        }

        public String getChinese() {
            return chinese;
        }

        public String getForeign() {
            return foreign;
        }

        public String getChinese_say() {
            return chinese_say;
        }

        public String getAudio() {
            return audio;
        }

        public String getCidstr() {
            return cidstr;
        }
    }
}
