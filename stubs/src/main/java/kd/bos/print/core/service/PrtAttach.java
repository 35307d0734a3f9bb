// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.print.core.service;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a print job: its task id and one attachment per printed record.
 */
public class PrtAttach {

    private final String taskId;

    private final List<AttachDetail> attachDetail = new ArrayList<>();

    public PrtAttach(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }

    public List<AttachDetail> getAttachDetail() {
        return attachDetail;
    }

    /**
     * One printed file.
     */
    public static class AttachDetail {

        private final String attachId;

        public AttachDetail(String attachId) {
            this.attachId = attachId;
        }

        public String getAttachId() {
            return attachId;
        }
    }
}
