/*
 * Gives access to the session stored on the device: the user, company and setting each come from
 * their own storage on every call. Nothing is cached here. loginUser is the step after a login,
 * and it starts the dashboard request.
 */
package com.pelvitor.adgselfservice.repositories;

import com.pelvitor.adgselfservice.api.DashboardApi;
import com.pelvitor.adgselfservice.models.Company;
import com.pelvitor.adgselfservice.models.Setting;
import com.pelvitor.adgselfservice.models.User;

/**
 * The session: the stored user with the company and setting the dashboard brings.
 */
public class UserRepository {

    /**
     * Read from storage on each call. It is null once the session is deleted, as the session test
     * checks.
     */
    public static User getUser() {
        return User.read();
    }

    public static Company getCompany() {
        return Company.read();
    }

    public static Setting getSetting() {
        return Setting.read();
    }

    /**
     * Runs after a login stored the user: loads the dashboard (company, setting, customer, deals
     * ...) and then runs then. A null user does nothing.
     */
    public static void loginUser(User user, Runnable then) {
        if (user == null) {
            return;
        }
        // The user argument is only tested for null here. The DASHBOARD tag lets CancelQueue drop
        // this request.
        DashboardApi.Get(then, null, "DASHBOARD");
    }
}
