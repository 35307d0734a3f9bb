// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.print.api;

import java.util.ArrayList;
import java.util.List;

/**
 * A print job: its tasks, language, export type and the page asking for it.
 */
public class PrintWork {

    private List<PrintTask> taskList = new ArrayList<>();

    private String printLang;

    private String expType;

    private String pageId;

    public List<PrintTask> getTaskList() {
        return taskList;
    }

    public void setTaskList(List<PrintTask> taskList) {
        this.taskList = new ArrayList<>(taskList);
    }

    public String getPrintLang() {
        return printLang;
    }

    public void setPrintLang(String printLang) {
        this.printLang = printLang;
    }

    public String getExpType() {
        return expType;
    }

    public void setExpType(String expType) {
        this.expType = expType;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }
}
