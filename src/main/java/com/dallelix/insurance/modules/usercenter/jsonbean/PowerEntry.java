/*
 * One node of a tree of power entries: code, name, type, level and URL, with nested entries in
 * child.
 */
package com.dallelix.insurance.modules.usercenter.jsonbean;

import com.dallelix.insurance.modulebase.DataBaseItem;

import java.util.List;

public class PowerEntry extends DataBaseItem {
    public String powerCode;
    public String powerName;
    public String powerType;

    public String powerLevel;
    public List<PowerEntry> child;
    public String powerUrl;
}
