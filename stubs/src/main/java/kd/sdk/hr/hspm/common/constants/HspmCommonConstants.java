// Stand-in of the HR libraries, for running the plugins here.
package kd.sdk.hr.hspm.common.constants;

/**
 * Constants of the personnel file.
 */
public interface HspmCommonConstants {

    /** Id (boid) of the "other school" record of the school base data: its name is typed in by hand. */
    Long OTHER_SCHOOL_BOID = 1090L;
}
