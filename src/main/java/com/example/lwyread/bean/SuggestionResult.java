/*
 * Holds the suggestions the user has sent, each with its send time and, once answered, a reply and
 * reply time.
 */
package com.example.lwyread.bean;

/**
 * {"code":0,"data":[{"id":..,"suggestion":"..","time":"..","state":0,"reply_time":"..","reply":".."}]}
 * state: 0 waiting for a reply, 1 answered.
 */
public class SuggestionResult {
    private int code;
    private SuggestionItem[] data;

    public int getCode() {
        return code;
    }

    public SuggestionItem[] getData() {
        return data;
    }

    public static class SuggestionItem {
        private int id;
        private String suggestion;
        private String time;
        /**
         * An int, so a missing key reads as 0, the waiting state in the codes above.
         */
        private int state;
        /**
         * Written with an underscore so the name matches the JSON key exactly.
         */
        private String reply_time;
        private String reply;

        public int getId() {
            return id;
        }

        public String getSuggestion() {
            return suggestion;
        }

        public String getTime() {
            return time;
        }

        public int getState() {
            return state;
        }

        public String getReply_time() {
            return reply_time;
        }

        public String getReply() {
            return reply;
        }
    }
}
