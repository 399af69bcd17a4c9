/*
 * A Dialog built with the given theme that uses dialog_progress as its content view.
 */
package norrelio.GuessWhat352.view;

import android.app.Dialog;
import android.content.Context;

import norrelio.GuessWhat352.R;

/** The app's loading dialog, showing dialog_progress. */
public class QuizProgressDialog extends Dialog {

    public QuizProgressDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_progress);
    }
}
