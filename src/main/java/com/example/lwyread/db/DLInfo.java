/*
 * Plain entity for one row of DLINFO: a package address, name and version, the time its download
 * started, and two counters, a current position and a total length. DLInfoDao reads and writes it
 * field by field, and its full constructor takes values in column order.
 */
package com.example.lwyread.db;

import java.util.Date;

/**
 * Download state of one course package for DLFragment (table DLINFO, key = course id).
 */
public class DLInfo {

    /**
     * Boxed so it can be null: a null id is left unbound on insert, SQLite assigns the row id, and
     * updateKeyAfterInsert writes it back here.
     */
    private Long id;
    private String pkgUrl;
    private String pkgName;
    /**
     * Stored as milliseconds since the epoch; null is kept as NULL.
     */
    private Date startTime;
    private String pkgVersion;
    /**
     * Primitive longs saved in NOT NULL columns, so a new DLInfo stores 0 for both until they are
     * set.
     */
    private long curPos;
    private long totalLength;

    public DLInfo() {
    }

    /**
     * Argument order matches columns 0 to 6, which DLInfoDao.readEntity relies on when it builds
     * an object from a row.
     */
    public DLInfo(Long id, String pkgUrl, String pkgName, Date startTime, String pkgVersion, long curPos, long totalLength) {
        this.id = id;
        this.pkgUrl = pkgUrl;
        this.pkgName = pkgName;
        this.startTime = startTime;
        this.pkgVersion = pkgVersion;
        this.curPos = curPos;
        this.totalLength = totalLength;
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

}
