/*
 * Groups menu buttons under one module, with a description and a type.
 */
package com.dallelix.insurance.modules.appmain.jsonbean;

import com.dallelix.insurance.modulebase.DataBaseItem;

import java.util.List;

public class ModuleEntry extends DataBaseItem {
    public String menuDesc;
    public String menuType;
    public List<MenuEntry> menuBtnList;
}
