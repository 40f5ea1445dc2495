/*
 * Keeps the resource limits, scheduler partition, node and configured checkpoint/restart commands
 * for one class of jobs, and moves them between memory, an XML fragment and a persistence DTO. The
 * constructors fill the fields, and most of them finish with reconfig(), which reads the two
 * commands from configuration under keys built from the class name. repr() writes the XML tags
 * that the XMLDoc constructor reads back. toDTO() and the DTO constructor map to the database row.
 * save() and delete() use the database store when EBPConfig enables it and fall back to the
 * inherited save() otherwise.
 */
package com.welbenex.ebp;

import com.welbenex.persistence.dto.JobClassPersistenceDTO;

import java.sql.SQLException;
import java.util.Date;
import java.util.Optional;

/**
 * One of the persistent objects managed by the extended job entry
 * subsystem.  A JobClass describes the resource limits of a class of jobs,
 * the scheduler partition it maps to and the node it belongs to.
 * Checkpoint and restart commands are taken from the configuration
 * properties "checkpointcommand.&lt;class&gt;" and "restartcommand.&lt;class&gt;".
 */
public class JobClass extends EBPPersistent implements Comparable<JobClass> {

    // Name of the job class.
    private String      jobClass;
    // Type of job.
    private String      jobType;
    // Maximum CPU Time.
    private Integer     jobMaxCPUTime;
    // Maximum Memory Size.
    private Integer     jobMaxMemorySize;
    // Maximum Network Traffic Size.
    private Integer     jobMaxNetworkSize;
    // Maximum File Size.
    private Integer     jobMaxFileSize;
    // Maximum Wall Time.
    private Integer     jobMaxWallTime;
    // Job scheduler partition name.
    private String      partitionName;
    // Time when this job class was created.
    private Date        jobCreateTimestamp;
    // Unique internal scheduler id
    private String      schedulerID;
    // Command used to checkpoint a job of this class.
    private String      checkpointCommand;
    // Command used to restart a job of this class.
    private String      restartCommand;
    
    /**
     * Node this class belongs to; the default-node constructors fill it from
     * EBPConfig.getNodeID(), and toDTO() substitutes that value when it is null.
     */
    public String nodeID;
    
    /**
     * Database row id; 0 means not yet stored, so save() inserts instead of updating; transient,
     * so it is only carried through the DTO and copy constructors.
     */
    private transient long persistenceID = 0;

    /**
     * Creation time is taken now, no scheduler id is assigned yet, and the node comes from
     * configuration; reconfig() runs last because it needs jobClass to build its property keys.
     */
    public JobClass( String classname
            , String type
            , Integer maxcputime
            , Integer maxmemorysize
            , Integer maxnetworksize
            , Integer maxfilesize
            , Integer maxwalltime
            , String  partitionName) {

        jobRemoved = false;
   
        jobClass                = classname;
        // A null type throws NullPointerException here.
        jobType                 = new String(type);   // Make sure it is a real String.
        jobMaxCPUTime           = maxcputime;
        jobMaxMemorySize        = maxmemorysize;
        jobMaxNetworkSize       = maxnetworksize;
        jobMaxFileSize          = maxfilesize;
        jobMaxWallTime          = maxwalltime;
        jobCreateTimestamp      = new Date();
        // No scheduler id yet.
        schedulerID             = null;
        // Default node assignment.
        nodeID                  = EBPConfig.getNodeID();
        this.partitionName      = partitionName;
        reconfig();
    }
  
    /**
     * Same as the constructor above but with an explicit node; a null nodeId is accepted and
     * replaced by the configured node only when toDTO() builds a DTO.
     */
    public JobClass( String classname
            , String type
            , Integer maxcputime
            , Integer maxmemorysize
            , Integer maxnetworksize
            , Integer maxfilesize
            , Integer maxwalltime
            , String  partitionName
            , String  nodeId) {

        jobRemoved              = false;
        jobClass                = classname;
        jobType                 = new String(type);   // Make sure it is a real String.
        jobMaxCPUTime           = maxcputime;
        jobMaxMemorySize        = maxmemorysize;
        jobMaxNetworkSize       = maxnetworksize;
        jobMaxFileSize          = maxfilesize;
        jobMaxWallTime          = maxwalltime;
        jobCreateTimestamp      = new Date();
        // No scheduler id yet.
        schedulerID             = null;
        // Explicit node assignment.
        nodeID                  = nodeId;
        this.partitionName      = partitionName;
        reconfig();
    }

    /**
     * Minimal class: every limit is 0 and the partition is the empty string; type is stored as
     * given, so null is allowed here, unlike the other constructors.
     */
    public JobClass(String classname, String type) {
        jobRemoved              = false; 
        jobClass             = classname;
        jobType             = type;

        jobMaxCPUTime       = 0;
        jobMaxMemorySize    = 0;
        jobMaxNetworkSize   = 0;
        jobMaxFileSize      = 0;
        jobMaxWallTime      = 0;
        jobCreateTimestamp  = new Date();
        // No scheduler id yet.
        schedulerID         = null;
        // Default node assignment.
        nodeID              = EBPConfig.getNodeID();
        partitionName       = "";
        reconfig();
   }
    
    /**
     * Deep copy that does not call reconfig(): the commands are copied as they are, not re-read.
     * Unboxing each limit with intValue() throws NullPointerException if the source has a null
     * limit, and new String throws if its partitionName is null.
     */
    public JobClass(JobClass copy) {
        jobClass                = new String(copy.jobClass);
        jobType                 = new String(copy.jobType);
        jobMaxCPUTime           = copy.jobMaxCPUTime.intValue();
        jobMaxMemorySize        = copy.jobMaxMemorySize.intValue();
        jobMaxNetworkSize       = copy.jobMaxNetworkSize.intValue();
        jobMaxFileSize          = copy.jobMaxFileSize.intValue();
        jobMaxWallTime          = copy.jobMaxWallTime.intValue();
        // A source with no timestamp gets the current time; otherwise the copy gets its own Date,
        // so changing one object's timestamp does not affect the other.
        if (copy.jobCreateTimestamp == null) {
            jobCreateTimestamp      = new Date();
        } else {
            jobCreateTimestamp  = new Date(copy.jobCreateTimestamp.getTime()); 
        }
        jobRemoved              = copy.jobRemoved;
        schedulerID             = copy.schedulerID;
        checkpointCommand       = copy.checkpointCommand;
        restartCommand          = copy.restartCommand;
        nodeID                  = copy.nodeID;
        partitionName           = new String(copy.partitionName);
        persistenceID           = copy.persistenceID;
    }
    
    /**
     * A command is kept only if the property is present, non-empty and does not start with a
     * space; otherwise the field is set to null. For example, with class "batch", a
     * "checkpointcommand.batch" value of " ckpt" is stored as null. Call it again after
     * setJobClass(), which does not refresh the commands itself.
     */
    public void reconfig() {

         // Add in Checkpoint/Restart information (if present).
        String tmp = EBPConfig.getPropertyString("checkpointcommand." + jobClass);
        if (tmp != null && !tmp.isEmpty() && !tmp.startsWith(" ")) {
            checkpointCommand   = tmp;
        } else {
            checkpointCommand   = null ;
        }
        tmp = EBPConfig.getPropertyString("restartcommand." + jobClass);
        if (tmp != null && !tmp.isEmpty() && !tmp.startsWith(" ")) {
            restartCommand      = tmp;
        } else {
            restartCommand      = null ;
        }
    }
     
    /**
     * Orders classes by name, case-sensitively, using String.compareTo; a null name on either side
     * throws.
     */
    @Override
    public int compareTo(JobClass jc) {
        return jobClass.compareTo(jc.jobClass);
    }
  
    public String getClassName() {
        return jobClass;
    }

    public String getJobType() {
        return jobType;
    }

    public Integer getMaxCPUTime() {
        return jobMaxCPUTime;
    }

    public Integer getMaxMemorySize() {
        return jobMaxMemorySize;
    }

    public Integer getMaxNetworkSize() {
        return jobMaxNetworkSize;
    }

    public Integer getMaxFileSize() {
        return jobMaxFileSize;
    }

    public Integer getMaxWallTime() {
        return jobMaxWallTime;
    }

    public String getSchedulerID() {
        return schedulerID;
    }

    public String getCheckpointCommand() {
        return checkpointCommand;
    }

    public String getRestartCommand() {
        return restartCommand;
    }
    
    public String getPartitionName() {
        return partitionName;
    }

    public void setPartitionName(String value) {
        partitionName = value;
    }
    
    /**
     * Renames the class without re-reading the checkpoint/restart commands; call reconfig()
     * afterwards to pick up the new name's properties.
     */
    public void setJobClass(String value) {
        jobClass = value;
    }

    public void setJobType(String value) {
        jobType = value;
    }

    public void setMaxCPUTime(Integer value) {
        jobMaxCPUTime = value;
    }

    public void setMaxMemorySize(Integer value) {
        jobMaxMemorySize = value;
    }

    public void setMaxNetworkSize(Integer value) {
        jobMaxNetworkSize = value;
    }

    public void setMaxFileSize(Integer value) {
        jobMaxFileSize = value;
    }

    public void setMaxWallTime(Integer value) {
        jobMaxWallTime = value;
    }

    public void setSchedulerID(String sid) {
        schedulerID = sid;
    }
    
        
    // XML support
    public String repr() {
        StringBuilder   output = new StringBuilder();
        
        output.append("<classname>");   output.append(jobClass);            output.append("</classname>");
        output.append("<type>");        output.append(jobType);             output.append("</type>");
        output.append("<maxcputime>");  output.append(jobMaxCPUTime);       output.append("</maxcputime>");
        output.append("<maxmemorysize>");
        output.append(jobMaxMemorySize); output.append("</maxmemorysize>");
        output.append("<maxnetworksize>");
        output.append(jobMaxNetworkSize); output.append("</maxnetworksize>");
        output.append("<maxfilesize>");
        output.append(jobMaxFileSize); output.append("</maxfilesize>");
        output.append("<maxwalltime>");
        output.append(jobMaxWallTime); output.append("</maxwalltime>");
        output.append("<partitionname>");   
        output.append(partitionName);  
        output.append("</partitionname>");
        
        // Add any timestamp info.
        output.append("<created>");
        output.append(EBP.getTimestamp(jobCreateTimestamp));
        output.append("</created>");

        // Add if isRemoved is set
        if (isRemoved()) {
            output.append("<removed>true</removed>");
        }
        
        return output.toString();
    }
    
    /**
     * A null document leaves every field at its default. A null tag stops parsing before
     * reconfig(), so the commands stay null. Tags this loop does not recognise are skipped, and
     * nodeID is never set here, so toDTO() later uses the configured node.
     */
    public JobClass(XMLDoc xmlDoc) {

        if (xmlDoc == null) {
            return;
        }

        jobRemoved = false; 
        schedulerID = null;
        
        while (xmlDoc.hasNext()) {
            String aTag = xmlDoc.nextTag();
            if (aTag == null) {
                return;
            }
            if (aTag.equals("classname")) {
                jobClass = xmlDoc.nextString();
            } else if (aTag.equals("type")) {
                jobType = xmlDoc.nextString();
            } else if (aTag.equals("maxcputime")) {
                jobMaxCPUTime = xmlDoc.nextInteger();
            } else if (aTag.equals("maxmemorysize")) {
                jobMaxMemorySize = xmlDoc.nextInteger();
            } else if (aTag.equals("maxnetworksize")) {
                jobMaxNetworkSize = xmlDoc.nextInteger();
            } else if (aTag.equals("maxfilesize")) {
                jobMaxFileSize = xmlDoc.nextInteger();
            } else if (aTag.equals("maxwalltime")) {
                jobMaxWallTime = xmlDoc.nextInteger();
            } else if (aTag.equals("partitionname")) {
                partitionName = xmlDoc.nextString();
            } else if (aTag.equals("created")) {
                jobCreateTimestamp = xmlDoc.nextTimestamp();
            } else if (aTag.equals("removed")) {
                jobRemoved = xmlDoc.nextBoolean();
            }
        }
        reconfig();
     }
    
    /**
     * Transient removal flag; it is written to XML but not to the DTO.
     */
    private transient boolean jobRemoved = false;
   
    public boolean isRemoved() {
        return jobRemoved;
    }
    
    /**
     * Only the first call flags the class and deletes it; later calls do nothing.
     */
    public void nowRemoved() {
        if (!isRemoved()) {
            jobRemoved = true;
            delete();
        }
    }
         
    /**
     * A missing creation time becomes the current time and a missing node becomes the configured
     * one, so the DTO always has both. The scheduler id and the commands are not carried.
     */
    public JobClassPersistenceDTO toDTO() {
        JobClassPersistenceDTO dto = new JobClassPersistenceDTO(
                jobClass, jobType,
                jobMaxCPUTime, jobMaxMemorySize, jobMaxNetworkSize,
                jobMaxFileSize, jobMaxWallTime, partitionName,
                Optional.ofNullable(jobCreateTimestamp).orElse(new Date())
        );
        dto.nodeID = nodeID == null ? EBPConfig.getNodeID() : nodeID;
        return dto;
    }

    /**
     * Does not call reconfig(), so the checkpoint and restart commands stay null until it is
     * called. Keeping generatedID lets a later save() update this row instead of inserting a new
     * one.
     */
    public JobClass(JobClassPersistenceDTO dto) {
        jobClass = dto.jobClass;
        jobType = dto.jobType;
        persistenceID = dto.generatedID;
        jobMaxCPUTime = dto.jobMaxCPUTime;
        jobMaxMemorySize = dto.jobMaxMemorySize;
        jobMaxNetworkSize = dto.jobMaxNetworkSize;
        jobMaxFileSize = dto.jobMaxFileSize;
        jobMaxWallTime = dto.jobMaxWallTime;
        partitionName = dto.partitionname;
        jobCreateTimestamp = dto.jobCreate;
        nodeID = dto.nodeID;
    }

    /**
     * In database mode the row is removed by persistenceID and a SQLException is rethrown
     * unchecked; otherwise the inherited save() is used.
     */
    private synchronized void delete() {
        if (EBPConfig.isDBObjectStoreEnabled()) {
            try {
                persistenceService.removeJobClass(persistenceID);
            } catch (SQLException e) {
                throw new RuntimeException("Delete JobClass - Error:" + e.getLocalizedMessage(), e);
            }
        } else {
            super.save();
        }
    }

    /**
     * Inserts when persistenceID is 0 and keeps the returned id, so the next call updates that row
     * through dto.generatedID. It is synchronized so two threads cannot both insert the same
     * object. It returns false in database mode and the inherited result otherwise.
     */
    @Override
    public synchronized boolean save() {
        if (EBPConfig.isDBObjectStoreEnabled()) {
            if (persistenceID == 0) {
                try {
                    persistenceID = persistenceService.storeJobClass(toDTO());
                } catch (SQLException e) {
                    throw new RuntimeException("Save JobClass - Error:" + e.getLocalizedMessage(), e);
                }
            } else {
                try {
                    JobClassPersistenceDTO dto = toDTO();
                    dto.generatedID = persistenceID;
                    persistenceService.updateJobClass(dto);
                } catch (SQLException e) {
                    throw new RuntimeException("Save JobClass - Error:" + e.getLocalizedMessage(), e);
                }
            }
            return false;
        } else {
            return super.save();
        }
    }
}
