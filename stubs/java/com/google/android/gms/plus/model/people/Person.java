// Stand-in for Google+ Person. gender: 0 male, 1 female, 2 other; getImage().toString() is {"url":...}.
package com.google.android.gms.plus.model.people;

import org.json.JSONObject;

import java.util.Collections;

public class Person {
    private final String id, displayName, birthday, imageUrl;
    private final int gender;

    public Person(String id, String displayName, String birthday, int gender, String imageUrl) {
        this.id = id;
        this.displayName = displayName;
        this.birthday = birthday;
        this.gender = gender;
        this.imageUrl = imageUrl;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getGender() {
        return gender;
    }

    /**
     * Returns a JSONObject here; Play services returns a Person.Image, read through getUrl().
     */
    public Object getImage() {
        return imageUrl == null ? null : new JSONObject(Collections.singletonMap("url", imageUrl));
    }
}
