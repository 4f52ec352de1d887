/*
 * Runs QuestionDatabase.loadQuestions on a background thread and hands the returned object to the
 * callback on the main thread once the task finishes. The result is kept in a field between the
 * two phases, and a null callback discards it.
 */
package net.tk.batchuhot.ui.tasks;

import android.os.AsyncTask;

import net.tk.batchuhot.c.log.Logger;
import net.tk.batchuhot.ui.database.QuestionDatabase;

public class DataLoadTask extends AsyncTask<Void, Void, Void> {

    private QuestionDatabase source;
    private Callback callback;
    private Object result;

    public DataLoadTask(QuestionDatabase source, Callback callback) {
        this.source = source;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        result = source.loadQuestions();
        return null;
    }
    @Override
    protected void onPostExecute(Void param) {
        deliverResult(param);
    }

    protected void deliverResult(Void param) {
        super.onPostExecute(param);
        Logger.debug("onPost");
        if (callback != null) {
            callback.onResult(result);
        }
    }

    public interface Callback {
        void onResult(Object result);
    }
}
