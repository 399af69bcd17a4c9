/*
 * Holds a player's profile: account ids, personal details, password, ranking fields, and the
 * chosen country and language. Scalar fields are text defaulting to the empty string. Country and
 * language start as fresh empty objects, so getCountry().getName() works on a new Player without a
 * null check. Getters and setters read and write the fields directly, with no checks.
 */
package norrelio.GuessWhat352.model;

/** A player's profile. */
public class Player {
    private String id = "";
    private String display_name = "";
    private String facebook_id = "";
    private String google_id = "";
    private String f_name = "";
    private String l_name = "";
    /**
     * Kept as text; nothing here parses or validates it.
     */
    private String dob = "";
    private String email = "";
    private String gender = "";
    private String profile_picture = "";
    private String city = "";
    private String password = "";
    private String title = "";
    /**
     * Held as text, so comparing two levels as strings orders them by characters, e.g. "10" before
     * "9"; parse them before comparing.
     */
    private String level = "";
    /**
     * wallpaper and about have getters but no setters in this class.
     */
    private String wallpaper = "";
    private String about = "";
    /**
     * Each Player gets its own Country at construction, so editing the result of getCountry() on
     * one Player leaves others alone, unless setCountry later gives two players the same object.
     */
    private Country country = new Country();
    private Language language = new Language();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public String getFacebook_id() {
        return facebook_id;
    }

    public void setFacebook_id(String facebook_id) {
        this.facebook_id = facebook_id;
    }

    public String getGoogle_id() {
        return google_id;
    }

    public void setGoogle_id(String google_id) {
        this.google_id = google_id;
    }

    public String getF_name() {
        return f_name;
    }

    public void setF_name(String f_name) {
        this.f_name = f_name;
    }

    public String getL_name() {
        return l_name;
    }

    public void setL_name(String l_name) {
        this.l_name = l_name;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getProfile_picture() {
        return profile_picture;
    }

    public void setProfile_picture(String profile_picture) {
        this.profile_picture = profile_picture;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getWallpaper() {
        return wallpaper;
    }

    public String getAbout() {
        return about;
    }

    public Country getCountry() {
        return country;
    }

    /**
     * Stores the given object itself; passing null makes getCountry return null.
     */
    public void setCountry(Country country) {
        this.country = country;
    }

    public Language getLanguage() {
        return language;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }
}
