package kd.bos.servicehelper.org.model;

import kd.bos.dataentity.resource.ResManager;

/**
 * Text of an enum constant in the current language: the default text with its resource key and project.
 */
public class MultiLangEnumBridge {
    private final String description;
    private final String resourceID;
    private final String systemType;

    public MultiLangEnumBridge(String description, String resourceID, String systemType) {
        this.description = description;
        this.resourceID = resourceID;
        this.systemType = systemType;
    }

    /**
     * The text is looked up on each call, so it follows the language current at call time.
     */
    public String loadKDString() {
        return ResManager.loadKDString(description, resourceID, systemType);
    }
}
