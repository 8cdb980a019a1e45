/*
 * Read-only agent record: the private fields have getters but no setters, so they are filled by
 * reflection, such as Gson when AppDataCache reads the JSON back; extending DataBaseItem marks it
 * as a bean that AppDataCache keeps.
 */
package com.dallelix.insurance.modules.usercenter.jsonbean;

import com.dallelix.insurance.modulebase.DataBaseItem;

/**
 * One agent entry of JybUser; either person code may be empty before the agent joins.
 */
public class AgentInfo extends DataBaseItem {
    private String personCode;
    private String tempPersonCode;
    private String organName;
    private String rankName;
    private String channelCode;
    private String subChannelCode;

    public String getPersonCode() {
        return personCode;
    }

    public String getTempPersonCode() {
        return tempPersonCode;
    }

    public String getOrganName() {
        return organName;
    }

    public String getRankName() {
        return rankName;
    }

    /**
     * channelCode and subChannelCode match the fields of the same names in InvitationShareParam.
     */
    public String getChannelCode() {
        return channelCode;
    }

    public String getSubChannelCode() {
        return subChannelCode;
    }
}
