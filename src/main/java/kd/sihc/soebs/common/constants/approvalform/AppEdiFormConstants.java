package kd.sihc.soebs.common.constants.approvalform;

/**
 * <p>Title:任免审批表常量</p>
 */
public interface AppEdiFormConstants {
}
