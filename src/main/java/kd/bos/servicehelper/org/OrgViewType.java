package kd.bos.servicehelper.org;

/**
 * Kind of an org view, as once passed to OrgViewServiceHelper.getChildOrgId; that method no longer reads it.
 */
public class OrgViewType {
}
