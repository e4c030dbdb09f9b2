/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.metadata.devportal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.annotation.JSONField;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.devportal.AppFunctionPacketElement;
import kd.bos.entity.devportal.AppMenuElement;

/** An app's metadata: its own settings, its menus and its function packets. */
public class AppMetadata extends kd.bos.metadata.AbstractMetadata {
    private String id;
    private String isv;
    private String parentId;
    private String masterId;
    private String devType;
    private String inheritPath;
    private LocaleString name;
    private String bizCloudID;
    private String number;
    private Long industryId;
    private AppElement appElement = new AppElement();
    private List<AppMenuElement> appMenus = new ArrayList<>();
    private List<AppFunctionPacketElement> appFunctionPackets = new ArrayList<>();

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getIsv() { return isv; }
    public void setIsv(String isv) { this.isv = isv; }
    public String getParentId() { return parentId; }
    public void setParentId(String parentId) { this.parentId = parentId; }
    public String getMasterId() { return masterId; }
    public void setMasterId(String masterId) { this.masterId = masterId; }
    public String getDevType() { return devType; }
    public void setDevType(String devType) { this.devType = devType; }
    public String getInheritPath() { return inheritPath; }
    public void setInheritPath(String inheritPath) { this.inheritPath = inheritPath; }
    public LocaleString getName() { return name; }
    public void setName(LocaleString name) { this.name = name; }
    public String getBizCloudID() { return bizCloudID; }
    public void setBizCloudID(String bizCloudID) { this.bizCloudID = bizCloudID; }
    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public Long getIndustryId() { return industryId; }
    public void setIndustryId(Long industryId) { this.industryId = industryId; }
    public AppElement getAppElement() { return appElement; }
    public void setAppElement(AppElement appElement) { this.appElement = appElement; }
    public List<AppMenuElement> getAppMenus() { return appMenus; }
    public void setAppMenus(List<AppMenuElement> appMenus) { this.appMenus = appMenus; }
    public List<AppFunctionPacketElement> getAppFunctionPackets() { return appFunctionPackets; }
    public void setAppFunctionPackets(List<AppFunctionPacketElement> packets) { this.appFunctionPackets = packets; }

    /** The menus by id. */
    @JSONField(serialize = false)
    public Map<String, AppMenuElement> getMapMenus() {
        Map<String, AppMenuElement> map = new LinkedHashMap<>();
        for (AppMenuElement menu : appMenus) {
            map.put(menu.getId(), menu);
        }
        return map;
    }
}
