/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.permission.model.perm.req.form;

import java.util.List;

public class GetAppIdByFormNumReq {
    private List<String> formNums = new java.util.ArrayList<>();

    public List<String> getFormNums() {
        return formNums;
    }

    public void setFormNums(List<String> formNums) {
        this.formNums = formNums;
    }
}
