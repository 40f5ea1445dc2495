package com.welbenex.api.dto;

/**
 * One initiator of a start or stop request (StartInitiatorDTO, StopInitiatorDTO). Nothing reads
 * its content yet, so it has no fields.
 */
public class InitiatorDetailDTO {
}
