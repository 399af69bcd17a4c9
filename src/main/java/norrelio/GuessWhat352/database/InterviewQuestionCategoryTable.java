/*
 * Names the category table and its columns for InterviewDatabase's schema and queries; FieldEntry
 * inherits the _ID primary key from BaseColumns.
 */
package norrelio.GuessWhat352.database;

import android.provider.BaseColumns;

public class InterviewQuestionCategoryTable {

    public InterviewQuestionCategoryTable(){}

    public static abstract class FieldEntry implements BaseColumns {
        public static final String TABLE_NAME = "interview_question_category";
        public static final String COLUMN_NAME_ID = "id";
        public static final String COLUMN_NAME_NAME = "name";
    }

}
