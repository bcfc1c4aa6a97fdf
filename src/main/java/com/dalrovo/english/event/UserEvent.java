/*
 * Per-user event holder for logins; each LoginAction captures the login time and the device's
 * model, brand, manufacturer and Android version, and loginTrace is the list for them, starting
 * empty.
 */
package com.dalrovo.english.event;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserEvent extends Event {

    public static class LoginAction{
        private final Date date;
        private final String model;
        private final String brand;
        private final String manufacture;
        private final String androidVersion;

        public LoginAction(Date date, String model, String brand, String manufacture, String androidVersion) {
            this.date = date;
            this.model = model;
            this.brand = brand;
            this.manufacture = manufacture;
            this.androidVersion = androidVersion;
        }
    }

    private List<LoginAction> loginTrace = new ArrayList<>();

    public UserEvent(String userId) {
        super(userId);
    }

}
