package com.example.lwyread.bean;

public class DocTrans {
    // extension of the translated document, e.g. "pdf"
    private String transType;

    public String getTransType() {
        return transType;
    }
}
