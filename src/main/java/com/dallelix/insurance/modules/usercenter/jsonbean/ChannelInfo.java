/*
 * Holds a channel code and name; toString yields the name alone, or null when it is unset.
 */
package com.dallelix.insurance.modules.usercenter.jsonbean;

import com.dallelix.insurance.modulebase.DataBaseItem;

public class ChannelInfo  extends DataBaseItem {
    public String channelCode;
    public String channelName;

    @Override
    public String toString() {
        return channelName;
    }
}
