package com.welbenex.api.enums;

/**
 * What came of a purge: the jobs are gone, there was no such job, or a job was running and was left.
 */
public enum PurgeJobEnum {
    /**
     * Only PURGED reports that jobs were removed.
     */
    PURGED, NOT_FOUND, RUNNING
}
