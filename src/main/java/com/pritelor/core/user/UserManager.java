/*
 * Keeps the signed-in user (id, profile, roles and accounts) in memory and writes its parts to
 * three places: Sync preferences, the attendee SQLite database and a role store. init submits a
 * load of the user from stored preferences to the disk executor and then registers on the event
 * bus. The bus handlers compare profile versions and either reload the profile from the attendee
 * database or push the in-memory profile into it. The public update methods are synchronized and
 * replace mUser with a new User, carrying over the unchanged parts through UserDefaults. They then
 * persist the changed part, either at once or after an AttendeeApi sync callback.
 */
package com.pritelor.core.user;

import android.content.ContentValues;
import android.database.sqlite.SQLiteException;

import com.pritelor.core.AppComponent;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.pritelor.database.DatabaseComponent;
import com.pritelor.database.attendee.AttendeeDbVersion;
import com.pritelor.database.data.Database;
import com.pritelor.database.domain.DatabaseAccessUseCase;
import com.pritelor.push.PushAppComponent;
import com.pritelor.push.messages.tags.PushTagService;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.interfaces.Preference;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.model.userData.UserData;
import com.selbero.azimov.otto.BadgeUpdate;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.Sync;
import com.selbero.azimov.services.ThreadManager;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.MathUtil;
import com.selbero.azimov.util.Util;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import javax.inject.Provider;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

/**
 * User manager class. Manages the current user object in memory.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class UserManager implements AppComponent {
    private static final String TAG = "UserManager";

    @SuppressWarnings("WeakerAccess")
    static class Helper {
        Preference getExternalPreferences() {
            return Sync.getPreference();
        }

        Preference getEventbasePreferences(@SuppressWarnings("SameParameterValue") String eventCode) {
            return Sync.getPreference();
        }

        Preference getSocialPreferences() {
            return Sync.getPreference();
        }

        /**
         * Reads the event code from the app info component and replaces null with an empty string,
         * so callers never receive null.
         */
        String getCurrentEventCode() {
            String eventCode = Product.getInstance()
                    .getAppComponent(AppInfoProvider.class)
                    .getAppInfo()
                    .getEventCode();
            if (eventCode == null) {
                eventCode = "";
            }
            return eventCode;
        }

        Preference getProfilePreferences() {
            return Sync.getPreference();
        }

        PushTagService getPushTagService() {
            return Product.getInstance()
                    .getAppComponent(PushAppComponent.class)
                    .getTagService();
        }

        /**
         * Creates the role table in the user data database before wrapping that database in a
         * DefaultRoleStore. It is called lazily from createUserFromPrefs and saveRoles, and again
         * on attendee logout to obtain a fresh store.
         */
        RoleStore createRoleStore() {
            final UserData userData = UserData.getInstance();
            userData.createTable(new RoleTable());
            final SQLiteDatabase db = userData.getdb();
            return new DefaultRoleStore(db);
        }

        AttendeeApi getAttendeeApi() {
            return AttendeeApi.getInstance();
        }
    }

    // Preference keys for the profile's active flag and display type, read in createUserFromPrefs
    // and written in saveProfile.
    private static final String PREF_EXTERNAL_USER_PROFILE_ACTIVE = "external_user_profile_active";
    private static final String PREF_EXTERNAL_USER_PROFILE_DISPLAY_TYPE = "external_user_profile_display_type";

    // Attributes in the data extension
    private static final String PICTURE_URL = "picture_url";
    private static final String PICTURE_BIG_URL = "picture_big_url";
    private static final String EMAIL = "email";
    private static final String HAS_EMAIL = "has_email";
    private static final String FIRST_NAME = "first_name";
    private static final String LAST_NAME = "last_name";
    // Besides data extension keys, first_name, last_name, picture_url, active and
    // details_display_type are also used as columns of the attendee table in
    // saveProfileInAttendeeDb, and active is read back with Attendee.getInt.
    private static final String ACTIVE = "active";
    private static final String DETAILS_DISPLAY_TYPE = "details_display_type";

    // Attributes of has_email
    private static final String USER_HAS_EMAIL = "1";

    // The current user, or null until the load from preferences finishes and again after onLogout.
    // It is only read or assigned while holding this object's monitor, and it is replaced with a
    // new User rather than changed in place.
    private User mUser;
    // Created lazily on first use and replaced on attendee logout, so later role loads and saves
    // go to the new store.
    private RoleStore mRoleStore;

    // Holds the role-update subscriptions started in saveRoles; onLogout clears it, which disposes
    // any that are still running.
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    private final Helper mHelper;
    private final ExecutorService mDiskExecutor;
    // A Provider, so the attendee database use case is looked up each time saveProfileInAttendeeDb
    // runs rather than when the manager is built.
    private final Provider<DatabaseAccessUseCase> mAttendeeDbAccessUseCase;

    // region init

    /* package */ UserManager(
            Helper helper,
            @SuppressWarnings("SameParameterValue") ExecutorService diskExecutor,
            Provider<DatabaseAccessUseCase> attendeeDbAccessUseCase
    ) {
        mHelper = helper;
        mDiskExecutor = diskExecutor;
        mAttendeeDbAccessUseCase = attendeeDbAccessUseCase;
    }

    // Default wiring: a real Helper, the shared disk executor and a provider that fetches the
    // attendee database use case from the product's DatabaseComponent on every get().
    public UserManager() {
        this(
                new Helper(),
                ThreadManager.disk().getExecutor(),
                () -> Product.getInstance()
                        .getAppComponent(DatabaseComponent.class)
                        .attendeeDatabaseUseCase()
        );
    }

    @Override
    public void init() {
        // The load is only submitted here, so getCurrentUser can still return null after init
        // returns. Bus events can also arrive before the load ends; the handlers cope by checking
        // for a null user.
        createUserFromPrefs();
        BusProvider.register(this);
    }

    @Subscribe
    public void onAttendeeProfileUpdated(AttendeeApi.OnAttendeeProfileUpdated event) {
        AttendeeDbVersion attendeeDbVersion = null;
        try {
            Database attendeeDatabase = Product.getInstance()
                    .getAppComponent(DatabaseComponent.class)
                    .attendeeDatabaseUseCase()
                    .currentDatabase();

            if (attendeeDatabase != null) {
                final Database.Version databaseVersion = attendeeDatabase.currentVersion();
                if (databaseVersion instanceof AttendeeDbVersion) {
                    attendeeDbVersion = (AttendeeDbVersion) databaseVersion;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }

        // The local profile's last-modified value. It is null when there is no current user, no
        // profile, or no recorded modification.
        final AttendeeDbVersion finalDatabaseVersion = Optional.ofNullable(getCurrentUser())
                .map(User::getProfile)
                .map(Profile::getLastModified)
                .orElse(null);

        // Reloads from the database only when a database version exists and the local profile has
        // none or is older. For example, a local version that compares lower than the database
        // version triggers a reload. An equal or newer local version, or no database version,
        // writes the local profile into the database instead.
        if (attendeeDbVersion != null && (finalDatabaseVersion == null || finalDatabaseVersion.compareTo(attendeeDbVersion) < 0)) {
            updateProfileFromAttendeeDb();
        } else {
            // Runs when no newer attendee database version was found or the local profile is
            // already at least as new, and pushes the in-memory profile into the attendee
            // database. If no user has been loaded yet, nothing is saved.
            User user = getUser();
            if (user != null) {
                saveProfileInAttendeeDb(user.getId(), user.getProfile());
            }
        }
    }

    @Subscribe
    public void onAttendeeLogout(AttendeeApi.OnAttendeeLogout event) {
        // Create a new Role Store
        mRoleStore = mHelper.createRoleStore();
    }

    // Runs on the disk executor. It reads the current user's attendee row, builds an
    // EventbaseProfile stamped with the current attendee database version and saves it to
    // preferences. It then swaps the profile into mUser and keeps the roles and accounts. Nothing
    // happens when there is no user, when the id is -1 or when no attendee row exists.
    private void updateProfileFromAttendeeDb() {
        mDiskExecutor.submit(() -> {
            User user = getUser();
            if (user != null && -1L != user.getId()) {
                Attendee attendee = new Attendee(user.getId());
                if (attendee.exist()) {
                    String firstName = attendee.firstName();
                    String lastName = attendee.lastName();
                    String profileName = attendee.name();
                    String pictureUrl = attendee.picture_url_raw();
                    String pictureBigUrl = attendee.picture_big_url_raw();
                    // The email is taken only when the has_email extension equals "1"; in every
                    // other case it is an empty string, matching the flag that
                    // saveProfileInAttendeeDb writes.
                    String email = USER_HAS_EMAIL.equals(attendee.getDataExtensionByKey(HAS_EMAIL)) ? attendee.getDataExtensionByKey(EMAIL) : "";
                    // Active is true only when the stored integer is exactly 1; a missing value
                    // falls back to 0 and yields false.
                    boolean active = attendee.getInt(ACTIVE, 0) == 1;
                    String displayType = attendee.getDetailsDisplayType();

                    AttendeeDbVersion dbVersion = null;
                    try {
                        Database attendeeDatabase = Product.getInstance()
                                .getAppComponent(DatabaseComponent.class)
                                .attendeeDatabaseUseCase().currentDatabase();

                        if (attendeeDatabase != null) {
                            final Database.Version databaseVersion = attendeeDatabase.currentVersion();
                            if (databaseVersion instanceof AttendeeDbVersion) {
                                dbVersion = (AttendeeDbVersion) databaseVersion;
                            }
                        }
                    } catch (Exception e) {
                        Log.w(TAG, e.getMessage());
                    }

                    Profile profile = new EventbaseProfile(firstName, lastName, profileName, pictureUrl, pictureBigUrl, email, active, displayType, dbVersion);
                    saveProfile(profile);

                    // Roles and accounts are read from mUser while the lock is held, so changes
                    // made during the disk work are kept. The id, however, comes from the user
                    // captured at the start of the task.
                    synchronized (this) {
                        UserDefaults userDefaults = new UserDefaults().invoke(mUser);
                        mUser = new User(user.getId(), profile, userDefaults.roleList, userDefaults.accountSet);
                    }
                }
            }
        });
    }

    private void createUserFromPrefs() {
        // Runs on the disk executor. Roles are loaded first and the store is created if needed,
        // even when no user id is stored. The profile and accounts are then rebuilt from Sync
        // preferences and published with setUser.
        mDiskExecutor.submit(() -> {
            // load the roles
            if (mRoleStore == null) {
                mRoleStore = mHelper.createRoleStore();
            }
            // Blocks the executor thread until the store's roles have been collected into a list,
            // with an empty list as the fallback value.
            List<Role> roles = mRoleStore.getRoles().toList().toMaybe().blockingGet(new ArrayList<>());

            // now load the shared user data
            long userId = (Long) Sync.get("Sync_user_id", -1L);
            // -1 is the value returned when no user id has been stored; in that case no user is
            // created and mUser stays null.
            if (-1L == userId) {
                return;
            }

            String firstName = (String) Sync.get("external_user_first_name", "");
            String lastName = (String) Sync.get("external_user_last_name", "");
            String profileName = (String) Sync.get("external_user_profile_name", "");
            String pictureUrl = (String) Sync.get("external_user_picture_url", "");
            String pictureBigUrl = (String) Sync.get("external_user_picture_big_url", "");
            String email = (String) Sync.get("external_user_profile_email", "");
            // Defaults used when nothing was saved: active is true and the display type is "a";
            // the other string fields default to empty strings.
            Boolean active = (Boolean) Sync.get(PREF_EXTERNAL_USER_PROFILE_ACTIVE, true);
            String displayType = (String) Sync.get(
                    PREF_EXTERNAL_USER_PROFILE_DISPLAY_TYPE,
                    "a"
            );
            String lastModified = (String) Sync.get("external_user_last_modified", "");
            Profile profile = new EventbaseProfile(
                    firstName,
                    lastName,
                    profileName,
                    pictureUrl,
                    pictureBigUrl,
                    email,
                    active,
                    displayType,
                    AttendeeDbVersion.Companion.fromString(lastModified)
            );

            // The Eventbase account is always added, with its expiry defaulting to 0. The external
            // account is added only when both the provider id and the external user id have
            // values.
            Set<Account> accounts = new HashSet<>();
            String accessToken = (String) Sync.get("Sync_token", "");
            String refreshToken = (String) Sync.get("Sync_refresh_token", "");
            long accessTokenExpiresAt = (Long) Sync.get("Sync_token_expires", 0L);

            Account account = new EventbaseAccount(userId, accessToken, refreshToken, accessTokenExpiresAt);
            accounts.add(account);

            String providerId = (String) Sync.get("external_provider_id", "");
            String externalUserId = (String) Sync.get("external_user_id", "");
            if (Util.hasValue(providerId) && Util.hasValue(externalUserId)) {
                // load the external account
                accessToken = (String) Sync.get("external_token", "");
                accessTokenExpiresAt = (Long) Sync.get("external_token_expires", 0L);
                refreshToken = (String) Sync.get("external_refresh_token", "");
                account = new ExternalAccount(providerId, externalUserId, accessToken, refreshToken, accessTokenExpiresAt);
                accounts.add(account);
            }

            User user = new User(
                    userId,
                    profile,
                    roles,
                    accounts
            );
            // Goes through the synchronized setter so the user built on the disk thread becomes
            // visible to callers on other threads.
            setUser(user);
        });
    }

    private synchronized void setUser(User user) {
        mUser = user;
    }

    private synchronized User getUser() {
        return mUser;
    }

    // Returns the current user only when its id matches. For example, with user 42 loaded,
    // getUser(42) returns it and getUser(7) returns null; with no user loaded, both return null.
    public User getUser(long userId) {
        User user = getUser();
        if (user == null || user.getId() != userId) {
            return null;
        }
        return user;
    }

    public User getCurrentUser() {
        return getUser();
    }

    // endregion

    // region Get Users

    /**
     * Update the current user with user, profile and role details.
     *
     * @param userId      the id of the user.
     * @param accountName the accountName
     * @param profile     the user profile.
     * @param roles       the list of roles.
     * @param accounts    the list of accounts.
     */
    public synchronized void createUser(long userId, String accountName, Profile profile, List<Role> roles, List<Account> accounts) {
        // The accounts are copied into a HashSet, so accounts that are equal collapse into one.
        // The profile, attendee row and roles are saved only inside the AttendeeApi.sync callback,
        // while the accounts are saved straight away in the loop below.
        mUser = new User(userId, profile, roles, new HashSet<>(accounts));
        mHelper.getAttendeeApi().sync(object -> {
            saveProfile(profile);
            saveProfileInAttendeeDb(userId, profile);
            saveRoles(userId, accountName, roles);
        });

        for (Account account : accounts) {
            saveAccount(accountName, account);
        }
    }
    // endregion

    // region update user pieces

    /**
     * merges the contents of the two <id>Profiles</id> and returns the first one in any case.
     *
     * @param targetProfile the profile to merge data into.
     * @param sourceProfile the profile to copy the data from
     * @return the merged <id>Profile</id>
     */
    public Profile mergeProfile(Profile targetProfile, Profile sourceProfile) {
        // Equal profiles are returned untouched. Otherwise each non-null source field overwrites
        // the target, a null field leaves the target value as it is, and the extras map is
        // replaced whole rather than merged. Example: target first name "Ann", source first name
        // null and last name "Lee" gives "Ann Lee".
        if (!targetProfile.equals(sourceProfile)) {
            String firstName = sourceProfile.getFirstName();
            String lastName = sourceProfile.getLastName();
            String profileName = sourceProfile.getProfileName();
            String pictureUrl = sourceProfile.getPictureUrl();
            String pictureBigUrl = sourceProfile.getBigPictureUrl();
            String email = sourceProfile.getEmail();
            Map<String, String> extras = sourceProfile.getExtraProperties();
            Boolean active = sourceProfile.getActive();
            String displayType = sourceProfile.getDisplayType();

            if (firstName != null) {
                targetProfile.setFirstName(firstName);
            }
            if (lastName != null) {
                targetProfile.setLastName(lastName);
            }
            if (profileName != null) {
                targetProfile.setProfileName(profileName);
            }
            if (pictureUrl != null) {
                targetProfile.setPictureUrl(pictureUrl);
            }
            if (pictureBigUrl != null) {
                targetProfile.setBigPictureUrl(pictureBigUrl);
            }
            if (email != null) {
                targetProfile.setEmail(email);
            }
            if (extras != null) {
                targetProfile.setExtraProperties(extras);
            }
            if (active != null) {
                targetProfile.setActive(active);
            }
            if (displayType != null) {
                targetProfile.setDisplayType(displayType);
            }
        }

        return targetProfile;
    }

    public synchronized void updateProfile(long userId, Profile profile) {
        updateProfile(userId, profile, false);
    }

    // A null profile is ignored. If no user is loaded, the new user starts with no roles and an
    // empty account set. With sync true, persisting and the change event wait for the
    // AttendeeApi.sync callback; otherwise they run on the calling thread while the lock is held.
    public synchronized void updateProfile(long userId, Profile profile, boolean sync) {
        if (profile == null) {
            return;
        }

        UserDefaults userDefaults = new UserDefaults().invoke(mUser);
        mUser = new User(userId, profile, userDefaults.roleList, userDefaults.accountSet);

        if (sync) {
            mHelper.getAttendeeApi().sync(object -> completeSaveProfile(userId, profile));
        } else {
            completeSaveProfile(userId, profile);
        }
    }

    // Saves in this order: preferences, then the attendee row, then the change event. The event
    // reaches onAttendeeProfileUpdated, which compares versions again and may reload the profile
    // from the database or write it once more.
    private void completeSaveProfile(long userId, Profile profile) {
        // save to preferences
        saveProfile(profile);

        // save to attendee db
        saveProfileInAttendeeDb(userId, profile);

        // notify listeners that the profile changed
        BusProvider.post(new AttendeeApi.OnAttendeeProfileUpdated());
    }

    // Starts the role save asynchronously and then updates the in-memory roles, keeping the
    // current profile and accounts.
    public synchronized void updateRoles(long userId, String accountName, List<Role> roles) {
        saveRoles(userId, accountName, roles);
        UserDefaults userDefaults = new UserDefaults().invoke(mUser);
        mUser = new User(userId, userDefaults.profile, roles, userDefaults.accountSet);
    }

    public synchronized void addAccount(long userId, String accountName, Account account) {
        UserDefaults userDefaults = new UserDefaults().invoke(mUser);
        Set<Account> accounts = userDefaults.accountSet;
        // Removing first makes the new account replace an equal one that is already stored,
        // because HashSet.add keeps the existing element when an equal one is present.
        accounts.remove(account);
        accounts.add(account);
        mUser = new User(userId, userDefaults.profile, userDefaults.roleList, accounts);
        saveAccount(accountName, account);
    }

    // Same replace-by-removal as addAccount, but for a collection. Afterwards every account in the
    // merged set is saved, not only the new ones.
    public synchronized void addAccounts(long userId, String accountName, Collection<Account> newAccounts) {
        UserDefaults userDefaults = new UserDefaults().invoke(mUser);
        Set<Account> accounts = userDefaults.accountSet;
        accounts.removeAll(newAccounts);
        accounts.addAll(newAccounts);
        mUser = new User(userId, userDefaults.profile, userDefaults.roleList, accounts);

        for (Account a : accounts) {
            saveAccount(accountName, a);
        }
    }

    public synchronized void removeAccount(long userId, String accountName, Account account) {
        // The stored preference keys are cleared only when they belong to this account; see
        // deleteAccount.
        UserDefaults userDefaults = new UserDefaults().invoke(mUser);
        Set<Account> accounts = userDefaults.accountSet;
        accounts.remove(account);
        mUser = new User(userId, userDefaults.profile, userDefaults.roleList, accounts);
        deleteAccount(accountName, account);
    }

    // Drops the in-memory user and disposes pending role updates. Stored preferences and the role
    // store are left as they are.
    public synchronized void onLogout() {
        mUser = null;
        mDisposables.clear();
    }

    // endregion

    // region save data

    private void saveProfileInAttendeeDb(long userId, Profile profile) {
        // Returns without writing when there is no current attendee database or when its raw
        // handle is not a SQLCipher SQLiteDatabase.
        Database attendeeDatabase = mAttendeeDbAccessUseCase.get().currentDatabase();

        if (attendeeDatabase == null) {
            return;
        }

        Object rawDatabase = attendeeDatabase.raw();
        if (!(rawDatabase instanceof SQLiteDatabase)) {
            return;
        }
        SQLiteDatabase db = (SQLiteDatabase) rawDatabase;

        // All data extension writes and the attendee row change share one transaction. On
        // SQLiteException the error is logged and setTransactionSuccessful is skipped, so
        // endTransaction in the finally block rolls the writes back.
        try {
            db.beginTransaction();

            updateUserDataExtension(db, userId, FIRST_NAME, profile.getFirstName());
            updateUserDataExtension(db, userId, LAST_NAME, profile.getLastName());
            updateUserDataExtension(db, userId, PICTURE_URL, profile.getPictureUrl());
            updateUserDataExtension(db, userId, PICTURE_BIG_URL, profile.getBigPictureUrl());
            // Stores "1" or "0" depending on whether the email has a value;
            // updateProfileFromAttendeeDb reads this flag back.
            updateUserDataExtension(db, userId, HAS_EMAIL, Util.hasValue(profile.getEmail()) ? "1" : "0");
            updateUserDataExtension(db, userId, EMAIL, profile.getEmail());

            Map<String, String> extraProperties = profile.getExtraProperties();
            if (extraProperties != null) {
                for (Map.Entry<String, String> entry : extraProperties.entrySet()) {
                    // Each extra property becomes its own data extension row under its own key,
                    // next to the fixed keys above.
                    updateUserDataExtension(db, userId, entry.getKey(), entry.getValue());
                }
            }

            ContentValues contentValues = new ContentValues();
            contentValues.put(FIRST_NAME, profile.getFirstName());
            contentValues.put(LAST_NAME, profile.getLastName());
            contentValues.put(PICTURE_URL, profile.getPictureUrl());
            contentValues.put(ACTIVE, profile.getActive());
            contentValues.put(DETAILS_DISPLAY_TYPE, profile.getDisplayType());

            // Updates the attendee row whose serial equals the user id when that row exists.
            // Otherwise it inserts a new row with the serial column added.
            Attendee attendee = new Attendee(userId);
            if (attendee.exist()) {
                db.update("attendee", contentValues, "serial=?", new String[]{String.valueOf(userId)});
            } else {
                contentValues.put("serial", userId);
                db.insert("attendee", null, contentValues);
            }
            db.setTransactionSuccessful();
        } catch (SQLiteException sle) {
            Log.d(TAG, "Error updating profile in db: " + sle.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    private void saveProfile(Profile profile) {
        // Writes only the fields that are not null, so null means "keep the stored value", while
        // an empty string is stored. Pictures, email and names also go to Sync user data. Profile
        // name, active, display type and last-modified go only to preferences, and last-modified
        // is stored as its toString form.
        if (profile != null) {
            String pictureUrl = profile.getPictureUrl();
            String pictureBigUrl = profile.getBigPictureUrl();
            String email = profile.getEmail();
            String firstName = profile.getFirstName();
            String lastName = profile.getLastName();
            String profileName = profile.getProfileName();
            Boolean active = profile.getActive();
            String displayType = profile.getDisplayType();
            AttendeeDbVersion lastModified = profile.getLastModified();

            // save the pieces that are not null.
            if (pictureUrl != null) {
                Sync.put("external_user_picture_url", pictureUrl);
                Sync.setUserData(PICTURE_URL, pictureUrl);
            }
            if (pictureBigUrl != null) {
                Sync.put("external_user_picture_big_url", pictureBigUrl);
                Sync.setUserData(PICTURE_BIG_URL, pictureBigUrl);
            }
            if (email != null) {
                Sync.put("external_user_profile_email", email);
                Sync.setUserData(HAS_EMAIL, Util.hasValue(email) ? "1" : "0");
                Sync.setUserData(EMAIL, email);
            }
            if (firstName != null) {
                Sync.put("external_user_first_name", firstName);
                Sync.setUserData(FIRST_NAME, firstName);
            }
            if (lastName != null) {
                Sync.put("external_user_last_name", lastName);
                Sync.setUserData(LAST_NAME, lastName);
            }
            if (profileName != null) {
                Sync.put("external_user_profile_name", profileName);
            }
            if (active != null) {
                Sync.put(PREF_EXTERNAL_USER_PROFILE_ACTIVE, active);
            }
            if (displayType != null) {
                Sync.put(PREF_EXTERNAL_USER_PROFILE_DISPLAY_TYPE, displayType);
            }
            if (lastModified != null) {
                Sync.put("external_user_last_modified", lastModified.toString());
            }
        }
    }

    // Writes one key/value row for the attendee. CONFLICT_REPLACE makes SQLite replace the
    // existing row, instead of failing, when the insert breaks a uniqueness constraint.
    private void updateUserDataExtension(SQLiteDatabase db, long attendeeId, String key, String data) {
        ContentValues values = new ContentValues();
        values.put("serial_ref", attendeeId);
        values.put("key", key);
        values.put("value", data);
        db.insertWithOnConflict("data_extensions", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private void saveRoles(long userId, String accountName, List<Role> roles) {
        if (mRoleStore == null) {
            mRoleStore = mHelper.createRoleStore();
        }
        // A RolesUseCase is built for each call with the current store and the push tag service.
        // The update runs on the io scheduler, posts a BadgeUpdate when it completes and logs any
        // error. The subscription is kept so onLogout can dispose it.
        RolesUseCase rolesUseCase = new RolesUseCase(mRoleStore, mHelper.getPushTagService());
        mDisposables.add(
                rolesUseCase.updateRoles(userId, roles)
                        .ignoreElements()
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                () -> {
                                    // Update the badge
                                    BusProvider.post(new BadgeUpdate());
                                },
                                throwable -> Log.d("UserManager", throwable.getMessage())
                        )
        );
    }

    private void saveAccount(String accountName, Account account) {
        // Each account type writes the same keys that createUserFromPrefs reads back. Accounts of
        // any other type are not saved.
        if (account instanceof EventbaseAccount) {
            // save the user id
            Long userId = MathUtil.parseLong(account.getUserId(), -1L);
            Sync.put("Sync_user_id", userId == null ? -1L : userId);

            Sync.put("Sync_token", account.getAccessToken());
            Sync.put("Sync_token_expires", account.getAccessTokenExpireTime());
            Sync.put("Sync_refresh_token", account.getRefreshToken());
        } else if (account instanceof ExternalAccount) {
            Sync.put("external_provider_id", account.getProviderId());
            Sync.put("external_token", account.getAccessToken());
            Sync.put("external_token_expires", account.getAccessTokenExpireTime());
            Sync.put("external_refresh_token", account.getRefreshToken());
            Sync.put("external_user_id", account.getUserId());
        }
    }

    private void deleteAccount(String accountName, Account account) {
        if (account instanceof EventbaseAccount) {
            // Compares the stored numeric id, turned into a string, with the account's user id
            // string, so a stored 42 matches "42". Nothing is removed when they differ.
            if (String.valueOf(((Long) Sync.get("Sync_user_id", -1L)).longValue()).equals(account.getUserId())) {
                Sync.remove("Sync_user_id");
                Sync.remove("Sync_token");
                Sync.remove("Sync_token_expires");
                Sync.remove("Sync_refresh_token");
            }
        } else if (account instanceof ExternalAccount) {
            String userId = (String) Sync.get("external_user_id", "");
            // The external keys are removed only when the stored external user id matches this
            // account's user id.
            if (account.getUserId().equals(userId)) {
                Sync.remove("external_provider_id");
                Sync.remove("external_token");
                Sync.remove("external_token_expires");
                Sync.remove("external_refresh_token");
                Sync.remove("external_user_id");
            }
        }
    }

    // endregion

    private static class UserDefaults {
        private Profile profile = null;
        private List<Role> roleList = new ArrayList<>();
        private Set<Account> accountSet = new HashSet<>();

        UserDefaults invoke(User user) {
            if (user != null) {
                profile = user.getProfile();
                roleList = user.getRoles();
                accountSet = user.getAccounts();
            }
            return this;
        }
    }
}
