/*
 * Stand-in for okdownload's listener with speed (com.liulishuo.okdownload.a.i.b): the calls a task
 * of the stand-in makes, in this order: start, connected, info ready, progress..., end.
 */
package com.liulishuo.okdownload.a.i;

import com.liulishuo.okdownload.c;
import com.liulishuo.okdownload.g;

import java.util.List;
import java.util.Map;

public abstract class b {
    /** The task started. */
    public abstract void a(c task);

    /** Connected to the server: response code and headers. */
    public abstract void a(c task, int code, Map<String, List<String>> headerFields);

    /** Connected for one block. */
    public abstract void a(c task, int blockIndex, int code, Map<String, List<String>> headerFields);

    /** The total length is known. */
    public abstract void a(c task, com.liulishuo.okdownload.a.a.b info, boolean fromBreakpoint,
                           com.liulishuo.okdownload.a.i.a.b.b_2 model);

    /** Progress of one block. */
    public abstract void a(c task, int blockIndex, long currentOffset, g blockSpeed);

    /** Progress of the task: bytes written so far. */
    public abstract void a(c task, long currentOffset, g taskSpeed);

    /** One block ended. */
    public abstract void a(c task, int blockIndex, com.liulishuo.okdownload.a.a.a blockInfo, g blockSpeed);

    /** The task ended; realCause is set when cause is ERROR. */
    public abstract void a(c task, com.liulishuo.okdownload.a.b.a cause, Exception realCause, g taskSpeed);
}
