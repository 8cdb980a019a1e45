/*
 * A notice with an id and content; both getters turn null into an empty string.
 */
package com.dallelix.insurance.modules.appmain.jsonbean;

import com.dallelix.insurance.modulebase.DataBaseItem;

public class Notify extends DataBaseItem {
    public String id;
    public String content;

    public String getId() {
        return id == null ? "" : id;
    }

    public String getContent() {
        return content == null ? "" : content;
    }
}
