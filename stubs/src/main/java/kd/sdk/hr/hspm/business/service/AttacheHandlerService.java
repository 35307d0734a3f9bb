// Stand-in of the HR libraries, for running the plugins here.
package kd.sdk.hr.hspm.business.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sdk.hr.hspm.common.dto.DrawFormFieldDto;

/**
 * Checks of drawn forms' input.
 */
public class AttacheHandlerService {

    private static final AttacheHandlerService INSTANCE = new AttacheHandlerService();

    public static AttacheHandlerService getInstance() {
        return INSTANCE;
    }

    /**
     * Checks that every field that must be filled has a value (an empty text, collection or a
     * zero id counts as none).
     *
     * @param ignoreFields field numbers not checked
     * @param acrossEntity the entity the fields span when they come from more than one; the
     *                     check is the same
     * @return the error naming the empty fields, or an empty text when all are filled
     */
    public String checkIllegalInput(IFormView view, IDataModel model, List<DrawFormFieldDto> fields,
            Set<String> ignoreFields, String acrossEntity) {
        List<String> empty = new ArrayList<>();
        for (DrawFormFieldDto field : fields) {
            if (!field.isMustInput() || (ignoreFields != null && ignoreFields.contains(field.getField()))) {
                continue;
            }
            Object value = model.getValue(field.getField());
            boolean zeroId = value instanceof Number && ((Number) value).longValue() == 0L
                    && "BasedataProp".equals(field.getClassSimpleName());
            if (HRObjectUtils.isEmpty(value) || zeroId) {
                empty.add("“" + (field.getName() == null ? field.getField() : field.getName()) + "”");
            }
        }
        if (empty.isEmpty()) {
            return "";
        }
        return String.format(ResManager.loadKDString("请填写%s。", "AttacheHandlerService_0", "hr-hspm-business"),
                String.join("、", empty));
    }
}
