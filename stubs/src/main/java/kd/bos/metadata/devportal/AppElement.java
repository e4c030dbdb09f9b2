/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.metadata.devportal;

import kd.bos.dataentity.entity.LocaleString;

/** The app's own settings inside its metadata. */
public class AppElement {
    private short seq;
    private String number;
    private String simpleNumber;
    private String visible;
    private String version;
    private String deployStatus;
    private LocaleString description;
    private String backImage;
    private String image;
    private String helpURL;
    private String mainFormType;
    private String mainFormID;
    private String mainFormNumber;
    private String mainFormName;
    private String homeURL;
    private String dependency;
    private String dependencyID;
    private String dbRoute;
    private String openType;
    private String allUserApp;
    private String label;
    private String userType;
    private String refAppId;
    private String orgFunc;

    public short getSeq() { return seq; }
    public void setSeq(short seq) { this.seq = seq; }
    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public String getSimpleNumber() { return simpleNumber; }
    public void setSimpleNumber(String simpleNumber) { this.simpleNumber = simpleNumber; }
    public String getVisible() { return visible; }
    public void setVisible(String visible) { this.visible = visible; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public String getDeployStatus() { return deployStatus; }
    public void setDeployStatus(String deployStatus) { this.deployStatus = deployStatus; }
    public LocaleString getDescription() { return description; }
    public void setDescription(LocaleString description) { this.description = description; }
    public String getBackImage() { return backImage; }
    public void setBackImage(String backImage) { this.backImage = backImage; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public String getHelpURL() { return helpURL; }
    public void setHelpURL(String helpURL) { this.helpURL = helpURL; }
    public String getMainFormType() { return mainFormType; }
    public void setMainFormType(String mainFormType) { this.mainFormType = mainFormType; }
    public String getMainFormID() { return mainFormID; }
    public void setMainFormID(String mainFormID) { this.mainFormID = mainFormID; }
    public String getMainFormNumber() { return mainFormNumber; }
    public void setMainFormNumber(String mainFormNumber) { this.mainFormNumber = mainFormNumber; }
    public String getMainFormName() { return mainFormName; }
    public void setMainFormName(String mainFormName) { this.mainFormName = mainFormName; }
    public String getHomeURL() { return homeURL; }
    public void setHomeURL(String homeURL) { this.homeURL = homeURL; }
    public String getDependency() { return dependency; }
    public void setDependency(String dependency) { this.dependency = dependency; }
    public String getDependencyID() { return dependencyID; }
    public void setDependencyID(String dependencyID) { this.dependencyID = dependencyID; }
    public String getDbRoute() { return dbRoute; }
    public void setDbRoute(String dbRoute) { this.dbRoute = dbRoute; }
    public String getOpenType() { return openType; }
    public void setOpenType(String openType) { this.openType = openType; }
    public String getAllUserApp() { return allUserApp; }
    public void setAllUserApp(String allUserApp) { this.allUserApp = allUserApp; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public String getUserType() { return userType; }
    public void setUserType(String userType) { this.userType = userType; }
    public String getRefAppId() { return refAppId; }
    public void setRefAppId(String refAppId) { this.refAppId = refAppId; }
    public String getOrgFunc() { return orgFunc; }
    public void setOrgFunc(String orgFunc) { this.orgFunc = orgFunc; }
}
