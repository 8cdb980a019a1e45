package com.dallelix.insurance.modules.usercenter.jsonbean;

/**
 * A home page entry (banner or menu): a name, an icon URL and the page it opens.
 */
public class HomeMould {
    private String menuName;
    private String resourceId;
    private String icon;
    private String resourceUrl;

    public String getMenuName() {
        return menuName;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getIcon() {
        return icon;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }
}
