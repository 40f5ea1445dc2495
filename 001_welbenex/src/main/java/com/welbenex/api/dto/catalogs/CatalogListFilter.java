/*
 * Holds the filter and paging of a catalog listing as a plain bean with one getter and one setter
 * per field and no logic. Its fields carry no JsonProperty marks, so a mapper that goes by bean
 * accessors, as Jackson does, finds the properties through these method names. Renaming a getter
 * or setter therefore changes the key a request body must use.
 */
package com.welbenex.api.dto.catalogs;

import java.sql.Timestamp;

/**
 * The filter and page of a catalog listing; a null attribute does not filter.
 */
public class CatalogListFilter {

    /**
     * Read through getIsTape and written through setIsTape, so the bean property is named isTape.
     * Being a primitive boolean, an absent value reads as false.
     */
    private boolean isTape;
    private String dsName;
    /**
     * Record length, like the GDG limit and the key lengths and offsets below, is a String rather
     * than a number, so it keeps the text as given; nothing in this class checks that it is
     * numeric.
     */
    private String recordLength;
    private String dsOrg;
    private String orientation;
    private String prototype;
    private String recordFormat;
    private String charset;
    private String gdgLimit;
    private String keylen;
    private String keyoff;
    private String altkeylens;
    private String altkeyoffs;
    private String altkeygroups;
    private String altkeydups;
    private String updateUser;
    /**
     * This is the one filter typed as a time rather than text, so a request mapper has to build a
     * Timestamp from what it reads in order to fill it.
     */
    private Timestamp minUpdateTime;
    /**
     * Page size and index are primitive ints, so unlike the attributes they cannot be null and
     * default to 0 when not set; this class holds no rule on how the index maps to rows.
     */
    private int pageSize;
    private int pageIndex;

    public boolean getIsTape() {
        return isTape;
    }

    public String getDsName() {
        return dsName;
    }

    public String getRecordLength() {
        return recordLength;
    }

    public String getDsOrg() {
        return dsOrg;
    }

    public String getOrientation() {
        return orientation;
    }

    public String getPrototype() {
        return prototype;
    }

    public String getRecordFormat() {
        return recordFormat;
    }

    public String getCharset() {
        return charset;
    }

    public String getGdgLimit() {
        return gdgLimit;
    }

    public String getKeylen() {
        return keylen;
    }

    public String getKeyoff() {
        return keyoff;
    }

    public String getAltkeylens() {
        return altkeylens;
    }

    public String getAltkeyoffs() {
        return altkeyoffs;
    }

    public String getAltkeygroups() {
        return altkeygroups;
    }

    public String getAltkeydups() {
        return altkeydups;
    }

    public String getUpdateUser() {
        return updateUser;
    }

    public Timestamp getMinUpdateTime() {
        return minUpdateTime;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setIsTape(boolean isTape) {
        this.isTape = isTape;
    }

    public void setDsName(String dsName) {
        this.dsName = dsName;
    }

    public void setRecordLength(String recordLength) {
        this.recordLength = recordLength;
    }

    public void setDsOrg(String dsOrg) {
        this.dsOrg = dsOrg;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public void setPrototype(String prototype) {
        this.prototype = prototype;
    }

    public void setRecordFormat(String recordFormat) {
        this.recordFormat = recordFormat;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public void setGdgLimit(String gdgLimit) {
        this.gdgLimit = gdgLimit;
    }

    public void setKeylen(String keylen) {
        this.keylen = keylen;
    }

    public void setKeyoff(String keyoff) {
        this.keyoff = keyoff;
    }

    public void setAltkeylens(String altkeylens) {
        this.altkeylens = altkeylens;
    }

    public void setAltkeyoffs(String altkeyoffs) {
        this.altkeyoffs = altkeyoffs;
    }

    public void setAltkeygroups(String altkeygroups) {
        this.altkeygroups = altkeygroups;
    }

    public void setAltkeydups(String altkeydups) {
        this.altkeydups = altkeydups;
    }

    public void setUpdateUser(String updateUser) {
        this.updateUser = updateUser;
    }

    public void setMinUpdateTime(Timestamp minUpdateTime) {
        this.minUpdateTime = minUpdateTime;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }
}
