/*
 * Keeps the app's current account as a row of the "user" table through ActiveAndroid. Each static
 * helper loads that row with getUser, changes some columns and saves it back. getUser never
 * returns null: on an empty table it inserts and returns an anonymous row, so even a read here can
 * write to the database. The nested UserDeserializer builds a separate, unsaved User from a server
 * JSON object.
 */
package hk.com.drasalin.database;

import androidx.annotation.IntDef;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import hk.com.drasalin.utils.DateUtil;
import hk.com.drasalin.utils.Util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Type;
import java.util.Date;

@Table(name = "user")
public class User extends Model {
    /**
     * isAnonymousUser treats a userId equal to ANONYMOUS_USER_ID (-1) as not signed in.
     * newAmonymousUser and resetToAnonymousUser both write this pair.
     */
    public static final String ANONYMOUS_USER_NAME = "anonymous";
    public static final int ANONYMOUS_USER_ID = -1;

    public static final int ROLE_NORMAL = 0;
    public static final int ROLE_PARENT = 1;

    public static final int DOMAIN_NORMAL = 0;
    public static final int DOMAIN_ARCHON_SCHOOL = 1;
    public static final int DOMAIN_SCHOOL2 = 2;
    public static final int DOMAIN_PUMENTONG = 5;

    public static final int CATEGORY_PRIMARY_SCHOOL = 1;
    public static final int CATEGORY_SECONDARY_SCHOOL = 2;

    /**
     * Lint uses this IntDef to flag ints outside the four domain constants. With SOURCE retention
     * nothing is checked at run time, so the deserializer stores any int it reads.
     */
    @IntDef({DOMAIN_NORMAL, DOMAIN_ARCHON_SCHOOL, DOMAIN_SCHOOL2, DOMAIN_PUMENTONG})
    @Retention(RetentionPolicy.SOURCE)
    public @interface domain {

    }

    @Column(name = "user_id")
    public int userId;

    @Column(name = "username")
    public String username;

    @Column(name = "email")
    public String email;

    /**
     * Holds whatever string assignEmailAndPass receives. resetToAnonymousUser sets it to null, but
     * clearNameAndPass sets it to an empty string.
     */
    @Column(name = "password_hash")
    public String password;

    @Column(name = "domain")
    public @domain int domain;

    /**
     * Boxed so that it can be null; only the deserializer fills it.
     */
    @Column(name = "category")
    public Integer category;

    @Column(name = "event_start_date")
    public Date eventStartDate;

    @Column(name = "event_end_date")
    public Date eventEndDate;

    @Column(name = "role")
    public int role;

    @Column(name = "created_at")
    public Date createdAt;

    @Column(name = "updated_at")
    public Date updatedAt;

    /**
     * Goes through getUser, so on an empty table this check also inserts the anonymous row and
     * returns true.
     */
    public static boolean isAnonymousUser() {
        return User.getUser().userId == ANONYMOUS_USER_ID;
    }

    public static User getUser() {
        // executeSingle returns the first row or null. No ordering is applied, so the helpers rely
        // on the table holding one row.
        User user = new Select().from(User.class).executeSingle();

        if (user == null) {
            user = newAmonymousUser();
        }

        return user;
    }

    /**
     * Rewrites the existing row in place, keeping its database id, createdAt and updatedAt, rather
     * than deleting and inserting.
     */
    public static void resetToAnonymousUser() {
        User user = User.getUser();

        user.userId = ANONYMOUS_USER_ID;
        user.username = ANONYMOUS_USER_NAME;
        user.email = null;
        user.password = null;
        user.domain = DOMAIN_NORMAL;
        user.role = ROLE_NORMAL;
        user.category = null;
        user.eventStartDate = null;
        user.eventEndDate = null;

        user.save();
    }

    public static void deleteAllUser() {
        new Delete().from(User.class).execute();
    }

    public static void assignEmailAndPass(String email, String password) {
        User user = User.getUser();

        user.email = email;
        user.password = password;

        user.save();
    }

    /**
     * Changes only username and password. userId, email and domain keep their values, so
     * isAnonymousUser can still return false afterwards.
     */
    public static void clearNameAndPass() {
        User user = User.getUser();

        user.username = "anonymous";
        user.password = "";

        user.save();
    }

    public static void assignDomain(int domain) {
        User user = User.getUser();

        user.domain = domain;

        user.save();
    }

    public boolean isParent() {
        return this.role == ROLE_PARENT;
    }

    /**
     * role stays at its default 0, which equals ROLE_NORMAL, and category and the event dates stay
     * null. The row is saved at once, so calling this while a row exists adds a second one.
     */
    public static User newAmonymousUser() {
        User user = new User();

        user.userId = ANONYMOUS_USER_ID;
        user.username = ANONYMOUS_USER_NAME;

        user.email = null;
        user.password = null;

        user.domain = DOMAIN_NORMAL;

        user.save();

        return user;
    }

    /**
     * Reads only the keys below and never a password. The name key is "user_name", while the
     * column is "username".
     */
    public static class UserDeserializer implements JsonDeserializer<User> {
        public static final String USER_ID = "user_id";
        public static final String USER_NAME = "user_name";
        public static final String EMAIL = "email";
        public static final String DOMAIN = "domain";
        public static final String EVENT_START_DATE = "event_start_date";
        public static final String EVENT_END_DATE = "event_end_date";
        public static final String CATEGORY = "category";
        public static final String ROLE = "role";


        @Override
        public User deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            JsonObject jsonObject = json.getAsJsonObject();
            User user = new User();

            // A field is copied only when Util.validateField accepts its element; otherwise the
            // Java default stays. For example, a missing user_id leaves userId at 0, not
            // ANONYMOUS_USER_ID.
            if (Util.validateField(jsonObject.get(USER_ID))) {
                user.userId = jsonObject.get(USER_ID).getAsInt();
            }

            if (Util.validateField(jsonObject.get(USER_NAME))) {
                user.username = jsonObject.get(USER_NAME).getAsString();
            }

            if (Util.validateField(jsonObject.get(EMAIL))) {
                user.email = jsonObject.get(EMAIL).getAsString();
            }

            if (Util.validateField(jsonObject.get(DOMAIN))) {
                user.domain = jsonObject.get(DOMAIN).getAsInt();
            }

            if (Util.validateField(jsonObject.get(EVENT_START_DATE))) {
                user.eventStartDate = DateUtil.toStandardDate(jsonObject.get(EVENT_START_DATE).getAsString());
            }

            if (Util.validateField(jsonObject.get(EVENT_END_DATE))) {
                user.eventEndDate = DateUtil.toStandardDate(jsonObject.get(EVENT_END_DATE).getAsString());
            }

            if (Util.validateField(jsonObject.get(CATEGORY))) {
                user.category = jsonObject.get(CATEGORY).getAsInt();
            }

            if (Util.validateField(jsonObject.get(ROLE))) {
                user.role = jsonObject.get(ROLE).getAsInt();
            }

            return user;
        }
    }
}
