/*
 * Holds one spool queue card of type LST or PUN, with defaults of message class A, disposition D
 * and priority 0. Cards come from the default constructor (an LST card flagged as default), from a
 * type, from full values, from another card or from a persistence DTO, and toDTO turns one back
 * into a DTO for a named step. From its fields the card builds a "$$" text line, a parameter map
 * and a spool file prefix, and it looks up its destination as a readable file under the JCL
 * library folders. Any call to setQueueType clears the default flag.
 */
package com.welbenex.jcl;

import com.welbenex.persistence.dto.QueueCardDTO;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Minimum implementation of a LST queue card.
 */
public class QueueCard {

    /** JCL Default for Message class. */
    public static final String DEFAULT_MSG_CLASS = "A";
    /**
     * Disposition that, on a PUN card, marks the output as going to the reader queue;
     * spoolFileIsForRDRQueue compares it ignoring case.
     */
    public static final String DISP_ASSGN_RDR_QUEUE = "I";

    /**
     * This is the only constructor that sets isDefaultCard itself; the others leave it false,
     * except the copy constructor, which takes it from its source.
     */
    public QueueCard() {
        queueType = QueueType.LST;
        isDefaultCard = true;
    }

    public QueueCard(QueueType queueType) {
        this.queueType = queueType;
    }

    /**
     * QueueType.valueOf needs the exact upper-case name and throws for any other text, unlike
     * QueueType.fromString, which returns null.
     */
    public QueueCard(String queueType) {
        this.queueType = QueueType.valueOf(queueType);
    }

    public QueueCard(
        QueueType queueType, String msgClass, String disposition, String destination,
        String jnm, String fno, String lst, int priority)
    {
        this.queueType = queueType;
        this.msgClass = msgClass;
        this.disposition = disposition;
        this.destination = destination;
        this.jnm = jnm;
        this.fno = fno;
        this.lst = lst;
        this.priority = priority;
    }

    /**
     * Takes every parameter and the default flag, but not isInheritedCard or generatedID, so the
     * copy starts not inherited with id 0.
     */
    public QueueCard(QueueCard copy) {
        this.queueType = copy.queueType;
        this.msgClass = copy.msgClass;
        this.disposition = copy.disposition;
        this.destination = copy.destination;
        this.jnm = copy.jnm;
        this.fno = copy.fno;
        this.lst = copy.lst;
        this.priority = copy.priority;
        this.isDefaultCard = copy.isDefaultCard;
    }

    // JCL LST parameters.

    private boolean isInheritedCard = false;

    private QueueType queueType;

    private String msgClass = DEFAULT_MSG_CLASS;

    private String disposition = "D";

    private String destination;

    private String jnm;

    private String fno;

    private String lst;

    private int priority = 0;

    // the card's row in the DB object store, 0 when it was not restored from there
    private long generatedID;

    public long getGeneratedID() {
        return generatedID;
    }

    public String getMsgClass() {
        return msgClass;
    }

    public void setMsgClass(String msgClass) {
        this.msgClass = msgClass;
    }

    public String getDisposition() { return disposition; }

    public void setDisposition(String disposition) { this.disposition = disposition; }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getJnm() {
        return jnm;
    }

    public void setJnm(String jnm) {
        this.jnm = jnm;
    }

    public String getFno() {
        return fno;
    }

    public void setFno(String fno) {
        this.fno = fno;
    }

    public String getLst() {
        return lst;
    }

    public void setLst(String lst) {
        this.lst = lst;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Integer.valueOf throws NumberFormatException for null or non-numeric text, e.g. "5" sets 5
     * but "A" throws.
     */
    public void setPriority(String priority) {
        this.priority = Integer.valueOf(priority);
    }

    /**
     * A null Integer throws NullPointerException when it is unboxed into the int field.
     */
    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public QueueType getQueueType() { return queueType; }

    public void setQueueType(String queueType) {
        this.queueType = QueueType.valueOf(queueType);
        this.isDefaultCard = false;
    }

    public void setQueueType(QueueType queueType) {
        this.queueType = queueType;
        this.isDefaultCard = false;
    }

    // TODO - FUTURE DEV - need to verify which parameters participate in hashcode and equals
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        QueueCard lstCard = (QueueCard) o;
        // Compares the eight LST parameters only, ignoring the default and inherited flags and
        // generatedID; msgClass and disposition are compared with equals on this card's value, the
        // other strings with Objects.equals.
        return priority == lstCard.priority &&
            queueType == lstCard.queueType &&
            msgClass.equals(lstCard.msgClass) &&
            disposition.equals(lstCard.disposition) &&
            Objects.equals(destination, lstCard.destination) &&
            Objects.equals(jnm, lstCard.jnm) &&
            Objects.equals(fno, lstCard.fno) &&
            Objects.equals(lst, lstCard.lst);
    }

    private boolean isDefaultCard;

    public boolean isDefaultCard() {
        return this.isDefaultCard;
    }

    public void setIsDefaultCard() {
        this.isDefaultCard = true;
    }

    /**
     * Null jnm or disposition values are still put into the map under their keys, PRI is always
     * the decimal text (e.g. "0"), and TYPE is left out when no queue type is set.
     */
    public Map<String, String> createParameterMap() {
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("JNM",jnm);
        parameterMap.put("MSGCLASS",msgClass);
        parameterMap.put("PRI",String.valueOf(priority));
        parameterMap.put("DISP",disposition);
        if(queueType != null) {
            parameterMap.put("TYPE",queueType.toString());
        }
        return parameterMap;
    }

    /**
     * True only for a PUN card whose disposition is "I" in either case; a null disposition is read
     * as "" and gives false.
     */
    public boolean spoolFileIsForRDRQueue() {
        return this.queueType == QueueType.PUN &&
                Objects.toString(disposition, "").equalsIgnoreCase(DISP_ASSGN_RDR_QUEUE);
    }

    public File getDestLibraryFile() {
        return getDestLibraryFile(Arrays.asList(JCLJobInterpreter.JCLLib));
    }

    public File getDestLibraryFile(List<String> libFolders) {
        // Folders are tried in list order and the first readable file wins; if none is readable,
        // IllegalArgumentException is thrown.
        for (String libFolder : libFolders)  {
            String path = libFolder + File.separator + this.destination;
            File file = new File(path);
            if(file.canRead()){
                return file;
            }
        }
        throw new IllegalArgumentException("Could not find the destination file library: " + this.destination);
    }

    /**
     * A null destination counts as present; otherwise it returns false, not throwing, when no
     * library folder has a readable file by that name.
     */
    public static boolean isDestLibraryFilePresent(String destination) throws IllegalArgumentException {
        if(destination==null){
            return true;
        }
        for (String libFolder : Arrays.asList(JCLJobInterpreter.JCLLib)) {
            String path = libFolder + File.separator + destination;
            File file = new File(path);
            if(file.canRead()){
                return true;
            }
        }
        return false;
    }

    /**
     * Example: LST card with lst "P1", class A, disposition D, jnm "J1" and destination "LIB"
     * gives "$$ LST - P1 CLASS=A,DISP=D,JNM=J1,DEST=(,LIB)"; JNM and DEST are left out when null.
     */
    public String getRepresentation() {
        StringBuffer sb = new StringBuffer();
        sb.append("$$ " + getQueueTypeName() + " ");
        sb.append("CLASS=" + getMsgClass());
        sb.append(",DISP=" + getDisposition());
        if(getJnm() != null) {
            sb.append(",JNM=" + getJnm());
        }
        if(getDestination() !=null) {
            sb.append(",DEST=(," + getDestination() + ")");
        }

        return sb.toString();
    }

    public boolean isLSTQueue() {
        return this.queueType == QueueType.LST;
    }

    /**
     * Only LST cards can have this parameter; a blank or whitespace-only value counts as absent.
     */
    public boolean hasLSTParameter() {
        if (this.isLSTQueue()){
            return !Objects.toString(getLst(), "").trim().isEmpty();
        } else {
            return false;
        }
    }

    public boolean isPUNQueue() {
        return this.queueType == QueueType.PUN;
    }

    /**
     * Built through the type-only constructor, so the card has the usual defaults but is not
     * flagged as a default card.
     */
    public static QueueCard createDefaultPunQueueCard() {
        return new QueueCard(QueueType.PUN);
    }

    private String getQueueTypeName() {
        // Unlike hasLSTParameter, this does not trim, so an lst of " " still gives "LST -  ".
        if(lst != null && !lst.isEmpty()) {
            return queueType.name() + " - " + lst;
        } else {
            return queueType.name();
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same eight fields that equals compares, so equal cards get equal hashes.
        return Objects.hash(queueType, msgClass, disposition, destination, jnm, fno, lst, priority);
    }

    /**
     * The DTO type must be an exact enum name; generatedID is restored, while both flags stay
     * false because the DTO's values for them are not read.
     */
    public QueueCard(QueueCardDTO dto) {
        this(
                QueueType.valueOf(dto.type),
                dto.msgClass,
                dto.disposition,
                dto.destination,
                dto.jnm,
                dto.fno,
                dto.lst,
                dto.priority);
        this.generatedID = dto.generatedID;
    }

    /**
     * Writes both flags but not generatedID; queueType must be set, since its name() is read.
     */
    public QueueCardDTO toDTO(String stepName) {
        return new QueueCardDTO(
                stepName,
                queueType.name(),
                msgClass,
                disposition,
                destination,
                jnm,
                fno,
                lst,
                priority,
                isDefaultCard,
                isInheritedCard);
    }

    @Override
    public String toString() {
        // Labels every card "LSTCard" whatever its type, and leaves out the flags and generatedID.
        final StringBuilder sb = new StringBuilder("LSTCard{");
        sb.append("queueType=").append(queueType);
        sb.append(", msgClass='").append(msgClass).append('\'');
        sb.append(", disposition='").append(disposition).append('\'');
        sb.append(", destination='").append(destination).append('\'');
        sb.append(", jnm='").append(jnm).append('\'');
        sb.append(", fno='").append(fno).append('\'');
        sb.append(", lst='").append(lst).append('\'');
        sb.append(", priority=").append(priority);
        sb.append('}');
        return sb.toString();
    }

    public boolean isInheritedCard() {
        return isInheritedCard;
    }

    public void setIsInheritedCard() {
        this.isInheritedCard = true;
    }

    public String getSpoolFilePrefix() {
        // Example: an LST card with lst " p1 " gives "P1", a blank lst gives "SYSLST", a PUN card
        // gives "SYSPCH", and a card with no type throws.
        if (isLSTQueue()) {
            if ( this.getLst() == null || this.getLst().trim().isEmpty()) {
                return "SYSLST";
            } else {
                return this.getLst().trim().toUpperCase(); /* LST parameter names the spool file prefix */
            }
        }
        else if (isPUNQueue()) {
            return "SYSPCH";
        }
        else {
            throw new IllegalArgumentException("Spool file is not LST or PUN");
        }
    }

    public enum QueueType {
        LST,
        PUN;

        /**
         * Matches ignoring case and returns null for null or unknown text, e.g. "pun" gives PUN
         * and "RDR" gives null.
         */
        public static QueueType fromString(String type) {
            if (Objects.toString(type, "").equalsIgnoreCase(LST.name())) {
                return LST;
            } else if (Objects.toString(type, "").equalsIgnoreCase(PUN.name())) {
                return PUN;
            } else {
                return null;
            }
        }
    }

}
