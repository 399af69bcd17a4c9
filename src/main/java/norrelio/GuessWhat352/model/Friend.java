/*
 * Holds one friend entry as text fields, each defaulting to the empty string: an id, display data,
 * a status and two outside-account ids.
 */
package norrelio.GuessWhat352.model;

/** A friend or friend request. */
public class Friend {
    private String id = "";
    private String name = "";
    private String title = "";
    private String profile_pic = "";
    /**
     * Free text; this class does not limit which values it may hold, so callers comparing it must
     * match the exact string.
     */
    private String status = "";
    private String facebook_id = "";
    private String google_id = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public void setProfile_pic(String profile_pic) {
        this.profile_pic = profile_pic;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setFacebook_id(String facebook_id) {
        this.facebook_id = facebook_id;
    }

    public void setGoogle_id(String google_id) {
        this.google_id = google_id;
    }
}
