package app.revenue;

import model.UserProfile;
import user.UserManager;

public class UserInfo {
    public static String getUserId() {
        UserProfile profile = UserManager.getInstance().getCurrentUser();
        // Returns null when there is no current user, and callers build preference keys from the
        // result.
        if(profile == null) {
            return null;
        }
        return profile.getUserId();
    }
}
