// Stand-in of the HR libraries, for running the plugins here.
package kd.sdk.hr.hspm.formplugin.web.file.ermanfile.drawutil;

import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.sdk.hr.hspm.common.dto.DrawFormFieldDto;

/**
 * Helpers of dynamically drawn panels.
 */
public final class DynamicPanelUtils {

    /**
     * Registers on the entity type a plain property for each drawn field it does not have yet.
     * Attachment fields are left out: they are registered from the form's attachment template.
     */
    public static void registDynamicProps(MainEntityType entityType, List<DrawFormFieldDto> fields) {
        for (DrawFormFieldDto field : fields) {
            if ("AttachmentProp".equals(field.getClassSimpleName()) || entityType.getProperty(field.getField()) != null) {
                continue;
            }
            entityType.registerProperty(new DynamicProperty(field.getField(), null, null));
        }
    }
}
