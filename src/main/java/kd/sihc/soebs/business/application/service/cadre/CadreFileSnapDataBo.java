/*
 * A serializable holder with no logic; all three values start null and are stored exactly as
 * given.
 */
package kd.sihc.soebs.business.application.service.cadre;

import java.io.Serializable;

/**
 * <p>Title:干部档案快照数据</p>
 * One row of a cadre-file snapshot: the id of the saved row, the business id it belongs to and
 * the attachments kept with it.
 */
public class CadreFileSnapDataBo implements Serializable {
    /**
     * Kept at 1 so that serialized instances stay readable; changing it breaks deserializing
     * earlier forms.
     */
    private static final long serialVersionUID = 1L;

    private Long entityFid;

    private Long entityFBoid;

    /** 快照中保留的附件ID，逗号分隔 */
    private String attachmentIds;

    public Long getEntityFid() {
        return entityFid;
    }

    public void setEntityFid(Long entityFid) {
        this.entityFid = entityFid;
    }

    public Long getEntityFBoid() {
        return entityFBoid;
    }

    public void setEntityFBoid(Long entityFBoid) {
        this.entityFBoid = entityFBoid;
    }

    public String getAttachmentIds() {
        return attachmentIds;
    }

    public void setAttachmentIds(String attachmentIds) {
        this.attachmentIds = attachmentIds;
    }
}
