// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.print.service;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kd.bos.print.api.PrintTask;
import kd.bos.print.api.PrintWork;
import kd.bos.print.core.service.PrtAttach;

/**
 * Runs print jobs. Nothing is rendered: each job is recorded (see {@link #getExecutedWorks()})
 * and gets a task id, with one attachment id per record of each task.
 */
public final class BosPrintServiceHelper {

    private static final List<PrintWork> EXECUTED = new ArrayList<>();

    public static synchronized PrtAttach execPrint(PrintWork printWork) {
        EXECUTED.add(printWork);
        PrtAttach attach = new PrtAttach(UUID.randomUUID().toString().replace("-", ""));
        for (PrintTask task : printWork.getTaskList()) {
            for (int i = 0; i < task.getPkIds().size(); i++) {
                attach.getAttachDetail().add(new PrtAttach.AttachDetail(UUID.randomUUID().toString().replace("-", "")));
            }
        }
        return attach;
    }

    /** The jobs run so far, oldest first. */
    public static synchronized List<PrintWork> getExecutedWorks() {
        return new ArrayList<>(EXECUTED);
    }
}
