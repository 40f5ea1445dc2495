/*
 * Wraps a parsed JECJobGroup and decides when a queued member job of that group may run.
 * reconfig() flattens the group's job sets, BEFORE/AFTER modifiers and CONCURRENT modifiers into
 * one per-job dependency map, which repr(false) writes out. isReady() first requires every job of
 * the group to be queued for this group and caches those inputs in jobStates, then checks the
 * asked job's dependencies through the JECJobGroup. define()/undefine() keep EBP.definedJobGroups
 * in step and save through the inherited persistence.
 */
package com.welbenex.ebp;

import com.welbenex.jcl.Expression;
import com.welbenex.jcl.JECJobGroup;
import com.welbenex.jcl.JECJobGroup.GJob;
import com.welbenex.jcl.JECJobGroup.JobSet;
import com.welbenex.jcl.JECJobGroup.Modifier;
import com.welbenex.jcl.JECJobGroup.SJob;
import com.welbenex.jcl.JobCard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * One of the persistent objects managed by the extended job entry
 * subsystem.
 */
public class JobGroup extends EBPPersistent implements Comparable<JobGroup> {

    private Integer jobGroupId;
    private String jobGroupName;
    private JECJobGroup jecJobGroup;
    private Date jobGroupCreateTimestamp;
    /**
     * Per job name, the names it must wait for; rebuilt by reconfig() and used only by
     * repr(false).
     */
    private HashMap<String, Association> associations;
    /**
     * Boxed flag that may be null; isRemoved() treats null as not removed.
     */
    private transient Boolean jobRemoved;
    /**
     * Cached queued inputs of the current group run, keyed by job name; isReady() fills it and
     * clears it when the run is over, and reconfig() drops it. Every access in this class is under
     * synchronized(this).
     */
    public HashMap<String, JobInput>  jobStates;

    
    /**
     * Saves before reconfig(), so the dependency map does not exist yet at that save.
     */
    public JobGroup(JECJobGroup jecJobGroup) {
        jobGroupId = jecJobGroup.Id();
        this.jecJobGroup = jecJobGroup;
        jobGroupName = jecJobGroup.Name();
        jobGroupCreateTimestamp = new Date();
        jobRemoved = false;
        save();
        reconfig();
    }
    
    /**
     * Shares the same JECJobGroup object and gets a fresh timestamp; associations and jobStates
     * stay null until reconfig() is called, so repr(false) lists no jobs for an unconfigured copy.
     */
    public JobGroup(JobGroup copy) {
        jobGroupId = copy.jobGroupId;
        jobGroupName = copy.jobGroupName;
        jecJobGroup = copy.jecJobGroup;
        jobGroupCreateTimestamp = new Date();
        jobRemoved = copy.jobRemoved;
        
    }

    /**
     * A job or job-set name plus the names it depends on, each mapped to its condition expression;
     * null means no condition. compareTo compares the name with a plain String.
     */
    private class Association implements Comparable<String> {
        public String name;
        public HashMap<String, Expression>      dependson;
        public Association(String name) {
            this.name = name;
            dependson = new HashMap<String, Expression>();
        }
        @Override
        public int compareTo(String anotherString) {
            return name.compareTo(anotherString);
        }
    }

    /**
     * Builds the map in passes whose order matters: entries first, then direct BEFORE/AFTER edges,
     * then CONCURRENT merging, then folding job sets into their member jobs. If any pass meets a
     * name with no entry it returns at once, leaving the later passes undone.
     */
    public void reconfig() {
        
        synchronized(this) { jobStates = null; }
        // Mapping Job Groups to more easily use the data.
        associations = null;
        // Job sets, their SJobs and the GJobs share one name space; a repeated name replaces the
        // earlier entry.
        associations = new HashMap<String, Association>();
        for (JobSet js : jecJobGroup.JobSets()) {
            Association jsas = new Association(js.Name());
            associations.put(js.Name(), jsas);
            for (SJob sj : js.SJobs()) {
                Association sjas = new Association(sj.Name());
                associations.put(sj.Name(), sjas);
            }
        }
        for (GJob gj : jecJobGroup.GJobs()) {
            Association gjas = new Association(gj.Name());
            associations.put(gj.Name(), gjas);
        }
        // Trivial Spatial Dependencies.
        for (JobSet js : jecJobGroup.JobSets()) {
            Association jsas = associations.get(js.Name());
            if (jsas == null) {
                return;
            }
            for (Modifier mod : js.Modifiers()) {
                Association nameAssoc;
                switch (mod.CardType()) {
                // "set BEFORE X" makes X depend on the set; "set AFTER X" makes the set depend on
                // X; in both cases the modifier's When() becomes the condition.
                case BEFORE:
                    for (String name : mod.Names()) {
                        nameAssoc = associations.get(name);
                        if (nameAssoc == null) {
                            return;
                        }
                        nameAssoc.dependson.put(js.Name(), mod.When());
                    }
                    break;
                case AFTER:
                    for (String name : mod.Names()) {
                        nameAssoc = associations.get(name);
                        if (nameAssoc == null) {
                            return;
                        }
                        jsas.dependson.put(name, mod.When());
                    }
                    break;
                default:
                    break;
                }
            }
        }
        // Trivial Temporal Dependencies
        for (GJob gj : jecJobGroup.GJobs()) {
            Association gjas = associations.get(gj.Name());
            if (gjas == null) {
                return;
            }
            for (Modifier mod : gj.Modifiers()) {
                Association nameAssoc;
                switch (mod.CardType()) {
                case BEFORE:
                    for (String name : mod.Names()) {
                        nameAssoc = associations.get(name);
                        if (nameAssoc == null) {
                            return;
                        }
                        nameAssoc.dependson.put(gj.Name(), mod.When());
                    }
                    break;
                case AFTER:
                    for (String name : mod.Names()) {
                        nameAssoc = associations.get(name);
                        if (nameAssoc == null) {
                            return;
                        }
                        gjas.dependson.put(name, mod.When());
                    }
                    break;
                default:
                    break;
                }
            }
        }
        // Spatial Dependencies into Spatial Declarations.
        for (JobSet js : jecJobGroup.JobSets()) {
            Association jsas = associations.get(js.Name());
            if (jsas == null) {
                return;
            }
            for (Modifier mod : js.Modifiers()) {
                Association nameAssoc;
                switch (mod.CardType()) {
                // Runs after every direct edge is recorded so both partners end with the union.
                // Example: set A waits for {X} and B for {Y}; after the two putAll calls A and B
                // each wait for {X, Y}.
                case CONCURRENT:
                    for (String name : mod.Names()) {
                        nameAssoc = associations.get(name);
                        if (nameAssoc == null) {
                            return;
                        }
                        jsas.dependson.putAll(nameAssoc.dependson);
                        nameAssoc.dependson.putAll(jsas.dependson);
                    }
                    break;
                default:
                    break;
                }
            }
        }
        // Temporal Dependencies into Temporal Declarations
        for (GJob gj : jecJobGroup.GJobs()) {
            Association gjas = associations.get(gj.Name());
            if (gjas == null) {
                return;
            }
            for (Modifier mod : gj.Modifiers()) {
                Association nameAssoc;
                switch (mod.CardType()) {
                case CONCURRENT:
                    for (String name : mod.Names()) {
                        nameAssoc = associations.get(name);
                        if (nameAssoc == null) {
                            return;
                        }
                        gjas.dependson.putAll(nameAssoc.dependson);
                        nameAssoc.dependson.putAll(gjas.dependson);
                        // Also spreads the pairing downstream: a job that waits for only one of
                        // the pair is made to wait for the other too, with a null condition.
                        for(Association downstream : associations.values()) {
                            if (downstream.dependson.containsKey(name)
                             && !downstream.dependson.containsKey(gj.Name())) {
                                downstream.dependson.put(gj.Name(), null);
                            }
                            if (!downstream.dependson.containsKey(name)
                             && downstream.dependson.containsKey(gj.Name())) {
                                downstream.dependson.put(name, null);
                            }                                
                        }
                    }
                    break;
                default:
                    break;
                }
            }
        }            
        // Removes each job-set entry and copies its dependencies into every member SJob, so
        // afterwards the map holds only SJobs and GJobs.
        for (JobSet js : jecJobGroup.JobSets()) {
            Association jsas = associations.remove(js.Name());
            for (SJob sj : js.SJobs()) {
                Association sjas = associations.get(sj.Name());
                sjas.dependson.putAll(jsas.dependson);
            }
        }
    }
    
    
    /**
     * Orders groups by name, case-sensitively.
     */
    @Override
    public int compareTo(JobGroup jc) {
        return jobGroupName.compareTo(jc.jobGroupName);
    }
  
    public Integer getJobGroupId() {
        return jobGroupId;
    }

    public String getJobGroupName() {
        return jobGroupName;
    }

    // XML support
    public String repr(boolean fullOrDependenciesOnly) {
        final StringBuilder   output = new StringBuilder();
        
        output.append("<id>");          output.append(jobGroupId);    output.append("</id>");
        output.append("<name>");        output.append(jobGroupName);  output.append("</name>");
        if (fullOrDependenciesOnly && jecJobGroup != null) {
            output.append("<cards>"); output.append(jecJobGroup.repr()); output.append("</cards>");
        } else if (!fullOrDependenciesOnly && associations != null && !associations.isEmpty()) {
            final ArrayList<Association> list = new ArrayList<Association>(associations.values());
            Collections.sort(list, new Comparator<Association>() {
                @Override
                public int compare(Association o1, Association o2) {
                    return o1.name.compareTo(o2.name);
                }
            });
            for (Association one : list) {
                output.append("<job><name>"); output.append(one.name); output.append("</name>");
                if (one.dependson.isEmpty()) {
                    output.append("<dependson/></job>");
                } else {
                    output.append("<dependson>");
                    for (Map.Entry<String, Expression> oneDep : one.dependson.entrySet()) {
                        output.append("<dependency><name>");
                        output.append(oneDep.getKey());
                        output.append("</name>");
                        if (oneDep.getValue() == null) {
                            output.append("<when/>");
                        } else {
                            output.append("<when>");
                            output.append(oneDep.getValue().repr());
                            output.append("</when>");
                        }
                        output.append("</dependency>");
                    }
                    output.append("</dependson></job>");
                }
            }
        }
        
        // Add any timestamp info.
        output.append("<created>");  
        output.append(EBP.getTimestamp(jobGroupCreateTimestamp));
        output.append("</created>");

        // Add if isRemoved is set
        if (isRemoved()) {
            output.append("<removed>true</removed>");
        }
        
        return output.toString();
    }
    
    /**
     * The document must contain a cards element, because the reconfig() call at the end reads
     * jecJobGroup. A null tag ends parsing early, without reconfig().
     */
    public JobGroup(XMLDoc xmlDoc) {

        if (xmlDoc == null) {
            return;
        }

        jobRemoved = false; 

        while (xmlDoc.hasNext()) {
            final String aTag = xmlDoc.nextTag();
            if (aTag == null) {
                return;
            } else if (aTag.equals("id")) {
                jobGroupId = xmlDoc.nextInteger();
            } else if (aTag.equals("name")) {
                jobGroupName = xmlDoc.nextString();
            } else if (aTag.equals("cards")) {
                jecJobGroup = new JECJobGroup(xmlDoc.nextXMLDoc());
            } else if (aTag.equals("created")) {
                jobGroupCreateTimestamp = xmlDoc.nextTimestamp();
            } else if (aTag.equals("removed")) {
                jobRemoved = xmlDoc.nextBoolean();
            }
        }
        reconfig();
     }
    
    public boolean isRemoved() {
        return jobRemoved != null && jobRemoved;
    }
    
    /**
     * Saves only on the first call; later calls do nothing.
     */
    public void nowRemoved() {
        if (!jobRemoved) {
            jobRemoved = true;
            save();
        }
    }
    
    /**
     * Building the JobGroup saves it; an existing group with the same name is replaced in the map
     * without being marked removed.
     */
    public static void define(JECJobGroup theJobGroup) {
       EBP.definedJobGroups.put(theJobGroup.Name(), new JobGroup(theJobGroup));
    }

    /**
     * An unknown name does nothing; a known one leaves the map before it is marked removed and
     * saved.
     */
    public static void undefine(String theJobGroupName) {
        final JobGroup toBeRemoved = EBP.definedJobGroups.get(theJobGroupName);
        if (toBeRemoved != null) {
            EBP.definedJobGroups.remove(theJobGroupName);
            toBeRemoved.nowRemoved();
        }
    }

    public boolean isContained(String theJobName) {
        return jecJobGroup.isContained(theJobName);
    }
    
    /**
     * Returns true only when the whole group is queued, checkJob is the one cached for its name,
     * and each dependency has finished and its condition has not failed or been flushed. The
     * dependency checks read a snapshot of the cache, outside the lock.
     */
    public boolean isReady(JobInput checkJob) {

        final String    checkJobName = checkJob.getJobName();
        JobInput aJob;
        HashMap<String, JobInput> states;

        synchronized(this) {
            boolean isInJobQueue;
            boolean cleansIt;
            // Forget the cached states once every job of the group has finished.
            if (jobStates != null) {
                cleansIt = true;
                for (JobInput eachJob : jobStates.values()) {
                    if (!eachJob.isTerminated() && !eachJob.hasAborted() && !eachJob.isCanceled()) {
                        cleansIt = false;
                        break;
                    }
                }
                // Once every cached job has terminated, aborted or been canceled, the run is over;
                // clearing the cache makes the next call collect the next run's inputs.
                if (cleansIt) {
                    jobStates = null;
                }
            }
            
            // Every job of the group must be queued before any of them is ready.
            if (jobStates == null) {
                final HashMap<String, JobInput> tmpjs = new HashMap<String, JobInput>();
                // A job counts only if it is held or ready and its parsed job card names this
                // group. If several inputs match, the last one found is kept. One missing job
                // returns false without caching a partial map.
                for (String jobName : jecJobGroup.allJobNames()) {
                    isInJobQueue = false;
                    for (JobInput ji : EBP.findJob(jobName)) {
                        if (ji.isHeld() || ji.isReady()) {
                            final JobCard jc = (JobCard) ji.recall(JobInput.Remembered.PARSETREE);
                            if ((jc != null) && this.jobGroupName.equals(jc.jobScheduleJobGroup)) {
                                tmpjs.put(jobName, ji);
                                isInJobQueue = true;
                            }
                        }
                    }
                    if (!isInJobQueue) {
                        return false;
                    }
                }
                jobStates = tmpjs;
            }
            states = jobStates;
        }
        aJob = states.get(checkJobName);
        if (aJob != null) {
            // Another live input of the same name already holds the slot for this run, so this one
            // waits; a removed holder does not block it.
            if (aJob.getJobId() == checkJob.getJobId()) {
                ;
            } else if (aJob.isRemoved()) {
                ;
            } else {
                return false;
            }
        }
        // A dependency still held, ready, running or suspended blocks the check. Example: B
        // depends on A; while A runs, isReady(B) is false, and once A has terminated the condition
        // decides.
        for (String oneDependency : jecJobGroup.dependsUpon(checkJobName)) {
            final JobInput dependentJob = states.get(oneDependency);
            if (dependentJob == null) {
                return false;
            } else if (dependentJob.isHeld() || dependentJob.isReady()
                    || dependentJob.isRunning() || dependentJob.isSuspended()) {
                return false;
            }
            switch (jecJobGroup.isSatisfied(checkJobName, oneDependency, states)) {
            case FAIL:
                // A failed or flushed condition cancels the checked job and never starts it.
                checkJob.setCanceled();
                return false;
            case FLUSH:
                checkJob.setCanceled();
                return false;
            }
        }
        return true;
    } 
}
