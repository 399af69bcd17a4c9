/*
 * Robolectric test of the local database for interview categories and questions. It stores two
 * categories and three questions, then reads them back newest first, by category, with "0" for all
 * categories, and by numeric id. Finally it clears the tables and checks that both lists are
 * empty.
 */
package norrelio.GuessWhat352;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import norrelio.GuessWhat352.database.InterviewDatabase;
import norrelio.GuessWhat352.model.InterviewQuestion;
import norrelio.GuessWhat352.model.InterviewQuestionCategory;

@RunWith(RobolectricTestRunner.class)
public class InterviewDatabaseTest {

    /**
     * Only the first and fifth answers are set, so the read-back check on answer 5 shows the last
     * answer field survives storage.
     */
    private static InterviewQuestion question(String id, String categoryId, String text) {
        InterviewQuestion q = new InterviewQuestion();
        q.setId(id);
        q.setCategory_id(categoryId);
        q.setName("Ann");
        q.setEmail("ann@example.com");
        q.setQuestion(text);
        q.setAnswer_1("a1");
        q.setAnswer_5("a5");
        q.setCorrect_answer("2");
        q.setRefrence("ref");
        return q;
    }

    @Test
    public void storesCategoriesAndQuestionsAndReadsThemBack() {
        InterviewDatabase db = new InterviewDatabase(RuntimeEnvironment.getApplication());
        InterviewQuestionCategory java = new InterviewQuestionCategory();
        java.setId("1");
        java.setName("Java");
        InterviewQuestionCategory sql = new InterviewQuestionCategory();
        sql.setId("2");
        sql.setName("SQL");
        db.PUT_CATEGORY(java);
        db.PUT_CATEGORY(sql);
        db.PUT_QUESTION(question("10", "1", "What is a JVM?"));
        db.PUT_QUESTION(question("11", "2", "What is a join?"));
        db.PUT_QUESTION(question("12", "1", "What is GC?"));

        ArrayList<InterviewQuestionCategory> categories = db.GET_CATEGORY();
        assertEquals(2, categories.size());
        assertEquals("SQL", categories.get(0).getName());   // newest first
        assertEquals("1", categories.get(1).getId());

        ArrayList<InterviewQuestion> javaQuestions = db.GET_QUESTION("1");
        assertEquals(2, javaQuestions.size());
        InterviewQuestion newest = javaQuestions.get(0);
        // Question 12 was stored last, so it leads category 1's list, ahead of question 10.
        assertEquals("What is GC?", newest.getQuestion());
        assertEquals("ann@example.com", newest.getEmail());
        assertEquals("a5", newest.getAnswer_5());
        assertEquals("2", newest.getCorrect_answer());
        assertEquals("ref", newest.getRefrence());

        assertEquals("All categories for \"0\"", 3, db.GET_QUESTION("0").size());
        assertEquals("What is a join?", db.GET_QUESTION(11).getQuestion());
        // An unknown id gives an object with an empty question, not null.
        assertEquals("", db.GET_QUESTION(99).getQuestion());

        // One call empties both tables: categories and the questions under "0" are gone.
        db.CLEAR_TABLE();
        assertTrue(db.GET_CATEGORY().isEmpty());
        assertTrue(db.GET_QUESTION("0").isEmpty());
    }
}
