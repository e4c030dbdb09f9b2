/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.inte.api.address;

/** Whether an address (or an address API configuration) was taken, with its id or the reason. */
public class AddressCommitResult {
    private boolean success;
    private Long id;
    private String message;

    public AddressCommitResult(boolean success, Long id, String message) {
        this.success = success;
        this.id = id;
        this.message = message;
    }

    public boolean isSuccess() { return success; }
    public Long getId() { return id; }
    public String getMessage() { return message; }
}
