// Stand-in of the HR libraries, for running the plugins here.
package kd.sdk.hr.hspm.formplugin.web.file.ermanfile.ext.service.card;

import kd.bos.extplugin.PluginProxy;
import kd.sdk.hr.hspm.common.ext.file.SideBarDataDTO;

/**
 * Hands a file page's side-bar data to the registered {@link SideBarDataExt} extensions, which may
 * change it in place. With no extension registered the data stays as built.
 */
public class CardExtCommon {

    private static final PluginProxy<SideBarDataExt> PROXY = PluginProxy.create(SideBarDataExt.class,
            "kd.sdk.hr.hspm.formplugin.web.file.ermanfile.ext.service.card.SideBarDataExt");

    public void reSetSideBarData(SideBarDataDTO sideBarDataDTO) {
        PROXY.callReplace(ext -> {
            ext.reSetSideBarData(sideBarDataDTO);
            return sideBarDataDTO;
        });
    }
}
