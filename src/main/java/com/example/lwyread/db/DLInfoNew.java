/*
 * Plain entity for one row of DLINFO_NEW: the same download fields as DLInfo, a package address,
 * name, version, start time, current position and total length, plus a package size kept as text.
 * DLInfoDaoNew maps it to and from the table, and toString prints every field.
 */
package com.example.lwyread.db;

import java.util.Date;

/**
 * Download state of one course package for DownloadAdapter (table DLINFO_NEW, key = course id).
 */
public class DLInfoNew {

    /**
     * Boxed so an unsaved object can have no key; on insert a null id is left to SQLite, and the
     * DAO then sets the assigned row id here.
     */
    private Long id;
    private String pkgUrl;
    private String pkgName;
    /**
     * The same Date object is stored and returned, so changing it after setStartTime changes this
     * entity too.
     */
    private Date startTime;
    private String pkgVersion;
    /**
     * Primitives in NOT NULL columns: a new object stores 0 for each until they are set.
     */
    private long curPos;
    private long totalLength;
    /**
     * Text kept as given; nothing here computes it from totalLength, and null is stored as NULL.
     */
    private String pkgSize;

    public DLInfoNew() {
    }

    /**
     * Argument order matches columns 0 to 7, which DLInfoDaoNew.readEntity relies on.
     */
    public DLInfoNew(Long id, String pkgUrl, String pkgName, Date startTime, String pkgVersion, long curPos, long totalLength, String pkgSize) {
        this.id = id;
        this.pkgUrl = pkgUrl;
        this.pkgName = pkgName;
        this.startTime = startTime;
        this.pkgVersion = pkgVersion;
        this.curPos = curPos;
        this.totalLength = totalLength;
        this.pkgSize = pkgSize;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPkgUrl() {
        return pkgUrl;
    }

    public void setPkgUrl(String pkgUrl) {
        this.pkgUrl = pkgUrl;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public String getPkgVersion() {
        return pkgVersion;
    }

    public void setPkgVersion(String pkgVersion) {
        this.pkgVersion = pkgVersion;
    }

    public long getCurPos() {
        return curPos;
    }

    public void setCurPos(long curPos) {
        this.curPos = curPos;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public String getPkgSize() {
        return pkgSize;
    }

    public void setPkgSize(String pkgSize) {
        this.pkgSize = pkgSize;
    }

    @Override
    public String toString() {
        // Prints every field, with null ones shown as "null", and startTime in Date.toString's
        // form.
        return "DLInfoNew{id=" + id + ", pkgUrl=" + pkgUrl + ", pkgName=" + pkgName
                + ", startTime=" + startTime + ", pkgVersion=" + pkgVersion + ", curPos=" + curPos
                + ", totalLength=" + totalLength + ", pkgSize=" + pkgSize + "}";
    }

}
