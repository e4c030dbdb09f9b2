/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.org.model;

/** The separators that join the numbers of an org's ancestors (long number) and their names (full name). */
public class OrgSeparation {
    private final String longNumberSep;
    private final String fullNameSep;

    public OrgSeparation(String longNumberSep, String fullNameSep) {
        this.longNumberSep = longNumberSep;
        this.fullNameSep = fullNameSep;
    }

    public String getLongNumberSep() { return longNumberSep; }
    public String getFullNameSep() { return fullNameSep; }
}
