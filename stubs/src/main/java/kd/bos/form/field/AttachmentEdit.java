// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.form.field;

/** The edit control of an attachment field. */
public class AttachmentEdit extends FieldEdit {
    public void setDisplayProp(String displayProp) {
        props.put("displayProp", displayProp);
    }

    public void setEditSearchProp(String editSearchProp) {
        props.put("editSearchProp", editSearchProp);
    }

    /** Sends the attachments to the client; kept in props "attachments". */
    public void postBack(Object attachments, int row, int parentRow) {
        props.put("attachments", attachments);
    }
}
