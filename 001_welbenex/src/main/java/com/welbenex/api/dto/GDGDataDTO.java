/*
 * Carries one GDG record between JSON and Java: Jackson binds each JSON key to a private field
 * through the @JsonProperty on the field and its setter, and the getters hand the values back.
 * Every attribute is kept as a raw string except update_ts, so nothing here parses or range-checks
 * the values. equals and hashCode cover the same fourteen fields and leave out limit, and toString
 * builds a one-line text form of the record.
 */
package com.welbenex.api.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.Objects;

/**
 * No constructor is declared, so the implicit no-argument constructor is what lets Jackson create
 * an instance before it calls the setters.
 */
public class GDGDataDTO {

    @JsonProperty("dsname")
    private String dsname;

    @JsonProperty("lrecl")
    private String lrecl;

    @JsonProperty("dsorg")
    private String dsorg;

    @JsonProperty("orientation")
    private String orientation;

    @JsonProperty("prototype")
    private String prototype;

    @JsonProperty("recfm")
    private String recfm;

    @JsonProperty("recmin")
    private String recmin;

    @JsonProperty("recavg")
    private String recavg;

    @JsonProperty("charset")
    private String charset;

    @JsonProperty("blksize")
    private String blksize;

    /**
     * limit is read and written like the other attributes but takes no part in equals or hashCode,
     * so two objects that differ only here compare equal.
     */
    @JsonProperty("limit")
    private String limit;

    @JsonProperty("label")
    private String label;

    @JsonProperty("expdt")
    private String expdt;

    @JsonProperty("update_user")
    private String update_user;

    /**
     * update_ts is the only non-string field; it is a mutable java.util.Date that the getter and
     * setter pass by reference, so changing the returned Date changes this object.
     */
    @JsonProperty("update_ts")
    private Date update_ts;

    public String getDsname() {
        return dsname;
    }

    @JsonProperty("dsname")
    public void setDsname(String dsname) {
        this.dsname = dsname;
    }

    public String getLrecl() {
        return lrecl;
    }

    @JsonProperty("lrecl")
    public void setLrecl(String lrecl) {
        this.lrecl = lrecl;
    }

    public String getDsorg() { return dsorg; }

    @JsonProperty("dsorg")
    public void setDsorg(String dsorg) { this.dsorg = dsorg; }

    public String getOrientation() {
        return orientation;
    }

    @JsonProperty("orientation")
    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public String getPrototype() {
        return prototype;
    }

    @JsonProperty("prototype")
    public void setPrototype(String prototype) {
        this.prototype = prototype;
    }

    public String getRecfm() {
        return recfm;
    }

    @JsonProperty("recfm")
    public void setRecfm(String recfm) {
        this.recfm = recfm;
    }

    public String getRecmin() {
        return recmin;
    }

    @JsonProperty("recmin")
    public void setRecmin(String recmin) {
        this.recmin = recmin;
    }

    public String getRecavg() {
        return recavg;
    }

    @JsonProperty("recavg")
    public void setRecavg(String recavg) {
        this.recavg = recavg;
    }

    public String getCharset() {
        return charset;
    }

    @JsonProperty("charset")
    public void setCharset(String charset) {
        this.charset = charset;
    }

    public String getBlksize() {
        return blksize;
    }

    @JsonProperty("blksize")
    public void setBlksize(String blksize) {
        this.blksize = blksize;
    }

    public String getLimit() {
        return limit;
    }

    @JsonProperty("limit")
    public void setLimit(String limit) {
        this.limit = limit;
    }

    public String getLabel() {
        return label;
    }

    @JsonProperty("label")
    public void setLabel(String label) {
        this.label = label;
    }

    public String getExpdt() {
        return expdt;
    }

    @JsonProperty("expdt")
    public void setExpdt(String expdt) {
        this.expdt = expdt;
    }

    public String getUpdate_user() {
        return update_user;
    }

    @JsonProperty("update_user")
    public void setUpdate_user(String update_user) {
        this.update_user = update_user;
    }

    public Date getUpdate_ts() {
        return update_ts;
    }

    @JsonProperty("update_ts")
    public void setUpdate_ts(Date update_ts) {
        this.update_ts = update_ts;
    }

    /**
     * Builds the text by plain concatenation, so a null field prints as null, and the
     * Objects.toString calls on lrecl, dsorg, orientation and prototype give that same output;
     * relate is a literal, not a field, so it always prints empty, and limit is not printed at
     * all.
     */
    @Override
    public String toString() {
        return "class GDGDataDTO{" +
                "dsname='" + dsname + '\'' +
                ", lrecl='" + Objects.toString(lrecl,"null") + '\'' +
                ", dsorg='" + Objects.toString(dsorg,"null") + '\'' +
                ", orientation='" + Objects.toString(orientation,"null") + '\'' +
                ", prototype='" + Objects.toString(prototype,"null") + '\'' +
                ", recfm='" + recfm + '\'' +
                ", recmin='" + recmin + '\'' +
                ", recavg='" + recavg + '\'' +
                ", charset='" + charset + '\'' +
                ", blksize='" + blksize + '\'' +
                '\'' +
                ", label='" + label + '\'' +
                ", expdt='" + expdt + '\'' +
                '\'' +
                ", relate='" + "" + '\'' +
                ", update_user='" + update_user + '\'' +
                ", update_ts=" + update_ts +
                '}';
    }
    /**
     * Two objects are equal only when they are the same class and all fourteen listed fields
     * match; lrecl, prototype, recmin, recavg, blksize, label and expdt go through Objects.equals,
     * so a null on both sides counts as a match for those.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (o == null || getClass() != o.getClass())
            return false;

        GDGDataDTO gdgDataDTO = (GDGDataDTO) o;

        return dsname.equals(gdgDataDTO.dsname) &&
                Objects.equals(lrecl, gdgDataDTO.lrecl) &&
                dsorg.equals(gdgDataDTO.dsorg) &&
                orientation.equals(gdgDataDTO.orientation) &&
                Objects.equals(prototype, gdgDataDTO.prototype) &&
                recfm.equals(gdgDataDTO.recfm) &&
                Objects.equals(recmin, gdgDataDTO.recmin) &&
                Objects.equals(recavg, gdgDataDTO.recavg) &&
                charset.equals(gdgDataDTO.charset) &&
                Objects.equals(blksize,gdgDataDTO.blksize)&&
                Objects.equals(label, gdgDataDTO.label) &&
                Objects.equals(expdt, gdgDataDTO.expdt) &&
                update_user.equals(gdgDataDTO.update_user) &&
                update_ts.equals(gdgDataDTO.update_ts);
    }

    /**
     * Hashes exactly the fields that equals compares, in one Objects.hash call, so equal objects
     * get equal hashes and behave correctly as HashMap keys or HashSet members.
     */
    @Override
    public int hashCode() {
        return Objects.hash(dsname, lrecl, dsorg, orientation, prototype, recfm, recmin, recavg,
                charset, blksize, label, expdt, update_user, update_ts);
    }
}
