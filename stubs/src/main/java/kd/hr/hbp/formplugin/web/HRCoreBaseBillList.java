// Stand-in of the HR libraries, for running the plugins here.
package kd.hr.hbp.formplugin.web;

/** Base of the HR bill list plugins. */
public class HRCoreBaseBillList extends HRDataBaseList {
}
