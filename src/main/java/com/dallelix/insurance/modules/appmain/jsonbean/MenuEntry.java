/*
 * Describes one home-menu button: its id, name, order, icon and a target action whose type decides
 * how it opens. fromHomeModel builds a web-type entry from a HomeMould. The three is-methods
 * compare targetType with the type constants without regard to case.
 */
package com.dallelix.insurance.modules.appmain.jsonbean;

import com.dallelix.insurance.appbase.ResourceUrlComposer;
import com.dallelix.insurance.modulebase.DataBaseItem;
import com.dallelix.insurance.modules.usercenter.jsonbean.HomeMould;

public class MenuEntry extends DataBaseItem {
    public static final String TYPE_NATIVE = "native";//"target_type": "native"
    public static final String TYPE_WEBVIEW = "web";//"target_type": "web"
    public static final String TYPE_REDIRECT = "redirect";//"target_type": "redirect"





    /**
     * 菜单id
     */
    public String menuBtnId;
    /**
     * 菜单名称
     */
    public String menuBtnName;
    public int order;
    /**
     * 图标url
     */
    public String iconUrl;
    /**
     * 目标页面的跳转类型  native  web redirect
     */
    public String targetType;
    /**
     * 目标页面对象
     */
    public MenuAction target;

    /**
     * Defaults to native; fromHomeModel sets it to the web constant.
     */
    public String iconType = "native";

    public boolean isAdd = false;

    public MenuEntry() {
    }

    public MenuEntry(String menuBtnId, String menuBtnName, String iconUrl, String targetType, MenuAction target, String iconType) {
        this.menuBtnId = menuBtnId;
        this.menuBtnName = menuBtnName;
        this.iconUrl = iconUrl;
        this.targetType = targetType;
        this.target = target;
        this.iconType = iconType;
    }

    /**
     * Sets both targetType and iconType to web and turns the resource URL into an action with
     * empty params, so getParams on that target gives an empty object.
     */
    public static MenuEntry fromHomeModel(HomeMould homeModel) {
        MenuEntry menu = new MenuEntry();
        menu.menuBtnName = homeModel.getMenuName();
        menu.targetType = MenuEntry.TYPE_WEBVIEW;
        menu.iconType = MenuEntry.TYPE_WEBVIEW;
        menu.menuBtnId = homeModel.getResourceId();
        menu.iconUrl = homeModel.getIcon();
        menu.target = new MenuAction(homeModel.getResourceUrl(), "");

        return menu;
    }

    /**
     * Calling equalsIgnoreCase on the constant gives false for a null targetType instead of
     * throwing, so an entry with no type matches none of the three checks.
     */
    public boolean isNative() {
        return TYPE_NATIVE.equalsIgnoreCase(targetType);
    }

    public boolean isWebview() {
        return TYPE_WEBVIEW.equalsIgnoreCase(targetType);
    }

    public boolean isRedirect() {
        return TYPE_REDIRECT.equalsIgnoreCase(targetType);
    }

    /**
     * The stored value goes through ResourceUrlComposer.composeImageUrl, so the result can differ
     * from the raw iconUrl field.
     */
    public String getIconUrl() {
        return ResourceUrlComposer.composeImageUrl(iconUrl);
    }
}
