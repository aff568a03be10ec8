/*
 * Mutable holder for one catalogue row with the same four fields as Catalogue.CatalogueData:
 * chapter and section numbers plus the name and chinese text, set through setters and read through
 * getters.
 */
package com.example.lwyread.bean;

/**
 * One catalogue entry of a downloaded course's data1.dat; read with fastjson, which needs the setters.
 */
public class ChapterInfo {
    private int chapter;
    private int section;
    private String name;
    private String chinese;

    public int getChapter() {
        return chapter;
    }

    public void setChapter(int chapter) {
        this.chapter = chapter;
    }

    public int getSection() {
        return section;
    }

    public void setSection(int section) {
        this.section = section;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getChinese() {
        return chinese;
    }

    public void setChinese(String chinese) {
        this.chinese = chinese;
    }
}
