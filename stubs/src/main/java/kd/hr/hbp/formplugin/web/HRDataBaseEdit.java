// Stand-in of the HR libraries, for running the plugins here.
package kd.hr.hbp.formplugin.web;

/** Base of the HR base data edit plugins. */
public class HRDataBaseEdit extends HRDynamicFormBasePlugin {
}
