// Stand-in of the kd.bos platform, for running the plugins here.
package kd.bos.permission.api;

import java.util.ArrayList;
import java.util.List;

/**
 * The orgs a user holds a permission item in: all orgs, or the listed ones.
 */
public class HasPermOrgResult {

    private final boolean allOrgPerm;

    private final List<Long> hasPermOrgs;

    public HasPermOrgResult(boolean allOrgPerm, List<Long> hasPermOrgs) {
        this.allOrgPerm = allOrgPerm;
        this.hasPermOrgs = new ArrayList<>(hasPermOrgs);
    }

    public boolean hasAllOrgPerm() {
        return allOrgPerm;
    }

    /** The org ids (empty when all orgs are granted). */
    public List<Long> getHasPermOrgs() {
        return hasPermOrgs;
    }
}
