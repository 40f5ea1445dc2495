package com.welbenex.jcl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.Channels;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * A JCL DCB ( Dataset Control Block ): the attributes of one dataset. They are kept in the
 * properties file ".dcb" of the folder that holds the dataset (a directory dataset keeps its own
 * in its ".dcb"), one key per attribute, "&lt;dataset&gt;-&lt;attribute&gt;", e.g. MY.DATA-lrecl=80.
 * Saving takes the file's lock; a DCB loaded for update holds it until saveDCB or unlockDCB.
 */
public class DCB {

    public enum Organization { PS, PO, VS, GDG }

    public enum Orientation { LINESEQUENTIAL, NONINDEXED, INDEXED }

    public enum Protocol { SYNC, IBMV, IBMVB }

    public static class InvalidDCBException extends Exception {
        public InvalidDCBException(String message) {
            super(message);
        }
    }

    protected String datasetName; // Dataset name
    protected String datasetNamePath; // Default dataset path
    protected Organization organization; // DSORG
    protected Orientation orientation; // ORIENT
    protected String recordFormat; // RECFM
    protected Set<Protocol> protocols; // Protocols
    protected Integer recordMinimum; // RECMIN
    protected Integer recordAverage; // RECAVG
    protected Integer lrecl; // LRECL
    protected Integer blksize; // BLKSIZE
    protected Integer bufno; // BUFNO
    protected Integer bufsize; // BUFSIZE
    protected Integer limit; // LIMIT
    protected Integer keyOffset; // KEYOFF
    protected Integer keyLength; // KEYLEN
    protected Integer[] altKeyOffsets;
    protected Integer[] altKeyLengths;
    protected Boolean[] altKeyDuplicates;
    protected Integer[] altKeyGroups;
    protected String dcbPath; // Path to DCB file
    protected Properties properties; // Attribute properties
    protected String label; // LABEL
    protected String expdt; // EXPDT
    protected Boolean reuse; // REUSE
    protected String relate;
    protected String[] associates;
    protected String path;
    protected FileLock fileLock;
    protected boolean onDisk;
    protected boolean isDamaged;
    protected boolean changed; // Track if the record changed
    protected String charset; // Charset for dataset
    protected int notSticky; // Items not to make sticky
    protected String lastError = "";
    protected boolean tapeCatalog;
    private RandomAccessFile raf;

    public DCB() {
    }

    /**
     * Values are copied, but not the lock, file handle, properties, onDisk or damage state, so the
     * copy holds no lock.
     */
    public DCB(DCB cpy) {
        datasetName = cpy.datasetName;
        datasetNamePath = cpy.datasetNamePath;
        dcbPath = cpy.dcbPath;
        tapeCatalog = cpy.tapeCatalog;
        mergeFrom(cpy, true);
        // mergeFrom marks the copy changed whenever it fills a field, so the source's flag is
        // restored here.
        changed = cpy.changed;
    }

    public DCB(String dsn, String dsnPath) {
        this(dsn, dsnPath, false);
    }

    public DCB(String dsn, String dsnPath, boolean forupdate) {
        this(dsn, dsnPath, forupdate, false);
    }

    public DCB(String dsn, String dsnPath, boolean forupdate, boolean istapecatalog) {
        datasetName = dsn;
        datasetNamePath = dsnPath;
        tapeCatalog = istapecatalog;
        loadDCB(forupdate);
    }

    /** Load for update: the ".dcb" file stays locked and open until saveDCB or unlockDCB. */
    public synchronized RandomAccessFile loadDCB() {
        loadDCB(true);
        return raf;
    }

    /**
     * Load the attributes of this dataset from its ".dcb" file and merge them into the fields
     * (values already set win and mark the DCB changed).
     *
     * @param forupdate take the file's lock and keep it
     */
    public synchronized void loadDCB(boolean forupdate) {
        // A damaged DCB is never reloaded, so its unreadable values cannot be merged again.
        if (isDamaged || datasetNamePath == null) return;
        properties = new Properties();
        // A device has no folder for a ".dcb". properties stays empty and no default DSORG is set.
        if (datasetNamePath.startsWith("/dev") || datasetNamePath.equalsIgnoreCase("NUL:"))
            return; // no file to load
        File dsnFile = new File(datasetNamePath);
        if (datasetName == null) {
            datasetName = dsnFile.getName();
        }
        // A directory dataset keeps its ".dcb" inside itself; a file uses its folder's, e.g.
        // /data/MY.DATA uses /data/.dcb.
        dcbPath = new File(dsnFile.isDirectory() ? dsnFile : dsnFile.getAbsoluteFile().getParentFile(), ".dcb").getPath();
        try {
            // When the lock is refused, lock() has already set lastError and the file is read
            // unlocked. A lock that is taken stays until saveDCB or unlockDCB.
            if (forupdate && lock()) { // else read without the lock
                properties = read();
            } else if (new File(dcbPath).isFile()) {
                try (InputStream in = new FileInputStream(dcbPath)) {
                    properties.load(in);
                }
            }
            // onDisk is true when the file holds at least one key of this dataset.
            onDisk = properties.keySet().stream().anyMatch(k -> k.toString().startsWith(datasetName + "-"));
            // Stored values are merged before the default, so a stored DSORG wins over PO or PS.
            merge(properties);
            setDefaultAttributes();
        } catch (IOException e) {
            lastError = "DCB load failed: " + dcbPath + ": " + e.getMessage();
        }
    }

    /** Write the attributes of this dataset to its ".dcb" file, under the file's lock. */
    public synchronized void saveDCB() {
        // A damaged DCB is never written, which keeps the stored values it could not read.
        if (isDamaged || datasetName == null || dcbPath == null)
            return;    // Don't touch if DCB is damaged
        // rewrite releases the lock, so after saving this DCB holds none.
        rewrite(datasetName, true);
        changed = false;
    }

    /** Remove the attributes of the named dataset from this DCB's ".dcb" file. */
    public void removeDCB(String dsn) {
        // Other datasets' keys in the same file are kept; only those of dsn go.
        if (dcbPath != null) rewrite(dsn, false);
    }

    public synchronized void deleteDCB() {
        removeDCB(datasetName);
    }

    public synchronized void unlockDCB() {
        try {
            // The fields are cleared even when releasing fails, so the next lock() opens the file
            // anew.
            if (fileLock != null) fileLock.release();
            if (raf != null) raf.close();
        } catch (IOException e) {
            lastError = "DCB unlock failed: " + e.getMessage();
        }
        fileLock = null;
        raf = null;
    }

    private void rewrite(String dsn, boolean put) {
        // This uses the lock held since loadDCB, or else takes it. Nothing is written while
        // another holder has it.
        if (fileLock == null && !lock()) return;
        try {
            // The file is read again under the lock, so keys other datasets wrote meanwhile
            // survive.
            Properties stored = read();
            // Dropping the old keys first removes attributes that are now unset.
            stored.keySet().removeIf(k -> k.toString().startsWith(dsn + "-"));
            if (put) putAttributes(stored);
            // The text is built before truncating, so the file is cut only once the new content
            // exists.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            stored.store(out, null);
            // setLength(0) also moves the file pointer to 0, so the write starts at the top and no
            // old tail remains.
            raf.setLength(0);
            raf.write(out.toByteArray());
            onDisk = put;
        } catch (IOException e) {
            lastError = "DCB write failed: " + dcbPath + ": " + e.getMessage();
        } finally {
            unlockDCB();
        }
    }

    /** Open and lock the ".dcb" file; false (and lastError) when another holder has the lock. */
    private boolean lock() {
        if (fileLock != null) return true;
        try {
            raf = new RandomAccessFile(dcbPath, "rw");
            // tryLock returns null when another process holds the lock.
            // OverlappingFileLockException means this JVM already holds one, e.g. through another
            // DCB on the same folder. Both count as locked.
            fileLock = raf.getChannel().tryLock();
        } catch (OverlappingFileLockException e) {
            fileLock = null;
        } catch (IOException e) {
            lastError = "DCB file cannot be opened: " + dcbPath + ": " + e.getMessage();
            // This closes the file opened above.
            unlockDCB();
            return false;
        }
        if (fileLock == null) {
            lastError = "DCB file is locked: " + dcbPath;
            unlockDCB();
            return false;
        }
        return true;
    }

    private Properties read() throws IOException {
        Properties p = new Properties();
        // The channel shares raf's position, which an earlier read or write moved. The stream is
        // left open because closing it would close the channel and drop the lock.
        raf.seek(0);
        p.load(Channels.newInputStream(raf.getChannel()));
        return p;
    }

    private void putAttributes(Properties p) {
        // Null or empty values get no key, so unset attributes leave nothing in the file. bufno
        // and bufsize are not stored.
        String sw = datasetName + "-";
        String[][] attrs = {
                {"dsorg", toString(organization)}, {"orient", toString(orientation)},
                {"recfm", recordFormat}, {"proto", toString(protocols)},
                {"recmin", toString(recordMinimum)}, {"recavg", toString(recordAverage)},
                {"lrecl", toString(lrecl)}, {"blksize", toString(blksize)}, {"limit", toString(limit)},
                {"keylen", toString(keyLength)}, {"keyoff", toString(keyOffset)},
                {"altkeyoffs", toString(altKeyOffsets)}, {"altkeylens", toString(altKeyLengths)},
                {"altkeydups", toString(altKeyDuplicates)}, {"altkeygroups", toString(altKeyGroups)},
                {"label", label}, {"expdt", expdt}, {"reuse", toString(reuse)}, {"relate", relate},
                {"associates", toString(associates)}, {"path", path}, {"charset", charset}};
        for (String[] a : attrs) {
            if (a[1] != null && !a[1].isEmpty()) p.setProperty(sw + a[0], a[1]);
        }
    }

    /**
     * Merge the stored "&lt;dataset&gt;-&lt;attribute&gt;" properties: they fill the fields not
     * yet set; a field set to another value keeps it and marks the DCB changed. A value that
     * cannot be read marks the DCB damaged.
     */
    public void merge(Properties props) {
        // Values are parsed into a blank DCB first, so a bad value leaves this DCB's fields
        // untouched.
        DCB stored = new DCB();
        String sw = datasetName + "-";
        try {
            for (String key : props.stringPropertyNames()) {
                if (key.startsWith(sw)) stored.setAttribute(key.substring(sw.length()), props.getProperty(key).trim());
            }
        } catch (IllegalArgumentException e) {
            isDamaged = true;
            lastError = "DCB damaged: " + datasetName + ": " + e.getMessage();
            return;
        }
        // Stored values only fill unset fields. Stored lrecl=80 fills a null lrecl, but against
        // lrecl=100 the 100 stays and changed is set.
        mergeFrom(stored, false);
    }

    /** Merge the values set in other (e.g. from JCL) over this DCB's. */
    public void merge(DCB other) {
        mergeFrom(other, true);
    }

    /** Take the record attributes of a generation onto this GDG base, keeping its DSORG and LIMIT. */
    public void mergeGDG(DCB generation) {
        Organization org = organization;
        Integer lim = limit;
        // changed may be set by DSORG or LIMIT here even though both are restored.
        mergeFrom(generation, true);
        organization = org;
        limit = lim;
    }

    private void setAttribute(String attr, String v) {
        // Unknown attributes are ignored. Enum names and RECFM are upper-cased, so "fb" reads as
        // FB.
        switch (attr) {
            case "dsorg" -> organization = Organization.valueOf(v.toUpperCase());
            case "orient" -> orientation = Orientation.valueOf(v.toUpperCase());
            case "proto" -> protocols = Arrays.stream(v.split(",")).map(s -> Protocol.valueOf(s.trim().toUpperCase()))
                    .collect(Collectors.toCollection(() -> EnumSet.noneOf(Protocol.class)));
            case "recfm" -> recordFormat = v.toUpperCase();
            case "recmin" -> recordMinimum = Integer.valueOf(v);
            case "recavg" -> recordAverage = Integer.valueOf(v);
            case "lrecl" -> lrecl = Integer.valueOf(v);
            case "blksize" -> blksize = Integer.valueOf(v);
            case "limit" -> limit = Integer.valueOf(v);
            case "keylen" -> keyLength = Integer.valueOf(v);
            case "keyoff" -> keyOffset = Integer.valueOf(v);
            case "altkeyoffs" -> altKeyOffsets = ints(v);
            case "altkeylens" -> altKeyLengths = ints(v);
            case "altkeygroups" -> altKeyGroups = ints(v);
            // Boolean.valueOf never fails: any text other than "true", in any case, gives false.
            case "altkeydups" -> altKeyDuplicates = Arrays.stream(v.split(",")).map(s -> Boolean.valueOf(s.trim())).toArray(Boolean[]::new);
            case "label" -> label = v;
            case "expdt" -> expdt = v;
            case "reuse" -> reuse = Boolean.valueOf(v);
            case "relate" -> relate = v;
            case "associates" -> associates = v.split(",");
            case "path" -> path = v;
            case "charset" -> charset = v;
            default -> { }
        }
    }

    private static Integer[] ints(String v) {
        // Example: "0, 12" gives [0, 12].
        return Arrays.stream(v.split(",")).map(s -> Integer.valueOf(s.trim())).toArray(Integer[]::new);
    }

    private void mergeFrom(DCB o, boolean override) {
        organization = pick(organization, o.organization, override);
        orientation = pick(orientation, o.orientation, override);
        recordFormat = pick(recordFormat, o.recordFormat, override);
        protocols = pick(protocols, o.protocols, override);
        recordMinimum = pick(recordMinimum, o.recordMinimum, override);
        recordAverage = pick(recordAverage, o.recordAverage, override);
        lrecl = pick(lrecl, o.lrecl, override);
        blksize = pick(blksize, o.blksize, override);
        bufno = pick(bufno, o.bufno, override);
        bufsize = pick(bufsize, o.bufsize, override);
        limit = pick(limit, o.limit, override);
        keyOffset = pick(keyOffset, o.keyOffset, override);
        keyLength = pick(keyLength, o.keyLength, override);
        altKeyOffsets = pick(altKeyOffsets, o.altKeyOffsets, override);
        altKeyLengths = pick(altKeyLengths, o.altKeyLengths, override);
        altKeyDuplicates = pick(altKeyDuplicates, o.altKeyDuplicates, override);
        altKeyGroups = pick(altKeyGroups, o.altKeyGroups, override);
        label = pick(label, o.label, override);
        expdt = pick(expdt, o.expdt, override);
        reuse = pick(reuse, o.reuse, override);
        relate = pick(relate, o.relate, override);
        associates = pick(associates, o.associates, override);
        path = pick(path, o.path, override);
        charset = pick(charset, o.charset, override);
    }

    private <T> T pick(T mine, T other, boolean override) {
        // deepEquals compares arrays by content, so equal alt key lists are not a change. A null
        // other never replaces a value.
        if (other == null || Objects.deepEquals(mine, other)) return mine;
        // Without override, a null field is filled silently and a set field is kept but marks the
        // change. With override, the other value wins and marks the change.
        if (mine != null || override) changed = true;
        return (mine != null && !override) ? mine : other;
    }

    /** DSORG defaults to PO for a directory and PS otherwise. */
    protected void setDefaultAttributes() {
        if (organization == null)
            organization = datasetNamePath != null && new File(datasetNamePath).isDirectory() ? Organization.PO : Organization.PS;
    }

    /** The stored text of an attribute value: lists and arrays are comma separated. */
    public String toString(Object value) {
        if (value == null) return null;
        // Arrays and sets are joined with commas, the form setAttribute splits. An EnumSet joins
        // in declaration order, e.g. "SYNC,IBMV".
        if (value instanceof Object[] a) return Arrays.stream(a).map(String::valueOf).collect(Collectors.joining(","));
        if (value instanceof Set<?> s) return s.stream().map(String::valueOf).collect(Collectors.joining(","));
        return String.valueOf(value);
    }

    public boolean isTapeDCB() {
        return tapeCatalog;
    }

    public boolean isOrganization(Organization org) {
        return organization == org;
    }

    public boolean isFixed() {
        // This covers F, FB, FBA and the like.
        return recordFormat != null && recordFormat.startsWith("F");
    }

    public boolean hasProtocol(Protocol p) {
        return protocols != null && protocols.contains(p);
    }

    public Set<Protocol> getProtocol() {
        return protocols;
    }

    public String getDatasetName() {
        return datasetName;
    }

    public void setDatasetName(String datasetName) {
        this.datasetName = datasetName;
    }

    public String getDatasetNamePath() {
        return datasetNamePath;
    }

    public void setDatasetNamePath(String datasetNamePath) {
        this.datasetNamePath = datasetNamePath;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public String getRecordFormat() {
        return recordFormat;
    }

    /** RECFM such as F, FB, VB, VBS, FBA or U. */
    public void setRecordFormat(String recfm) throws InvalidDCBException {
        // The pattern is one of F, V or U, then an optional B, an optional S, and at most one of A
        // or M. FB and VBS pass; BF and FAM do not. Case is ignored.
        if (recfm == null || !recfm.toUpperCase().matches("[FVU]B?S?[AM]?"))
            throw new InvalidDCBException("Invalid RECFM: " + recfm);
        this.recordFormat = recfm.toUpperCase();
    }

    public Integer getLrecl() {
        return lrecl;
    }

    public void setLrecl(Integer lrecl) {
        this.lrecl = lrecl;
    }

    public Integer getBlksize() {
        return blksize;
    }

    public void setBlksize(Integer blksize) {
        this.blksize = blksize;
    }
}
