// Stand-in of the HR libraries, for running the plugins here.
package kd.sdk.hr.hspm.formplugin.web.file.ermanfile.ext.service.card;

import kd.sdk.hr.hspm.common.ext.file.SideBarDataDTO;

/**
 * Extension point: changes a file page's side-bar data before it is shown.
 */
public interface SideBarDataExt {

    void reSetSideBarData(SideBarDataDTO sideBarDataDTO);
}
