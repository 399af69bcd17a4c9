/*
 * Holds one entry's title and description plus the group it belongs to, as group_id, group_title
 * and group_info, all text defaulting to the empty string.
 */
package norrelio.GuessWhat352.model;

/** An entry of the "some thing to know" list. */
public class SomeThingToKnow {
    private String title = "";
    private String description = "";
    /**
     * Of the three group fields, only group_info has a getter; group_id and group_title can only
     * be set through this class.
     */
    private String group_info = "";
    private String id = "";
    private String group_id = "";
    private String group_title = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getGroup_info() {
        return group_info;
    }

    public void setGroup_info(String group_info) {
        this.group_info = group_info;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public void setGroup_title(String group_title) {
        this.group_title = group_title;
    }
}
