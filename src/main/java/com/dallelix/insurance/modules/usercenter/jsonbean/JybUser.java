/*
 * Holds the agent account of the logged-in user as parsed from a reply: a list of agent records, a
 * user that carries the name and a member that carries the member id. Fields have only getters and
 * stay null when the reply leaves them out.
 */
package com.dallelix.insurance.modules.usercenter.jsonbean;

import com.dallelix.insurance.modulebase.DataBaseItem;

import java.util.List;

/**
 * The agent account of the logged-in user, kept in UserProfile.
 */
public class JybUser extends DataBaseItem {
    private List<AgentInfo> agentInfo;
    private User user;
    private Member member;

    public List<AgentInfo> getAgentInfo() {
        return agentInfo;
    }

    public User getUser() {
        return user;
    }

    public Member getMember() {
        return member;
    }

    public static class User extends DataBaseItem {
        private String name;

        public String getName() {
            return name;
        }
    }

    public static class Member extends DataBaseItem {
        private String memberId;

        public String getMemberId() {
            return memberId;
        }
    }
}
