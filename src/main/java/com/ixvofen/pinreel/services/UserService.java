/*
 * Keeps the signed-in user's account state on the device and syncs it with the server. Account
 * calls post form fields through BaseService. Replies that carry an API token store it, and
 * replies that carry a "user" object are written to a prefs-backed user cache stamped with a save
 * time. The static readers (login, premium, elite, credits, token expiry) work only from those
 * stored prefs, so they reflect the most recent server reply or local change. Credits come from
 * two places: a server-side count held in the user cache and a local watermark count kept by
 * PrefDao.
 */
package com.ixvofen.pinreel.services;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.ixvofen.pinreel.Analytics;
import com.ixvofen.pinreel.Config;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.User;
import com.ixvofen.pinreel.helpers.Decoder;
import com.ixvofen.pinreel.listeners.OnEventListener;
import com.ixvofen.pinreel.pref.Pref;
import com.ixvofen.pinreel.pref.PrefCache;
import com.ixvofen.pinreel.pref.PrefDao;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance holds its own BaseService, Analytics and PrefDao built from the Context passed in.
 * The static helpers need only a Context, so other code can check login or premium state without
 * creating a service.
 */
public class UserService {
    Context context;
    BaseService baseService;
    PrefDao prefDao;
    Analytics analytics;

    public UserService(Context context) {
        this.baseService = new BaseService(context);
        this.context = context;
        this.analytics = new Analytics(context);
        this.prefDao = new PrefDao(context);
    }

    /**
     * Answers from the cache when the last save is at most seven days old and asks the server
     * otherwise. For example, a save 3 days ago gives 259,200,000 ms elapsed, which is within
     * 604,800,000 ms, so the listener gets the cached user at once and no request is sent.
     */
    public void getCachedUser(final UserListener listener) {
        Long time = Pref.getLong(context, PrefDao.PREF_USER_CACHE + "cacheSaveTime", null);
        // A missing save time (never saved, or cleared by logout) counts as expired, so the method
        // falls through to getUser.
        boolean available = time != null ? (System.currentTimeMillis() - time) <= MAX_CACHE_TIME : false;
        if (available) {
            //User cache not expired
            User user = loadUserCache(context);
            listener.onDone(user);
        } else {
            //Cache expired, retrieve data from server
            getUser(listener);
        }
    }

    /**
     * Fetches "/user" with a 5000 value passed to GET, builds a User from the reply's "user"
     * object, refreshes the FCM token and rewrites the cache, which also resets the seven-day
     * clock. The listener is optional, and a malformed reply reports an empty error string.
     */
    public void getUser(final UserListener userListener) {
        baseService.GET("/user", null, 5000, false, new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    User user = new User();
                    user.fromJSON(response.getJSONObject("user"));

                    setFCM(user);

                    saveUserCache(context, user);

                    if (userListener != null) {
                        userListener.onDone(user);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (userListener != null) {
                        userListener.onError("");
                    }
                }
            }

            @Override
            public boolean onError(String error, int statusCode, boolean urlNotFound) {
                if (userListener != null) {
                    userListener.onError(error);
                }
                // This callback returns false, while every other onError in this class returns
                // true; the value is handed back to BaseService.
                return false;
            }
        });
    }

    /**
     * Logs an email sign-up to analytics before the request is sent, so the event is recorded even
     * if registration fails. On success it stores the returned token and expiry but does not fetch
     * or cache the user profile.
     */
    public void registerAccount(User user, String coupon, final OnEventListener onEventListener) {
        analytics.logSignUp("email");
        Map<String, String> params = new HashMap<>();
        // The coupon is sent only when it is non-null; newsletter consent is sent as 1 or 0.
        if (coupon != null)
            params.put("coupon", "" + coupon);
        params.put("email", "" + user.email);
        params.put("password", "" + user.password);
        params.put("newsletter", "" + (user.acceptedNewsletter ? 1 : 0));
        params.put("app_version", "138");
        params.put("platform", "" + "android");

        baseService.POST("/register", params, new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // A null response ends the callback without calling the listener.
                if (response == null)
                    return;
                try {
                    String token = Decoder.getString(response, "token");
                    Date token_expire_date = Decoder.getDate(response, "expires_at");

                    saveApiToken(context, token);
                    saveApiTokenExpire(context, token_expire_date);
                    onEventListener.onSuccess(null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onEventListener.onFailure(context.getString(R.string.error_reach_server));
                }
            }

            @Override
            public boolean onError(String error, int statusCode, boolean urlNotFound) {
                onEventListener.onFailure(error);
                return true;
            }
        });
    }

    /**
     * Sends the profile fields and the Bitmap as the "avatar" part of a multipart POST. Name and
     * age are omitted when null, so the request leaves them out rather than sending empty values.
     * The reply's user object replaces the cache before onSuccess is called.
     */
    public void editUser(User user, Bitmap image, final OnEventListener onEventListener) {
        Map<String, String> params = new HashMap<>();

        if (user.name != null)
            params.put("name", "" + user.name);
        if (user.age != null)
            params.put("age", "" + user.age);
        params.put("app_version", "138");
        params.put("platform", "" + "android");
        params.put("newsletter", "" + (user.acceptedNewsletter ? 1 : 0));

        baseService.POST_MULTIPART("/user", "avatar", image, params, new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    User updatedUserData = new User();
                    updatedUserData.fromJSON(response.getJSONObject("user"));
                    //Update cache
                    saveUserCache(context, updatedUserData);

                    onEventListener.onSuccess(null);

                } catch (JSONException e) {
                    e.printStackTrace();
                    onEventListener.onFailure(context.getString(R.string.error_reach_server));
                }
            }

            @Override
            public boolean onError(String error, int statusCode, boolean urlNotFound) {
                onEventListener.onFailure(error);
                return true;
            }
        });
    }

    /**
     * Sends both consent flags as 1 or 0. The user object in the reply becomes the new cache, so
     * later reads see the server's view of the accepted terms.
     */
    public void acceptTerms(boolean acceptedTerms, boolean acceptedNewsletter, final OnEventListener onEventListener) {
        Map<String, String> params = new HashMap<>();
        params.put("app_version", "138");
        params.put("terms", "" + (acceptedTerms ? 1 : 0));
        params.put("newsletter", "" + (acceptedNewsletter ? 1 : 0));

        baseService.POST("/user/terms", params, new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    User updatedUserData = new User();
                    updatedUserData.fromJSON(response.getJSONObject("user"));
                    //Update cache
                    saveUserCache(context, updatedUserData);
                    onEventListener.onSuccess(null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onEventListener.onFailure(context.getString(R.string.error_reach_server));
                }
            }

            @Override
            public boolean onError(String error, int statusCode, boolean urlNotFound) {
                onEventListener.onFailure(error);
                return true;
            }
        });
    }

    /**
     * Add credit to the user if signed in, otherwise its stored locally.
     */
    public void buyCredit(final OnEventListener<Integer> onEventListener) {
        // Signed-in users get +1 on the server, and the listener receives the server count from
        // the reply. Otherwise one local watermark credit is added and the listener receives the
        // combined total from getCredits.
        boolean isLoggedIn = isLoggedIn(context);
        if (isLoggedIn) {
            //add a credit from the server
            buyUseCredits(1, onEventListener);
        } else {
            //grant local credit
            PrefDao.addWatermarkCredit(context);
            if (onEventListener != null)
                onEventListener.onSuccess(getCredits(context));
        }
    }

    /**
     * Remove a credit from the user if signed in, otherwise its removed locally.
     */
    public void useCredit(final OnEventListener<Integer> onEventListener) {
        // A signed-in user spends a server credit only while the cached server count is above
        // zero; after that, local watermark credits are spent. For example, cached server credits
        // of 0 and 2 local credits take the local path and report 1. The check uses the cached
        // count, not a fresh server value.
        boolean isLoggedIn = isLoggedIn(context);
        if (isLoggedIn) {
            int userCredits = getCreditsUser(context);
            if (userCredits > 0) {
                //Use a credit on the server
                buyUseCredits(-1, onEventListener);
            } else {
                //No server credit left, use a local one
                PrefDao.removeWatermarkCredit(context);
                if (onEventListener != null)
                    onEventListener.onSuccess(getCredits(context));
            }

        } else {
            //Use a credit from local shared pref
            PrefDao.removeWatermarkCredit(context);
            if (onEventListener != null)
                onEventListener.onSuccess(getCredits(context));
        }
    }

    /**
     * Posts a signed change to the server credit count (+1 to add, -1 to spend) and replaces the
     * cache with the returned user. The listener is null-checked on every path, so callers may
     * pass null.
     */
    private void buyUseCredits(int number, final OnEventListener<Integer> onEventListener) {
        Map<String, String> params = new HashMap<>();
        params.put("credits", "" + number);

        baseService.POST("/credit", params, new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                //Update cache
                try {
                    User updatedUserData = new User();
                    updatedUserData.fromJSON(response.getJSONObject("user"));

                    //Update the cache
                    saveUserCache(context, updatedUserData);

                    if (onEventListener != null)
                        onEventListener.onSuccess(updatedUserData.credits);
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (onEventListener != null)
                        onEventListener.onFailure(context.getString(R.string.error_reach_server));
                }
            }

            @Override
            public boolean onError(String error, int statusCode, boolean urlNotFound) {
                if (onEventListener != null)
                    onEventListener.onFailure(error);
                return true;
            }
        });
    }

    /**
     * Renews the API token and its expiry using only the app version as a parameter. Errors and
     * malformed replies are swallowed, so this can run in the background with no listener.
     */
    public void updateToken() {
        Map<String, String> params = new HashMap<>();
        params.put("app_version", "138");

        baseService.POST("/updatetoken", params, new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null)
                    return;
                try {
                    String token = Decoder.getString(response, "token");
                    Date token_expire_date = Decoder.getDate(response, "expires_at");

                    saveApiToken(context, token);
                    saveApiTokenExpire(context, token_expire_date);
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

            @Override
            public boolean onError(String error, int statusCode, boolean urlNotFound) {
                return true;
            }
        });
    }

    /**
     * The current password is sent only when one is given and non-empty, so it can be left out
     * when no current password is supplied; the new password is always sent. A successful reply
     * rewrites the user cache.
     */
    public void changePassword(String newPassword, String oldPassword, final OnEventListener onEventListener) {
        Map<String, String> params = new HashMap<>();
        if (oldPassword != null && oldPassword.length() > 0)
            params.put("currentpassword", "" + oldPassword);
        params.put("newpassword", newPassword);

        baseService.POST("/user/password", params, new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null)
                    return;
                try {
                    User updatedUserData = new User();
                    updatedUserData.fromJSON(response.getJSONObject("user"));
                    //Update cache
                    saveUserCache(context, updatedUserData);

                    onEventListener.onSuccess(null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onEventListener.onFailure(context.getString(R.string.error_reach_server));
                }
            }

            @Override
            public boolean onError(String error, int statusCode, boolean urlNotFound) {
                onEventListener.onFailure(error);
                return true;
            }
        });
    }

    /**
     * Chooses the analytics login method by precedence: a Google token wins over a Facebook id,
     * and email is the fallback. The same user fields decide which optional credentials are added
     * to the request.
     */
    public void login(User user, String coupon, final OnEventListener<User> onEventListener) {
        if (user.googleToken != null && user.googleToken.length() > 0)
            analytics.logLogin("google");
        else if (user.fbId != null && user.fbId.length() > 0)
            analytics.logLogin("facebook");
        else
            analytics.logLogin("email");

        Map<String, String> params = new HashMap<>();
        if (coupon != null)
            params.put("coupon", "" + coupon);
        // Email and password are always sent, even for social logins. Facebook, name and Google
        // fields are added only when non-empty.
        params.put("email", "" + user.email);
        params.put("app_version", "138");
        params.put("platform", "" + "android");
        params.put("password", "" + user.password);
        if (user.fbToken != null && user.fbToken.length() > 0)
            params.put("fb_token", "" + user.fbToken);
        if (user.fbId != null && user.fbId.length() > 0)
            params.put("fbid", "" + user.fbId);
        if (user.name != null && user.name.length() > 0)
            params.put("name", "" + user.name);
        if (user.googleToken != null && user.googleToken.length() > 0)
            params.put("google_token", user.googleToken);
        //fetch api token
        baseService.POST("/login", params, new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null)
                    return;
                try {
                    String token = Decoder.getString(response, "token");
                    Date token_expire_date = Decoder.getDate(response, "expires_at");

                    // The token and expiry are stored before getUser runs, so the follow-up
                    // profile request is made after the new token is saved. The caller then
                    // receives the freshly cached user, or getUser's error.
                    saveApiToken(context, token);
                    saveApiTokenExpire(context, token_expire_date);

                    getUser(new UserListener() {
                        @Override
                        public void onDone(User user) {
                            onEventListener.onSuccess(user);
                        }

                        @Override
                        public void onError(String error) {
                            onEventListener.onFailure(error);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    onEventListener.onFailure(context.getString(R.string.error_reach_server));
                }
            }

            @Override
            public boolean onError(String error, int statusCode, boolean urlNotFound) {
                onEventListener.onFailure(error);
                return true;
            }
        });
    }

    /**
     * Reports success for any non-error reply and does not read the response body.
     */
    public void recoverPassword(String email, final OnEventListener onEventListener) {
        Map<String, String> params = new HashMap<>();
        params.put("email", "" + email);

        baseService.POST("/password/forgot", params, new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                onEventListener.onSuccess(null);
            }

            @Override
            public boolean onError(String error, int statusCode, boolean urlNotFound) {
                onEventListener.onFailure(error);
                return true;
            }
        });
    }

    /**
     * Sends the password for confirmation and reports success without clearing the token or cache
     * here; callers who want the device signed out must also call logout.
     */
    public void deleteAccount(String password, final OnEventListener onEventListener) {
        Map<String, String> params = new HashMap<>();
        params.put("password", "" + password);

        baseService.POST("/user/delete", params, new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                onEventListener.onSuccess(null);
            }

            @Override
            public boolean onError(String error, int statusCode, boolean urlNotFound) {
                onEventListener.onFailure(error);
                return true;
            }
        });
    }

    /**
     * Setting the token to "" makes isLoggedIn return false. Removing each user-cache key,
     * including cacheSaveTime, makes the next getCachedUser go to the server. The key list must
     * match the keys written by saveUserCache; a new cached field has to be added to both.
     */
    public void logout() {
        saveApiToken(context, "");
        Pref.clearPref(context, PrefDao.PREF_USER_CACHE + "id");
        Pref.clearPref(context, PrefDao.PREF_USER_CACHE + "email");
        Pref.clearPref(context, PrefDao.PREF_USER_CACHE + "name");
        Pref.clearPref(context, PrefDao.PREF_USER_CACHE + "age");
        Pref.clearPref(context, PrefDao.PREF_USER_CACHE + "photoUrl");
        Pref.clearPref(context, PrefDao.PREF_USER_CACHE + "referralCode");
        Pref.clearPref(context, PrefDao.PREF_USER_CACHE + "credits");
        Pref.clearPref(context, PrefDao.PREF_USER_CACHE + "hasSetPassword");
        Pref.clearPref(context, PrefDao.PREF_USER_CACHE + "dateCreated");
        Pref.clearPref(context, PrefDao.PREF_USER_CACHE + "dateUpdated");
        Pref.clearPref(context, PrefDao.PREF_USER_CACHE + "premiumUntil");
        Pref.clearPref(context, PrefDao.PREF_USER_CACHE + "can_edit_templates");
        Pref.clearPref(context, PrefDao.PREF_USER_CACHE + "can_edit_elements");
        Pref.clearPref(context, PrefDao.PREF_USER_CACHE + "isElite");
        Pref.clearPref(context, PrefDao.PREF_USER_CACHE + "cacheSaveTime");
        // The cache holds the user's own lists too (designs, palettes, schedules, purchase).
        PrefCache.clearAll(context);
    }

    //Refresh FCM
    public void setFCM(User user) {
        //Refresh FCM token
        FCMService.refreshToken(context);
    }

    /**
     * Callback for user fetches. onDone gets a fully built User, from the cache or the server;
     * onError gets the server error text, or an empty string when the reply could not be parsed.
     */
    public interface UserListener {
        void onDone(User user);

        void onError(String error);
    }

    //Save and load user cache
    static final int MAX_CACHE_TIME = 7 * 24 * 60 * 60 * 1000;//7 days

    /**
     * Writes every cached field under the PREF_USER_CACHE prefix plus the current time as
     * cacheSaveTime, which getCachedUser compares with the seven-day limit. Dates are stored as
     * strings from Decoder.toStringDate and read back by loadUserCache with Decoder.getDate, so
     * both ends must keep the same format.
     */
    public static void saveUserCache(Context context, User user) {
        Pref.savePref(context, user.id, PrefDao.PREF_USER_CACHE + "id");
        Pref.savePref(context, user.email, PrefDao.PREF_USER_CACHE + "email");
        Pref.savePref(context, user.name, PrefDao.PREF_USER_CACHE + "name");
        Pref.savePref(context, user.age, PrefDao.PREF_USER_CACHE + "age");
        Pref.savePref(context, Integer.valueOf(user.credits), PrefDao.PREF_USER_CACHE + "credits");
        Pref.savePref(context, user.photoUrl, PrefDao.PREF_USER_CACHE + "photoUrl");
        Pref.savePref(context, user.referralCode, PrefDao.PREF_USER_CACHE + "referralCode");
        Pref.savePref(context, user.hasSetPassword, PrefDao.PREF_USER_CACHE + "hasSetPassword");
        Pref.savePref(context, Decoder.toStringDate(user.dateCreated), PrefDao.PREF_USER_CACHE + "dateCreated");
        Pref.savePref(context, Decoder.toStringDate(user.dateUpdated), PrefDao.PREF_USER_CACHE + "dateUpdated");
        Pref.savePref(context, Decoder.toStringDate(user.premiumUntil), PrefDao.PREF_USER_CACHE + "premiumUntil");
        Pref.savePref(context, user.canEditElements, PrefDao.PREF_USER_CACHE + "can_edit_elements");
        Pref.savePref(context, user.canEditTemplates, PrefDao.PREF_USER_CACHE + "can_edit_templates");
        Pref.savePref(context, Long.valueOf(System.currentTimeMillis()), PrefDao.PREF_USER_CACHE + "cacheSaveTime");
        Pref.savePref(context, user.isElite, PrefDao.PREF_USER_CACHE + "isElite");
    }

    /**
     * Rebuilds a User from prefs using the same keys saveUserCache writes. id and age default to
     * null and credits to 0 when absent. Fields not in the cache, such as tokens or passwords,
     * stay unset on the returned object.
     */
    public static User loadUserCache(Context context) {
        User user = new User();
        user.id = Pref.getLong(context, PrefDao.PREF_USER_CACHE + "id", null);
        user.email = Pref.getString(context, PrefDao.PREF_USER_CACHE + "email");
        user.name = Pref.getString(context, PrefDao.PREF_USER_CACHE + "name");
        user.age = Pref.getInt(context, PrefDao.PREF_USER_CACHE + "age", null);
        user.credits = Pref.getInt(context, PrefDao.PREF_USER_CACHE + "credits", 0);
        user.photoUrl = Pref.getString(context, PrefDao.PREF_USER_CACHE + "photoUrl");
        user.hasSetPassword = Pref.getBool(context, PrefDao.PREF_USER_CACHE + "hasSetPassword");
        user.dateCreated = Decoder.getDate(Pref.getString(context, PrefDao.PREF_USER_CACHE + "dateCreated"));
        user.dateUpdated = Decoder.getDate(Pref.getString(context, PrefDao.PREF_USER_CACHE + "dateUpdated"));
        user.canEditElements = Pref.getBool(context, PrefDao.PREF_USER_CACHE + "can_edit_elements");
        user.canEditTemplates = Pref.getBool(context, PrefDao.PREF_USER_CACHE + "can_edit_templates");
        user.premiumUntil = Decoder.getDate(Pref.getString(context, PrefDao.PREF_USER_CACHE + "premiumUntil"));
        user.referralCode = Pref.getString(context, PrefDao.PREF_USER_CACHE + "referralCode");
        user.isElite = Pref.getBool(context, PrefDao.PREF_USER_CACHE + "isElite");

        return user;
    }

    //API token functions
    public static void saveApiToken(Context context, String api_token) {
        Pref.savePref(context, api_token, PrefDao.PREF_API_TOKEN);
    }

    /**
     * In debug builds this logs only whether a token is present, not the token text.
     */
    public static String loadApiToken(Context context) {
        String api_key = Pref.getString(context, PrefDao.PREF_API_TOKEN);
        if (Config.DEBUG) {
            Log.v("API Key loaded", api_key != null && api_key.length() > 0 ? "present" : "empty");
        }
        return api_key;
    }

    /**
     * Check if user profile is available with an api token.
     */
    public static boolean isLoggedIn(Context context) {
        // A user counts as signed in whenever a non-empty token is stored; expiry is checked
        // separately by isApiTokenExpired.
        String api_token = loadApiToken(context);
        return api_token.length() > 0;//user profile is available
    }

    public static void saveApiTokenExpire(Context context, Date api_token_expire) {
        // The expiry goes through the same date-to-string conversion as the cached user dates, and
        // the expiry checks parse it back with Decoder.getDate.
        Pref.savePref(context, Decoder.toStringDate(api_token_expire), PrefDao.PREF_API_TOKEN_EXPIRE);
    }

    public static String loadApiTokenExpire(Context context) {
        String token_expire = Pref.getString(context, PrefDao.PREF_API_TOKEN_EXPIRE);
        if (Config.DEBUG) {
            Log.v("API Key expire loaded", token_expire);
        }
        return token_expire;
    }

    /**
     * A missing or empty expiry is treated as expired. Otherwise the token is expired once the
     * current time passes the stored expiry instant.
     */
    public static boolean isApiTokenExpired(Context context) {
        String expire_date = loadApiTokenExpire(context);
        if (expire_date == null || expire_date.length() == 0)
            return true;

        Date date = Decoder.getDate(expire_date);

        return System.currentTimeMillis() > date.getTime();
    }

    /**
     * True for a missing expiry, or once the current time is within one week of expiry. For
     * example, a token expiring in 3 days gives now > expiry − 7 days, so this returns true; one
     * expiring in 10 days returns false.
     */
    public static boolean isApiTokenExpiresSoon(Context context) {
        String expire_date = loadApiTokenExpire(context);
        if (expire_date == null || expire_date.length() == 0)
            return true;

        Date date = Decoder.getDate(expire_date);
        // 24 × 60 × 60 × 1000 × 7 = 604,800,000 ms.
        long ONE_WEEK = 24 * 60 * 60 * 1000 * 7;
        return System.currentTimeMillis() > (date.getTime() - ONE_WEEK);
    }

    /**
     * Check if user is premium
     */
    public static boolean isPremium(Context context) {
        // A lifetime purchase recorded by PrefDao grants premium without checking any date.
        boolean is_lifetime_premium = PrefDao.isLifetimePremium(context);
        if (is_lifetime_premium)
            return true;
        // Reads the cached premiumUntil string. A missing or unparseable date means not premium,
        // and the user stays premium up to and including the expiry millisecond.
        String premium_until_date = Pref.getString(context, PrefDao.PREF_USER_CACHE + "premiumUntil");
        Date date = Decoder.getDate(premium_until_date);
        if (date == null)//not available
            return false;
        return System.currentTimeMillis() <= date.getTime();//check if its not expired
    }

    /**
     * Check if user is elite user
     */
    public static boolean isElite(Context context) {
        // Elite requires active premium first, so a stored isElite flag has no effect after
        // premium lapses. A missing flag counts as false.
        if (!isPremium(context))
            return false;
        Boolean is_elite = Pref.getBool(context, PrefDao.PREF_USER_CACHE + "isElite");
        return is_elite != null ? is_elite : false;
    }


    /**
     * Check if user has participated in a free trial
     */
    public static boolean hasParticipatedInTrial(Context context) {
        return PrefDao.hasParticipatedInTrial(context);
    }

    /**
     * Check if user premium membership is about to expire in 60 seconds.
     */
    public static boolean isPremiumExpireSoon(Context context) {
        // Uses a 60,000 ms margin. For a premiumUntil 30 seconds away, now > until − 60 s, so this
        // returns true. A missing date returns false rather than "expiring".
        String premium_until_date = Pref.getString(context, PrefDao.PREF_USER_CACHE + "premiumUntil");
        Date date = Decoder.getDate(premium_until_date);
        if (date == null)//not available
            return false;

        return System.currentTimeMillis() > (date.getTime() - (1000 * 60));
    }

    /**
     * Check if user has access to edit templates
     */
    public static boolean canEditTemplates(Context context) {
        return Pref.getBool(context, PrefDao.PREF_USER_CACHE + "can_edit_templates");
    }

    public static String getReferralCode(Context context) {
        return Pref.getString(context, PrefDao.PREF_USER_CACHE + "referralCode");
    }

    /**
     * Only the server-side count held in the user cache, read as 0 when nothing is cached.
     */
    public static int getCreditsUser(Context context) {
        return Pref.getInt(context, PrefDao.PREF_USER_CACHE + "credits", 0);
    }

    /**
     * The sum of server and local credits. For example, 2 cached server credits and 1 local
     * watermark credit give 3, which is what buyCredit and useCredit report on their local paths.
     */
    public static int getCredits(Context context) {
        int creditsLocal = PrefDao.getWatermarkCredits(context);
        int creditsServer = getCreditsUser(context);
        return creditsServer + creditsLocal;
    }

    /**
     * True when the combined server and local total is positive, so either source alone is enough.
     */
    public static boolean isCreditsAvailable(Context context) {
        return getCredits(context) > 0;
    }

}
