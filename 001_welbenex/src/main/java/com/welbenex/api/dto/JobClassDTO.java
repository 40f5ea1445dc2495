/*
 * Carries one job class to the GUI as JSON. A caller fills it through the setters, and Jackson
 * writes each private field under its JsonProperty name, so fields without getters still appear in
 * the output.
 */
package com.welbenex.api.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One job class as the GUI lists it: its name, type, node, limits and scheduler partition.
 */
public class JobClassDTO {

    @JsonProperty("classname")
    private String classname;

    @JsonProperty("classtype")
    private String classtype;

    /**
     * The JSON key is "nodeID" with a capital ID, unlike the lower-case keys around it, so a
     * client must read it with that spelling.
     */
    @JsonProperty("nodeID")
    private String nodeID;

    /**
     * The limits are boxed Integers, so a limit that is never set stays null instead of reading as
     * zero.
     */
    @JsonProperty("maxcputime")
    private Integer maxcputime;

    @JsonProperty("maxmemorysize")
    private Integer maxmemorysize;

    @JsonProperty("maxnetworksize")
    private Integer maxnetworksize;

    @JsonProperty("maxfilesize")
    private Integer maxfilesize;

    @JsonProperty("maxwalltime")
    private Integer maxwalltime;

    @JsonProperty("partitionName")
    private String partitionName;

    /**
     * This is the only getter, so Java callers can read back only the class name once the DTO is
     * filled.
     */
    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public void setClasstype(String classtype) {
        this.classtype = classtype;
    }

    public void setNodeID(String nodeID) {
        this.nodeID = nodeID;
    }

    public void setMaxcputime(Integer maxcputime) {
        this.maxcputime = maxcputime;
    }

    public void setMaxmemorysize(Integer maxmemorysize) {
        this.maxmemorysize = maxmemorysize;
    }

    public void setMaxnetworksize(Integer maxnetworksize) {
        this.maxnetworksize = maxnetworksize;
    }

    public void setMaxfilesize(Integer maxfilesize) {
        this.maxfilesize = maxfilesize;
    }

    public void setMaxwalltime(Integer maxwalltime) {
        this.maxwalltime = maxwalltime;
    }

    public void setPartitionName(String partitionName) {
        this.partitionName = partitionName;
    }
}
