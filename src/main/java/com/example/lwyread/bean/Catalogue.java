/*
 * JSON reply bean with a result code and the flat array of catalogue rows. Its fields are private
 * with getters only, so a JSON library fills them by field name; each CatalogueData row carries
 * two numbers and two strings.
 */
package com.example.lwyread.bean;

/**
 * {"code":0,"data":[{"chapter":1,"section":0,"name":"..","chinese":".."},...]}
 * A flat list: section 0 is the chapter's own entry and comes before its sections.
 */
public class Catalogue {
    private int code;
    private CatalogueData[] data;

    public int getCode() {
        return code;
    }

    public CatalogueData[] getData() {
        return data;
    }

    public static class CatalogueData {
        private int chapter;
        private int section;
        private String name;
        private String chinese;

        public int getChapter() {
            return chapter;
        }

        public int getSection() {
            return section;
        }

        public String getName() {
            return name;
        }

        public String getChinese() {
            return chinese;
        }
    }
}
