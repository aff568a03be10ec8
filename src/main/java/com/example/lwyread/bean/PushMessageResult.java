/*
 * Models a reply that lists messages for the user. Each item carries an id, a type code, a link,
 * source and translated document names, an instance id, a title, text, a timestamp string and a
 * read flag. No field has a setter except read, so a caller can mark an item as seen locally
 * without touching anything else it was given.
 */
package com.example.lwyread.bean;

/**
 * {"code":0,"data":[{"itemid":..,"type":..,"url":"..","srcDoc":"..","transDoc":"..","instId":"..",
 * "title":"..","content":"..","time":"yyyy-MM-dd HH:mm:ss","read":false}]}
 * type: 1 push message, 2 suggestion reply, 3 question answered, 4 document translation.
 */
public class PushMessageResult {
    private int code;
    private PushMessageItem[] data;

    public int getCode() {
        return code;
    }

    public PushMessageItem[] getData() {
        return data;
    }

    public static class PushMessageItem {
        private int itemid;
        private int type;
        private String url;
        private String srcDoc;
        private String transDoc;
        private String instId;
        private String title;
        private String content;
        /**
         * Kept as text in the pattern shown above; nothing here parses it into a date, so sorting
         * by it compares strings.
         */
        private String time;
        /**
         * Defaults to false when the key is missing, so such an item counts as unread.
         */
        private boolean read;

        public int getItemid() {
            return itemid;
        }

        public int getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public String getSrcDoc() {
            return srcDoc;
        }

        public String getTransDoc() {
            return transDoc;
        }

        public String getInstId() {
            return instId;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getTime() {
            return time;
        }

        public boolean isRead() {
            return read;
        }

        /**
         * Changes only this object; nothing here sends the new state back to the server.
         */
        public void setRead(boolean read) {
            this.read = read;
        }
    }
}
