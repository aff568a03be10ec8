/*
 * Plain holder for one row of the local translation history: a boxed id, a keyword, source and
 * target text, a date, and two type codes for the question and the answer. Fields are set through
 * the constructor or the setters and read back with no checks or conversion.
 */
package com.example.lwyread.db;

import java.util.Date;

/**
 * A translation kept in the local history (table HISTORY).
 * qstType: 1 = text, 2 = image, 3 = voice.
 */
public class History {

    /**
     * Boxed so the row can be without a key; a primitive long could not show that.
     */
    private Long id;
    private String keyword;
    private String source;
    private String target;
    /**
     * getDate and setDate pass the same Date object along without a copy, so changing it later
     * changes this History.
     */
    private Date date;
    /**
     * Uses 1 for text, 2 image and 3 voice, while Untranslated.qstType uses 0 for text, so convert
     * when moving values between them.
     */
    private int qstType;
    /**
     * An int with no meaning fixed here; a History built with the no-argument constructor has 0.
     */
    private int aswType;

    public History() {
    }

    /**
     * Takes values in field order; id may be null, and both type codes are plain ints with no
     * range check.
     */
    public History(Long id, String keyword, String source, String target, Date date,
                   int qstType, int aswType) {
        this.id = id;
        this.keyword = keyword;
        this.source = source;
        this.target = target;
        this.date = date;
        this.qstType = qstType;
        this.aswType = aswType;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getQstType() {
        return qstType;
    }

    public void setQstType(int qstType) {
        this.qstType = qstType;
    }

    public int getAswType() {
        return aswType;
    }

    public void setAswType(int aswType) {
        this.aswType = aswType;
    }

}
