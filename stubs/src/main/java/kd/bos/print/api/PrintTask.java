// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.print.api;

import java.util.ArrayList;
import java.util.List;

/**
 * One print: a template and the ids of the records printed with it.
 */
public class PrintTask {

    private String tplId;

    private List<Object> pkIds = new ArrayList<>();

    public String getTplId() {
        return tplId;
    }

    public void setTplId(String tplId) {
        this.tplId = tplId;
    }

    public List<Object> getPkIds() {
        return pkIds;
    }

    public void setPkIds(List<?> pkIds) {
        this.pkIds = new ArrayList<>(pkIds);
    }
}
