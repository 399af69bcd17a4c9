/*
 * Keeps interview quiz categories and questions in a local SQLite database through
 * SQLiteOpenHelper. The table and column names come from the FieldEntry constants of the two table
 * classes, and both the CREATE statements and the queries use them. An existing database file
 * keeps its old columns, so renaming one also needs a DATABASE_VERSION bump to rebuild the tables.
 * PUT_CATEGORY and PUT_QUESTION insert one model object each. GET_CATEGORY and the two
 * GET_QUESTION overloads read rows back into model objects by fixed projection position, and
 * CLEAR_TABLE empties both tables.
 */
package norrelio.GuessWhat352.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import norrelio.GuessWhat352.model.InterviewQuestion;
import norrelio.GuessWhat352.model.InterviewQuestionCategory;

import java.util.ArrayList;

public class InterviewDatabase extends SQLiteOpenHelper {

    /**
     * Starts with a space so it can be appended straight after a column name when the CREATE
     * statements are concatenated.
     */
    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";

    /**
     * Changing this number makes SQLiteOpenHelper call onUpgrade or onDowngrade on the next open,
     * and both of those discard all stored rows.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "quiz_app_interview.db";

    /**
     * Each table has an integer _ID primary key that SQLite assigns, plus a separate text id
     * column holding the caller's own identifier; with no unique constraint, the same id may
     * appear in several rows.
     */
    private static final String SQL_CREATE_INTERVIEW_CATEGORY_TABLE =
            "CREATE TABLE " + InterviewQuestionCategoryTable.FieldEntry.TABLE_NAME + " (" +
                    InterviewQuestionCategoryTable.FieldEntry._ID + " INTEGER PRIMARY KEY," +
                    InterviewQuestionCategoryTable.FieldEntry.COLUMN_NAME_ID + TEXT_TYPE + COMMA_SEP +
                    InterviewQuestionCategoryTable.FieldEntry.COLUMN_NAME_NAME + TEXT_TYPE + " )";

    private static final String SQL_DELETE_INTERVIEW_CATEGORY_TABLE =
            "DROP TABLE IF EXISTS " + InterviewQuestionCategoryTable.FieldEntry.TABLE_NAME;

    /**
     * Column order here does not affect reads, because the queries list their columns in a
     * projection and the setters index into that projection instead.
     */
    private static final String SQL_CREATE_INTERVIEW_QUESTION_TABLE =
            "CREATE TABLE " + InterviewQuestionTable.FieldEntry.TABLE_NAME + " (" +
                    InterviewQuestionTable.FieldEntry._ID + " INTEGER PRIMARY KEY," +
                    InterviewQuestionTable.FieldEntry.COLUMN_NAME_ID + TEXT_TYPE + COMMA_SEP +
                    InterviewQuestionTable.FieldEntry.COLUMN_NAME_CATEGORY_ID + TEXT_TYPE + COMMA_SEP +
                    InterviewQuestionTable.FieldEntry.COLUMN_NAME_NAME + TEXT_TYPE + COMMA_SEP +
                    InterviewQuestionTable.FieldEntry.COLUMN_NAME_EMAIL + TEXT_TYPE + COMMA_SEP +
                    InterviewQuestionTable.FieldEntry.COLUMN_NAME_QUESTION + TEXT_TYPE + COMMA_SEP +
                    InterviewQuestionTable.FieldEntry.COLUMN_NAME_ANSWER_1 + TEXT_TYPE + COMMA_SEP +
                    InterviewQuestionTable.FieldEntry.COLUMN_NAME_ANSWER_2 + TEXT_TYPE + COMMA_SEP +
                    InterviewQuestionTable.FieldEntry.COLUMN_NAME_ANSWER_3 + TEXT_TYPE + COMMA_SEP +
                    InterviewQuestionTable.FieldEntry.COLUMN_NAME_ANSWER_4 + TEXT_TYPE + COMMA_SEP +
                    InterviewQuestionTable.FieldEntry.COLUMN_NAME_ANSWER_5 + TEXT_TYPE + COMMA_SEP +
                    InterviewQuestionTable.FieldEntry.COLUMN_NAME_CORRECT_ANSWER + TEXT_TYPE + COMMA_SEP +
                    InterviewQuestionTable.FieldEntry.COLUMN_NAME_REFRENCE + TEXT_TYPE + " )";

    private static final String SQL_DELETE_INTERVIEW_QUESTION_TABLE =
            "DROP TABLE IF EXISTS " + InterviewQuestionTable.FieldEntry.TABLE_NAME;

    /**
     * A null cursor factory means the default cursor; the database file is opened lazily on the
     * first getReadableDatabase or getWritableDatabase call.
     */
    public InterviewDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet; categories and questions share no
        // foreign key, only a matching category_id text value.
        db.execSQL(SQL_CREATE_INTERVIEW_CATEGORY_TABLE);
        db.execSQL(SQL_CREATE_INTERVIEW_QUESTION_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both tables are dropped and recreated empty, so every category and question is lost on a
        // version change and must be inserted again.
        db.execSQL(SQL_DELETE_INTERVIEW_CATEGORY_TABLE);
        db.execSQL(SQL_DELETE_INTERVIEW_QUESTION_TABLE);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper's default onDowngrade throws; delegating here makes a lower version
        // also rebuild empty tables.
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Removes every row from both tables but keeps the tables; a null where clause matches all
     * rows.
     */
    public void CLEAR_TABLE() {
        SQLiteDatabase db = this.getReadableDatabase();
        db.delete(InterviewQuestionCategoryTable.FieldEntry.TABLE_NAME, null, null);
        db.delete(InterviewQuestionTable.FieldEntry.TABLE_NAME, null, null);
    }

    public void PUT_CATEGORY(InterviewQuestionCategory category) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Only id and name are written; _ID is left out so SQLite assigns it, and that value later
        // sets the read order.
        values.put(InterviewQuestionCategoryTable.FieldEntry.COLUMN_NAME_ID, category.getId());
        values.put(InterviewQuestionCategoryTable.FieldEntry.COLUMN_NAME_NAME, category.getName());

        db.insert(InterviewQuestionCategoryTable.FieldEntry.TABLE_NAME, null, values);
    }

    /**
     * Returns all categories, highest _ID first; when nothing is stored or the query throws, the
     * list comes back empty.
     */
    public ArrayList<InterviewQuestionCategory> GET_CATEGORY() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<InterviewQuestionCategory> categories = new ArrayList<>();

        String[] projection = {
                InterviewQuestionCategoryTable.FieldEntry._ID,
                InterviewQuestionCategoryTable.FieldEntry.COLUMN_NAME_ID,
                InterviewQuestionCategoryTable.FieldEntry.COLUMN_NAME_NAME};

        // Descending _ID normally lists the most recently inserted rows first, since PUT_CATEGORY
        // leaves _ID for SQLite to assign.
        String sortOrder = InterviewQuestionCategoryTable.FieldEntry._ID + " DESC";

        try {
            Cursor cursor = db.query(
                    InterviewQuestionCategoryTable.FieldEntry.TABLE_NAME,
                    projection,
                    null,
                    null,
                    null,
                    null,
                    sortOrder
            );

            // moveToFirst positions on row 0; on an empty cursor the count is 0, so the loop body
            // never runs.
            cursor.moveToFirst();

            int NUMBER_OF_ROWS = cursor.getCount();

            for (int row = 0; row < NUMBER_OF_ROWS; row++) {
                InterviewQuestionCategory index = new InterviewQuestionCategory();

                // Indexes follow the projection, not the table: 0 is _ID, which is not copied into
                // the model, 1 is id and 2 is name.
                index.setId(cursor.getString(1));
                index.setName(cursor.getString(2));

                // Advancing before add does no harm, because index already holds this row's
                // values.
                cursor.moveToNext();
                categories.add(index);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return categories;
    }

    public void PUT_QUESTION(InterviewQuestion question) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(InterviewQuestionTable.FieldEntry.COLUMN_NAME_ID, question.getId());
        // All twelve values are written as given, including category_id, which
        // GET_QUESTION(String) later filters on.
        values.put(InterviewQuestionTable.FieldEntry.COLUMN_NAME_CATEGORY_ID, question.getCategory_id());
        values.put(InterviewQuestionTable.FieldEntry.COLUMN_NAME_NAME, question.getName());
        values.put(InterviewQuestionTable.FieldEntry.COLUMN_NAME_EMAIL, question.getEmail());
        values.put(InterviewQuestionTable.FieldEntry.COLUMN_NAME_QUESTION, question.getQuestion());
        values.put(InterviewQuestionTable.FieldEntry.COLUMN_NAME_ANSWER_1, question.getAnswer_1());
        values.put(InterviewQuestionTable.FieldEntry.COLUMN_NAME_ANSWER_2, question.getAnswer_2());
        values.put(InterviewQuestionTable.FieldEntry.COLUMN_NAME_ANSWER_3, question.getAnswer_3());
        values.put(InterviewQuestionTable.FieldEntry.COLUMN_NAME_ANSWER_4, question.getAnswer_4());
        values.put(InterviewQuestionTable.FieldEntry.COLUMN_NAME_ANSWER_5, question.getAnswer_5());
        values.put(InterviewQuestionTable.FieldEntry.COLUMN_NAME_CORRECT_ANSWER, question.getCorrect_answer());
        values.put(InterviewQuestionTable.FieldEntry.COLUMN_NAME_REFRENCE, question.getRefrence());

        db.insert(InterviewQuestionTable.FieldEntry.TABLE_NAME, null, values);
    }

    /**
     * Returns questions for one category, highest _ID first; the id "0" selects every question
     * instead of filtering.
     */
    public ArrayList<InterviewQuestion> GET_QUESTION(String category_id) {
        SQLiteDatabase db = this.getReadableDatabase();

        ArrayList<InterviewQuestion> questions = new ArrayList<>();

        String[] projection = {
                InterviewQuestionTable.FieldEntry._ID,
                InterviewQuestionTable.FieldEntry.COLUMN_NAME_ID,
                InterviewQuestionTable.FieldEntry.COLUMN_NAME_CATEGORY_ID,
                InterviewQuestionTable.FieldEntry.COLUMN_NAME_NAME,
                InterviewQuestionTable.FieldEntry.COLUMN_NAME_EMAIL,
                InterviewQuestionTable.FieldEntry.COLUMN_NAME_QUESTION,
                InterviewQuestionTable.FieldEntry.COLUMN_NAME_ANSWER_1,
                InterviewQuestionTable.FieldEntry.COLUMN_NAME_ANSWER_2,
                InterviewQuestionTable.FieldEntry.COLUMN_NAME_ANSWER_3,
                InterviewQuestionTable.FieldEntry.COLUMN_NAME_ANSWER_4,
                InterviewQuestionTable.FieldEntry.COLUMN_NAME_ANSWER_5,
                InterviewQuestionTable.FieldEntry.COLUMN_NAME_CORRECT_ANSWER,
                InterviewQuestionTable.FieldEntry.COLUMN_NAME_REFRENCE};

        try {
            String sortOrder = InterviewQuestionTable.FieldEntry._ID + " DESC";

            Cursor cursor;

            // A null category_id throws here inside the try, so the call returns an empty list
            // instead of propagating the exception.
            if (!category_id.equals("0")) {

                // The ? placeholder binds category_id as a string value, so "3" matches rows
                // stored with category_id "3" and the value never becomes part of the SQL text.
                String selection = InterviewQuestionTable.FieldEntry.COLUMN_NAME_CATEGORY_ID + "=?";

                cursor = db.query(
                        InterviewQuestionTable.FieldEntry.TABLE_NAME,
                        projection,
                        selection,
                        new String[]{category_id},
                        null,
                        null,
                        sortOrder
                );

            } else {

                cursor = db.query(
                        InterviewQuestionTable.FieldEntry.TABLE_NAME,
                        projection,
                        null,
                        null,
                        null,
                        null,
                        sortOrder
                );
            }

            cursor.moveToFirst();

            int NUMBER_OF_ROWS = cursor.getCount();

            for (int row = 0; row < NUMBER_OF_ROWS; row++) {
                InterviewQuestion index = new InterviewQuestion();

                // Position 0 is _ID and is skipped; positions 1 to 12 map in projection order onto
                // the setters, so adding or reordering a projection entry means shifting these
                // indexes.
                index.setId(cursor.getString(1));
                index.setCategory_id(cursor.getString(2));
                index.setName(cursor.getString(3));
                index.setEmail(cursor.getString(4));
                index.setQuestion(cursor.getString(5));
                index.setAnswer_1(cursor.getString(6));
                index.setAnswer_2(cursor.getString(7));
                index.setAnswer_3(cursor.getString(8));
                index.setAnswer_4(cursor.getString(9));
                index.setAnswer_5(cursor.getString(10));
                index.setCorrect_answer(cursor.getString(11));
                index.setRefrence(cursor.getString(12));

                cursor.moveToNext();
                questions.add(index);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return questions;
    }

    /**
     * Looks a question up by its text id column, not by _ID; the int becomes its decimal string,
     * so 7 matches id "7" but not "07".
     */
    public InterviewQuestion GET_QUESTION(int question_id) {
        SQLiteDatabase db = this.getReadableDatabase();

        InterviewQuestion question = new InterviewQuestion();

        String[] projection = {
                InterviewQuestionTable.FieldEntry._ID,
                InterviewQuestionTable.FieldEntry.COLUMN_NAME_ID,
                InterviewQuestionTable.FieldEntry.COLUMN_NAME_CATEGORY_ID,
                InterviewQuestionTable.FieldEntry.COLUMN_NAME_NAME,
                InterviewQuestionTable.FieldEntry.COLUMN_NAME_EMAIL,
                InterviewQuestionTable.FieldEntry.COLUMN_NAME_QUESTION,
                InterviewQuestionTable.FieldEntry.COLUMN_NAME_ANSWER_1,
                InterviewQuestionTable.FieldEntry.COLUMN_NAME_ANSWER_2,
                InterviewQuestionTable.FieldEntry.COLUMN_NAME_ANSWER_3,
                InterviewQuestionTable.FieldEntry.COLUMN_NAME_ANSWER_4,
                InterviewQuestionTable.FieldEntry.COLUMN_NAME_ANSWER_5,
                InterviewQuestionTable.FieldEntry.COLUMN_NAME_CORRECT_ANSWER,
                InterviewQuestionTable.FieldEntry.COLUMN_NAME_REFRENCE};

        // Every matching row has the same id, so this ordering does not decide which duplicate is
        // read last.
        String sortOrder = InterviewQuestionTable.FieldEntry.COLUMN_NAME_ID + " DESC";

        try {
            String selection = InterviewQuestionTable.FieldEntry.COLUMN_NAME_ID + "=?";

            Cursor cursor = db.query(
                    InterviewQuestionTable.FieldEntry.TABLE_NAME,
                    projection,
                    selection,
                    new String[]{question_id + ""},
                    null,
                    null,
                    sortOrder
            );

            cursor.moveToFirst();

            int NUMBER_OF_ROWS = cursor.getCount();

            // If several rows share the id, each one replaces question in turn and the last one
            // read is returned; if none match, the InterviewQuestion created before the query
            // comes back with no setters called.
            for (int row = 0; row < NUMBER_OF_ROWS; row++) {
                InterviewQuestion index = new InterviewQuestion();

                index.setId(cursor.getString(1));
                index.setCategory_id(cursor.getString(2));
                index.setName(cursor.getString(3));
                index.setEmail(cursor.getString(4));
                index.setQuestion(cursor.getString(5));
                index.setAnswer_1(cursor.getString(6));
                index.setAnswer_2(cursor.getString(7));
                index.setAnswer_3(cursor.getString(8));
                index.setAnswer_4(cursor.getString(9));
                index.setAnswer_5(cursor.getString(10));
                index.setCorrect_answer(cursor.getString(11));
                index.setRefrence(cursor.getString(12));

                cursor.moveToNext();
                question = index;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return question;
    }

}
