package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.HashMap;
import java.util.Map;

/**
 * Job state reason for Fax class
 */
public enum FaxJobStateReason {
    /** Usually appears if there is not enough memory left to store the scanned document. */
    MEMORY_OVER("memory_over"),
    /** Usually appears if the Fax service job list is full. */
    JOB_FULL("job_full"),
    /** Usually appears if acquiring a resource required for the job fails because the device is in use and so on. */
    RESOURCE_ACQUIRE_FAILED("resource_acquire_failed"),
    /** The peripheral device caused an error. */
    SUB_MACHINE_ERROR("sub_machine_error"),
    /** An internal error has occurred. */
    INTERNAL_ERROR("internal_error"),
    /** A function that is not supported for the type of Fax service (Remote Fax service or internal Fax service) 
     * has been set. */
    FUNCTION_UNMATCH("function_unmatch"),
    /** Paper is jammed in the scanner. */
    SCANNER_JAM("scanner_jam"),
    /** The original was incorrectly set. */
    ORIGINAL_SET_ERROR("original_set_error"),
    /** The communication log is full. */
    COMMUNICATION_LOG_FULL("communication_log_full"),
    /** The job is waiting for another job to finish before it starts processing. */
    PREPARING_JOB_START("preparing_job_start"),
    /** A resource required for the processing of the job is not ready. */
    RESOURCES_ARE_NOT_READY("resources_are_not_ready"),
    /** The job is waiting for preparation to send a specified next original to finish. It waits until preparation is
     * completed and resumes automatically. */
    WAIT_FOR_NEXT_ORIGINAL_AND_CONTINUE("wait_for_next_original_and_continue"),
    /** The API failed in getting the size of the current original due to some reason. When auto detect is selected,
     * it is necessary to specify the size manually. */
    CANNOT_DETECT_ORIGINAL_SIZE("cannot_detect_original_size"),
    /** The job is waiting for operation to preview the specified first original. */
    WAIT_FOR_ORIGINAL_PREVIEW_OPERATION("wait_for_original_preview_operation"),
    /** The charge unit limit has been reached. */
    CHARGE_UNIT_LIMIT("charge_unit_limit");
    
    private final String     value;
    /**
     * Maps wire strings to constants and is built on first use. The volatile field lets other
     * threads see the finished map once it is assigned.
     */
    private static volatile Map<String, FaxJobStateReason> caches = null;
    
    FaxJobStateReason(String reason) {
        value = reason;
    }

    /**
     * {@inheritDoc} see enumeration definition table.
     */
    @Override
    public String toString() {
        // Returns the wire string, so fromString(toString()) round-trips while valueOf(toString())
        // throws IllegalArgumentException.
        return value;
    }

    /**
     * Two threads may both find the cache empty and each build it. Both maps hold the same
     * entries, so whichever write lands last gives the same lookups. The map is assigned only
     * after it is filled, so no reader sees a partial one.
     */
    private static Map<String, FaxJobStateReason> getValueCaches() {
        if(caches == null) {
            FaxJobStateReason[] values = values();
            Map<String, FaxJobStateReason> targetCaches = new HashMap<String, FaxJobStateReason>(values.length);
            for(FaxJobStateReason state : values) {
                targetCaches.put(state.value, state);
            }
            
            caches = targetCaches;
        }
        return caches;
    }
    /**
     * Matches the wire string, not the constant name: "memory_over" gives MEMORY_OVER, while
     * "MEMORY_OVER" gives null. Unknown or null input also returns null.
     */
    public static FaxJobStateReason fromString(String name) {
        return getValueCaches().get(name);
    }
}
