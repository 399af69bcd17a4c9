/*
 * Holds one quiz question: its text, an image value, a type, four option texts and the
 * correct_option, all as text defaulting to the empty string. Values pass through getters and
 * setters unchanged.
 */
package norrelio.GuessWhat352.model;

/** A quiz question with four options. */
public class Question {
    private String id = "";
    private String question = "";
    private String image = "";
    /**
     * Free text; no set of allowed values is enforced here.
     */
    private String type = "";
    /**
     * Kept as text; this class does not tie it to option_1 through option_4, so its form is
     * whatever the setter received.
     */
    private String correct_option = "";
    private String option_1 = "";
    private String option_2 = "";
    private String option_3 = "";
    private String option_4 = "";
    private String topic_id = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCorrect_option() {
        return correct_option;
    }

    public void setCorrect_option(String correct_option) {
        this.correct_option = correct_option;
    }

    public String getOption_1() {
        return option_1;
    }

    public void setOption_1(String option_1) {
        this.option_1 = option_1;
    }

    public String getOption_2() {
        return option_2;
    }

    public void setOption_2(String option_2) {
        this.option_2 = option_2;
    }

    public String getOption_3() {
        return option_3;
    }

    public void setOption_3(String option_3) {
        this.option_3 = option_3;
    }

    public String getOption_4() {
        return option_4;
    }

    public void setOption_4(String option_4) {
        this.option_4 = option_4;
    }

    public void setTopic_id(String topic_id) {
        this.topic_id = topic_id;
    }
}
