/*
 * Holds the server reply to an event report; EventReportTask treats a ret of 0 as success.
 */
package com.fentera.comi.stat;

import com.fentera.comi.task.protocol.ProtocolResult;

public class EventReportResult extends ProtocolResult {

    public int ret;
    public String msg;

}
