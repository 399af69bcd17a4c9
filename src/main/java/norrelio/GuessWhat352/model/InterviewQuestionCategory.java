/*
 * Holds a category's id and name as text, both starting empty, so the getters return null only if
 * null was set.
 */
package norrelio.GuessWhat352.model;

/** A category of interview questions. */
public class InterviewQuestionCategory {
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
