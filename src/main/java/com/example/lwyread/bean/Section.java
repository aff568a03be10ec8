/*
 * Holds a list of phrases returned by a course section lookup or a word search. Each phrase has an
 * id, Chinese and foreign text, a spoken form and an audio reference.
 */
package com.example.lwyread.bean;

/**
 * Reply of course/sourceSection and course/searchWord:
 * {"code":0,"error":"...","data":[{"id":..,"chinese":"..","foreign":"..","chinese_say":"..","audio":".."}]}
 */
public class Section {
    private int code;
    private String error;
    /**
     * Stays null when the reply has no data, for example when code reports an error.
     */
    private OnlinePhrase[] data;

    public int getCode() {
        return code;
    }

    public String getError() {
        return error;
    }

    public OnlinePhrase[] getData() {
        return data;
    }

    public static class OnlinePhrase {
        private int id;
        private String chinese;
        private String foreign;
        /**
         * The underscore keeps the field name equal to the JSON key, and the getter name follows
         * it.
         */
        private String chinese_say;
        private String audio;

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
    }
}
