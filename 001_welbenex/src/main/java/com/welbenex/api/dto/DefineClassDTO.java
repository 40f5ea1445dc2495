/*
 * Carries the settings for defining a JCL class as a plain Jackson bean. Each private field is
 * bound to the JSON key named in its @JsonProperty annotation and is exposed through a getter and
 * setter pair. Every field starts as null, so a key absent from the request stays null after
 * deserialization.
 */
package com.welbenex.api.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 
 * 
 * This class holds information passed to create a new JCL Class
 */
public class DefineClassDTO  {
  
  @JsonProperty("classname")
  private String classname = null;

  @JsonProperty("classtype")
  private String classtype = null;

  /**
   * Unlike most keys here, nodeID and partitionName are mixed case, and JSON must use these exact
   * spellings. With the mapper from JacksonObjectMapperProvider, which does not fail on unknown
   * properties, a misspelled key is ignored and the field stays null.
   */
  @JsonProperty("nodeID")
  private String nodeID = null;

  /**
   * The limits are boxed Integer rather than int, so a limit the caller leaves out stays null
   * instead of becoming 0.
   */
  @JsonProperty("maxcputime")
  private Integer maxcputime = null;

  @JsonProperty("maxmemorysize")
  private Integer maxmemorysize = null;

  @JsonProperty("maxnetworksize")
  private Integer maxnetworksize = null;

  @JsonProperty("maxfilesize")
  private Integer maxfilesize = null;

  @JsonProperty("maxwalltime")
  private Integer maxwalltime = null;

  @JsonProperty("partitionName")
  private String partitionName = null;

  /**
   * Get classname
   * @return classname
  **/
  public String getClassname() {
    return classname;
  }

  public void setClassname(String classname) {
    this.classname = classname;
  }

  /**
   * Get classtype
   * @return classtype
  **/
  public String getClasstype() {
    return classtype;
  }

  public void setClasstype(String classtype) {
    this.classtype = classtype;
  }

  /**
   * Get nodeID
   * @return nodeID
  **/
  public String getNodeID() {
    return nodeID;
  }

  public void setNodeID(String nodeID) {
    this.nodeID = nodeID;
  }

  /**
   * Get maxcputime
   * @return maxcputime
  **/
  public Integer getMaxcputime() {
    return maxcputime;
  }

  public void setMaxcputime(Integer maxcputime) {
    this.maxcputime = maxcputime;
  }

  /**
   * Get maxmemorysize
   * @return maxmemorysize
  **/
  public Integer getMaxmemorysize() {
    return maxmemorysize;
  }

  public void setMaxmemorysize(Integer maxmemorysize) {
    this.maxmemorysize = maxmemorysize;
  }

  /**
   * Get maxnetworksize
   * @return maxnetworksize
  **/
  public Integer getMaxnetworksize() {
    return maxnetworksize;
  }

  public void setMaxnetworksize(Integer maxnetworksize) {
    this.maxnetworksize = maxnetworksize;
  }

  /**
   * Get maxfilesize
   * @return maxfilesize
  **/
  public Integer getMaxfilesize() {
    return maxfilesize;
  }

  public void setMaxfilesize(Integer maxfilesize) {
    this.maxfilesize = maxfilesize;
  }

  /**
   * Get maxwalltime
   * @return maxwalltime
  **/
  public Integer getMaxwalltime() {
    return maxwalltime;
  }

  public void setMaxwalltime(Integer maxwalltime) {
    this.maxwalltime = maxwalltime;
  }

  /**
   * Get partitionName
   * @return partitionName
  **/
  public String getPartitionName() {
    return partitionName;
  }

  public void setPartitionName(String partitionName) {
    this.partitionName = partitionName;
  }

 
}
