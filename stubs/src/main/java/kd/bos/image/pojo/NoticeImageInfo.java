/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.image.pojo;

/** An outside system's notice about one image (e.g. to discard it). */
public class NoticeImageInfo {
    private String imageNumber;
    private String billId;
    private String userId;
    private String message;

    public String getImageNumber() { return imageNumber; }
    public void setImageNumber(String imageNumber) { this.imageNumber = imageNumber; }
    public String getBillId() { return billId; }
    public void setBillId(String billId) { this.billId = billId; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
}
