/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.image.pojo;

/** Who asks to view which image; the answer's view URL is filled in. */
public class ViewImageVo {
    private String imageNumber;
    private String userId;
    private String userName;
    private String url;

    public String getImageNumber() { return imageNumber; }
    public void setImageNumber(String imageNumber) { this.imageNumber = imageNumber; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
