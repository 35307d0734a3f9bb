// Stand-in of the HR libraries, for running the plugins here.
package kd.hr.hbp.formplugin.web;

import kd.bos.list.plugin.AbstractListPlugin;

/** Base of the HR base data list plugins. */
public class HRDataBaseList extends AbstractListPlugin {
}
