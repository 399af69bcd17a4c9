/*
 * Holds a country's id, name and flag as text, each defaulting to the empty string; Player starts
 * with one of these.
 */
package norrelio.GuessWhat352.model;

/** A country with its flag image. */
public class Country {
    private String id = "";
    private String name = "";
    /**
     * Flag is plain text; nothing here loads or checks it.
     */
    private String flag = "";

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

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
