/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.image.pojo;

import java.util.ArrayList;
import java.util.List;

/** The scanned image of one bill: its number, its state and the files scanned for it. */
public class ImageInfo {
    private String billId;
    private String billNo;
    private String billType;
    private Long orgId;
    private String creator;
    private String imageNumber;
    private String state;
    private String message;
    private List<String> images = new ArrayList<>();

    public String getBillId() { return billId; }
    public void setBillId(String billId) { this.billId = billId; }
    public String getBillNo() { return billNo; }
    public void setBillNo(String billNo) { this.billNo = billNo; }
    public String getBillType() { return billType; }
    public void setBillType(String billType) { this.billType = billType; }
    public Long getOrgId() { return orgId; }
    public void setOrgId(Long orgId) { this.orgId = orgId; }
    public String getCreator() { return creator; }
    public void setCreator(String creator) { this.creator = creator; }
    public String getImageNumber() { return imageNumber; }
    public void setImageNumber(String imageNumber) { this.imageNumber = imageNumber; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public List<String> getImages() { return images; }
    public void setImages(List<String> images) { this.images = images; }
}
