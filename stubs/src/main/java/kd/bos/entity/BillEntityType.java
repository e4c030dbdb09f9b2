/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.entity;

/** The type of a bill (kind=bill in entities.txt); option billno= names its bill-number field. */
public class BillEntityType extends MainEntityType {
    public BillEntityType(String name) {
        super(name);
    }

    public String getBillNo() {
        return getOptions().get("billno");
    }
}
