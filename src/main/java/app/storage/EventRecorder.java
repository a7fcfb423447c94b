/*
 * Declares a sink that records coded report events by kind and data, and flushes them.
 */
package app.storage;

import app.report.Report;
import app.report.ReportEvent;

public interface EventRecorder
{
    Report getSettings();
    
    void record(long code, ReportEvent.Kind kind, String data);
    
    void flush();
}
