/*
 * Holds one fact's title, description, image and refrence as text, plus its id and category_id. It
 * is Serializable, so whole instances can be written to and read back from Java object streams.
 */
package norrelio.GuessWhat352.model;

import java.io.Serializable;

/** A "do you know" fact. */
public class DoYouKnow implements Serializable {
    /**
     * No serialVersionUID is declared, so Java derives one from the class shape; adding, removing
     * or retyping a field changes it, and copies serialized before the change can no longer be
     * read.
     */
    private String title = "";
    private String description = "";
    private String image = "";
    private String refrence = "";
    private String id = "";
    private String category_id = "";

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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getRefrence() {
        return refrence;
    }

    public void setRefrence(String refrence) {
        this.refrence = refrence;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }
}
