/*
 * Holds a quiz topic's id, name, icon, description and category as text, each starting as the
 * empty string, so getters return "" until set.
 */
package norrelio.GuessWhat352.model;

/** A quiz topic. */
public class Topic {
    private String id = "";
    private String name = "";
    /**
     * Icon is plain text; nothing here loads or checks it.
     */
    private String icon = "";
    private String description = "";
    private String category = "";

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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
