/*
 * Holds one interview question as text fields defaulting to the empty string: its category_id, the
 * author's name and email, the question text, five answer slots, the correct_answer and a
 * refrence. Being Serializable, a whole instance can pass through Java object streams.
 */
package norrelio.GuessWhat352.model;

import java.io.Serializable;

/** An interview question with up to five answers. */
public class InterviewQuestion implements Serializable {
    /**
     * No serialVersionUID is declared, so Java derives one from the class shape; changing the
     * fields changes it, and copies serialized before that can no longer be read.
     */
    private String id = "";
    private String category_id = "";
    private String name = "";
    private String email = "";
    private String question = "";
    /**
     * The five answers are separate fields, not a list, so code handling them reaches each through
     * its own getter; an unset slot reads as the empty string.
     */
    private String answer_1 = "";
    private String answer_2 = "";
    private String answer_3 = "";
    private String answer_4 = "";
    private String answer_5 = "";
    /**
     * Stored as text; this class does not check it against answer_1 to answer_5, so its form is
     * whatever the setter received.
     */
    private String correct_answer = "";
    private String refrence = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer_1() {
        return answer_1;
    }

    public void setAnswer_1(String answer_1) {
        this.answer_1 = answer_1;
    }

    public String getAnswer_2() {
        return answer_2;
    }

    public void setAnswer_2(String answer_2) {
        this.answer_2 = answer_2;
    }

    public String getAnswer_3() {
        return answer_3;
    }

    public void setAnswer_3(String answer_3) {
        this.answer_3 = answer_3;
    }

    public String getAnswer_4() {
        return answer_4;
    }

    public void setAnswer_4(String answer_4) {
        this.answer_4 = answer_4;
    }

    public String getAnswer_5() {
        return answer_5;
    }

    public void setAnswer_5(String answer_5) {
        this.answer_5 = answer_5;
    }

    public String getCorrect_answer() {
        return correct_answer;
    }

    public void setCorrect_answer(String correct_answer) {
        this.correct_answer = correct_answer;
    }

    public String getRefrence() {
        return refrence;
    }

    public void setRefrence(String refrence) {
        this.refrence = refrence;
    }
}
