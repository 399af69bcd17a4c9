/*
 * Holds a language's id and name as text, defaulting to empty strings; Player starts with an empty
 * instance of this.
 */
package norrelio.GuessWhat352.model;

/** A language a player can choose. */
public class Language {
    private String id = "";
    private String name = "";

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
}
