/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.metadata.devportal;

/** The runtime form of an app (entity appruntimemeta): its number and its metadata text, merged with its extensions. */
public class AppRuntimeMeta {
    private String id;
    private String number;
    private String data;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public String getData() { return data; }
    public void setData(String data) { this.data = data; }
}
