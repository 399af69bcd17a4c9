/*
 * Holds a category's id, name and description as text, each starting as the empty string; the
 * description can be set, but this class offers no getter for it.
 */
package norrelio.GuessWhat352.model;

/** A category of "do you know" facts. */
public class DoYouKnowCategory {
    private String id = "";
    private String name = "";
    private String description = "";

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

    public void setDescription(String description) {
        this.description = description;
    }
}
