/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.entity.devportal;

import kd.bos.dataentity.entity.LocaleString;

/** A menu of an app. */
public class AppMenuElement {
    private String id;
    private short seq;
    private LocaleString name;
    private String number;
    private LocaleString description;
    private String visible;
    private String simpleNumber;
    private String icon;
    private String iconAct;
    private String iconShortcut;
    private String formId;
    private String formName;
    private String parameter;
    private String parameterType;
    private String openType;
    private String permission;
    private String parentId;
    private String vectorImage;
    private String devType;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public short getSeq() { return seq; }
    public void setSeq(short seq) { this.seq = seq; }
    public LocaleString getName() { return name; }
    public void setName(LocaleString name) { this.name = name; }
    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public LocaleString getDescription() { return description; }
    public void setDescription(LocaleString description) { this.description = description; }
    public String getVisible() { return visible; }
    public void setVisible(String visible) { this.visible = visible; }
    public String getSimpleNumber() { return simpleNumber; }
    public void setSimpleNumber(String simpleNumber) { this.simpleNumber = simpleNumber; }
    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
    public String getIconAct() { return iconAct; }
    public void setIconAct(String iconAct) { this.iconAct = iconAct; }
    public String getIconShortcut() { return iconShortcut; }
    public void setIconShortcut(String iconShortcut) { this.iconShortcut = iconShortcut; }
    public String getFormId() { return formId; }
    public void setFormId(String formId) { this.formId = formId; }
    public String getFormName() { return formName; }
    public void setFormName(String formName) { this.formName = formName; }
    public String getParameter() { return parameter; }
    public void setParameter(String parameter) { this.parameter = parameter; }
    public String getParameterType() { return parameterType; }
    public void setParameterType(String parameterType) { this.parameterType = parameterType; }
    public String getOpenType() { return openType; }
    public void setOpenType(String openType) { this.openType = openType; }
    public String getPermission() { return permission; }
    public void setPermission(String permission) { this.permission = permission; }
    public String getParentId() { return parentId; }
    public void setParentId(String parentId) { this.parentId = parentId; }
    public String getVectorImage() { return vectorImage; }
    public void setVectorImage(String vectorImage) { this.vectorImage = vectorImage; }
    public String getDevType() { return devType; }
    public void setDevType(String devType) { this.devType = devType; }
}
