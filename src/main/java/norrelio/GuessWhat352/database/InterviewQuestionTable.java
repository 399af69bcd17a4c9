/*
 * Names the question table and its columns. InterviewDatabase uses these constants both to build
 * the schema and to query it, so a change here affects both and needs a database version bump.
 */
package norrelio.GuessWhat352.database;

import android.provider.BaseColumns;

public class InterviewQuestionTable {

    public InterviewQuestionTable(){}

    /**
     * _ID, inherited from BaseColumns, is the SQLite-assigned key and sort column; COLUMN_NAME_ID
     * is a separate text id supplied by callers and used by GET_QUESTION(int).
     */
    public static abstract class FieldEntry implements BaseColumns {
        public static final String TABLE_NAME = "interview_questions";
        public static final String COLUMN_NAME_ID = "id";
        public static final String COLUMN_NAME_CATEGORY_ID = "category_id";
        public static final String COLUMN_NAME_NAME = "name";
        public static final String COLUMN_NAME_EMAIL = "email";
        public static final String COLUMN_NAME_QUESTION = "question";
        public static final String COLUMN_NAME_ANSWER_1 = "answer_1";
        public static final String COLUMN_NAME_ANSWER_2 = "answer_2";
        public static final String COLUMN_NAME_ANSWER_3 = "answer_3";
        public static final String COLUMN_NAME_ANSWER_4 = "answer_4";
        public static final String COLUMN_NAME_ANSWER_5 = "answer_5";
        public static final String COLUMN_NAME_CORRECT_ANSWER = "correct_answer";
        public static final String COLUMN_NAME_REFRENCE = "refrence";
    }
}
