package com.dallelix.insurance.modules.usercenter.jsonbean;

import java.util.List;

/**
 * Reply of login and of the home config: the session, the user and the home page entries.
 */
public class LoginResponseBean {
    private AuthInfo authInfo;
    private JybUser jybUser;

    public AuthInfo getAuthInfo() {
        return authInfo;
    }

    public JybUser getJybUser() {
        return jybUser;
    }

    public static class AuthInfo {
        private String token;
        private UserInfo user;
        private HomeMouldList homeMould;

        public String getToken() {
            return token;
        }

        public UserInfo getUser() {
            return user;
        }

        public HomeMouldList getHomeMould() {
            return homeMould;
        }
    }

    /**
     * MP40 is the banner, MP20 the top menu and MP30 the main menu.
     */
    public static class HomeMouldList {
        private List<HomeMould> MP20;
        private List<HomeMould> MP30;
        private List<HomeMould> MP40;

        public List<HomeMould> getMP20() {
            return MP20;
        }

        public List<HomeMould> getMP30() {
            return MP30;
        }

        public List<HomeMould> getMP40() {
            return MP40;
        }
    }
}
