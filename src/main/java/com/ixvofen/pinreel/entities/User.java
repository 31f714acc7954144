/*
 * Holds a user account's profile, permission flags, credits and dates as parsed by fromJSON, plus
 * small helpers to show and edit the age as text and to check the name and the account's age.
 * fromJSON leaves password, fbId, fbToken, googleToken and verifiedEmail untouched, so those keep
 * whatever was assigned to them directly.
 */
package com.ixvofen.pinreel.entities;

import com.ixvofen.pinreel.helpers.Decoder;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

    public Long id;
    public boolean hasFcm;
    public String name;
    public String email;
    public String password;
    public String fbId;
    public String fbToken;
    public String googleToken;
    public Integer age;
    public String photoUrl;
    public boolean acceptedNewsletter;
    public boolean acceptedTerms;
    public boolean hasSetPassword;
    public Date dateUpdated;
    public Date dateCreated;
    public boolean verifiedEmail;
    public String referralCode;
    public int credits;
    public Date premiumUntil;
    public boolean canEditTemplates;
    public boolean canEditElements;
    public boolean isElite;

    public User() {
    }


    /**
     * An unknown age gives an empty string so a text field shows nothing; otherwise the number as
     * text, e.g. 34 becomes "34".
     */
    public String getAgeUI() {

        if (age == null)
            return "";

        return age + "";
    }

    /**
     * Inverse of getAgeUI: an empty string clears age to null, a number sets it, and text that is
     * not an integer, such as "3a", keeps the previous age. str must not be null.
     */
    public void setAgeUI(String str) {
        if (str.length() == 0) {
            age = null;
        }else{
            try {
                age = Integer.parseInt(str);
            } catch (Exception ex) {

            }
        }
    }


    public boolean accountCreatedThisWeek() {
        // Seven days in milliseconds is 604,800,000, which fits in an int; dateCreated must be
        // set, because it is dereferenced.
        return System.currentTimeMillis() < dateCreated.getTime() + (7 * 24 * 60 * 60 * 1000);
    }

    public boolean hasSetName() {
        return this.name != null && this.name.length() > 0;
    }

    public void fromJSON(JSONObject json) {

        try {
            this.id = Decoder.getLong(json, "id");
            this.name = Decoder.getString(json, "name");
            this.email = Decoder.getString(json, "email");
            this.age = Decoder.getInteger(json, "age");
            this.acceptedNewsletter = Decoder.getBoolean(json, "newsletter");
            this.acceptedTerms = Decoder.getBoolean(json, "accept_terms");
            this.photoUrl = Decoder.getString(json, "photo_url");
            this.hasSetPassword = Decoder.getBoolean(json, "has_set_password");
            this.canEditTemplates = Decoder.getBoolean(json, "can_edit_templates");
            this.canEditElements = Decoder.getBoolean(json, "can_edit_elements");
            this.referralCode = Decoder.getString(json, "referral_code");
            this.credits = Decoder.getInt(json, "credits");
            this.dateCreated = Decoder.getDate(json, "created_at");
            this.dateUpdated = Decoder.getDate(json, "updated_at");
            this.premiumUntil = Decoder.getDate(json, "premium_until");
            this.hasFcm = Decoder.getBoolean(json, "has_fcm");
            this.isElite = Decoder.getBoolean(json, "elite");

        } catch (JSONException e) {
            // A JSONException ends parsing at that field; fields read before it keep their new
            // values.
            e.printStackTrace();
        }

    }


}
