// Stand-in of the HR libraries, for running the plugins here.
package kd.sdk.hr.hspm.common.dto;

import java.io.Serializable;

/**
 * A field drawn on a dynamic form: its key, caption, property type (simple class name such as
 * "TextProp", "DateProp", "BasedataProp", "AttachmentProp"), the page (entity) it comes from,
 * whether it must be filled, its lock setting and its display style. A JavaBean, so it
 * round-trips through JSON.
 */
public class DrawFormFieldDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String field;

    private String name;

    private String classSimpleName;

    private String origPageId;

    private boolean mustInput;

    private String lock;

    private int displayStyle;

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClassSimpleName() {
        return classSimpleName;
    }

    public void setClassSimpleName(String classSimpleName) {
        this.classSimpleName = classSimpleName;
    }

    public String getOrigPageId() {
        return origPageId;
    }

    public void setOrigPageId(String origPageId) {
        this.origPageId = origPageId;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    /** The statuses in which the field is locked, e.g. "addnew,edit" (null: never). */
    public String getLock() {
        return lock;
    }

    public void setLock(String lock) {
        this.lock = lock;
    }

    public int getDisplayStyle() {
        return displayStyle;
    }

    public void setDisplayStyle(int displayStyle) {
        this.displayStyle = displayStyle;
    }
}
