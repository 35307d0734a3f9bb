// Stand-in of the HR libraries, for running the plugins here.
package kd.hr.hbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

/** Base of the HR form plugins. */
public class HRDynamicFormBasePlugin extends AbstractFormPlugin {
}
