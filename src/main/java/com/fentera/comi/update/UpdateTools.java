/*
 * Entry points that queue UpdateInfoTask on the default executor, either for a user-started check
 * or for an automatic one with a caller-supplied timestamp.
 */
package com.fentera.comi.update;

import android.content.Context;

import com.fentera.comi.task.ComiTaskExecutor;

public class UpdateTools {
    /**
     * Reuses a live task found by tag and just marks it manual; otherwise it starts one whose
     * timestamp is irrelevant, because manual checks always ask the server.
     */
    public static void checkUpdateManual(Context context) {
        ComiTaskExecutor executor = ComiTaskExecutor.defaultExecutor();
        UpdateInfoTask updateInfoTask
                = (UpdateInfoTask) executor.findTaskByTag(UpdateInfoTask.TASK_TAG);
        if (updateInfoTask == null || updateInfoTask.isCancled()) {
            updateInfoTask = new UpdateInfoTask(UpdateInfoTask.VERSION_UPDATE_TIME_UNKOWN);
            updateInfoTask.setManualUpdate(true);
            executor.execute(updateInfoTask);
        } else {
            updateInfoTask.setManualUpdate(true);
        }
    }

    public static void checkUpdateAuto(Context context, long timeStamp) {
        // Always queues a new task, even if one is already pending.
        final UpdateInfoTask checkUpdateWeeklyTask = new UpdateInfoTask(timeStamp);
        ComiTaskExecutor.defaultExecutor().execute(checkUpdateWeeklyTask);
    }
}
