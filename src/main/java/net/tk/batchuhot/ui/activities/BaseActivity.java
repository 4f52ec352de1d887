/*
 * Abstract base activity that loads color palettes from resources, picks a random background color
 * and obtains the question list, either from the SessionPrefs cache or from a background
 * DataLoadTask. It wraps the fragment manager so subclasses add and pop fragments in the single
 * container R.id.fragment. After a pop it calls onStart on the revealed fragment so that fragment
 * can refresh. loadColors must run before initState, because randomBackgroundColor indexes
 * backgroundColors. Back with an empty back stack shows an exit dialog instead of finishing.
 */
package net.tk.batchuhot.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Random;

import net.tk.batchuhot.c.log.Logger;
import net.tk.batchuhot.prefs.SessionPrefs;
import net.tk.batchuhot.ui.database.QuestionDatabase;
import net.tk.batchuhot.ui.tasks.DataLoadTask;
import net.tk.batchuhot.ui.model.ImageItem;
import net.tk.batchuhot.util.DialogHelper;
import net.tk.doannghesi.R;

public abstract class BaseActivity extends Activity {

    public int backgroundColor;
    public int[] textBlackColors;
    public int[] textWhiteColors;
    public int[] backgroundColors;
    public int[] actionBarColors;
    /**
     * Null until a list exists: taken at once from the cache, or set later by the DataLoadTask
     * callback, so getItem and getItems can see null in between.
     */
    protected ArrayList<ImageItem> itemList;
    protected FragmentManager fragmentManager;
    protected Handler handler;
    private QuestionDatabase loader;
    private final int timeoutMillis = 3000;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null clears every pending runnable and message on this handler, such as
        // MainActivity's self-reposting ad timer, so none of them runs after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Colors load first because initState calls randomBackgroundColor, which reads
        // backgroundColors.
        loadColors();
        initState();
    }

    public void loadColors() {
        textWhiteColors = getResources().getIntArray(R.array.text_white);
        textBlackColors = getResources().getIntArray(R.array.text_black);
        backgroundColors = getResources().getIntArray(R.array.bg_color);
        actionBarColors = getResources().getIntArray(R.array.actionbar_color);
    }

    public void initState() {
        fragmentManager = getFragmentManager();
        handler = new Handler();
        backgroundColor = randomBackgroundColor();
        loadData();
    }

    private void loadData() {
        loader = new QuestionDatabase(this);
        // Use the cached questions if present, otherwise load them in the background
        if (SessionPrefs.getQuestions() != null) {
            itemList = SessionPrefs.getQuestions();
        } else {
            new DataLoadTask(loader, new DataLoadTask.Callback() {
                @Override
                public void onResult(Object result) {
                    Logger.debug("Oncall back");
                    itemList = (ArrayList<ImageItem>) result;
                }
            }).execute();
        }

    }

    public int randomBackgroundColor() {
        // nextInt(length) yields 0 to length-1, so five colors give an index 0..4; an empty array
        // makes nextInt throw.
        final int index = new Random().nextInt(backgroundColors.length);
        return backgroundColors[index];
    }

    public int randomActionBarColor() {
        final int index = new Random().nextInt(actionBarColors.length);
        return actionBarColors[index];
    }

    public ImageItem getItem(int index) {
        return itemList.get(index);
    }

    public ArrayList<ImageItem> getItems() {
        return itemList;
    }

    public FragmentManager obtainFragmentManager() {
        return fragmentManager;
    }

    public Fragment getCurrentFragment() {
        return fragmentManager.findFragmentById(R.id.fragment);
    }

    /**
     * The transaction is returned uncommitted, so the caller must commit it.
     */
    @SuppressLint("CommitTransaction")
    public FragmentTransaction beginFragmentTransaction() {
        return fragmentManager.beginTransaction();
    }

    /**
     * add keeps the earlier fragment underneath in the container; with addToBackStack the add can
     * be undone by Back or popFragment, without it the fragment stays.
     */
    public void addFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = beginFragmentTransaction();
        if (addToBackStack) transaction.addToBackStack(null);
        transaction.add(R.id.fragment, fragment);
        transaction.commit();
    }

    /**
     * Programmatic Back: popBackStackImmediate finishes synchronously, so the lookup that follows
     * already finds the revealed fragment. With an empty stack nothing is popped and onStart still
     * reaches the current fragment.
     */
    public void popFragment() {
        fragmentManager.popBackStackImmediate();
        if (fragmentManager != null) {
            // The pop is done by now, as Back's is, so the fragment revealed in R.id.fragment gets
            // onStart called directly and can refresh.
            getCurrentFragment().onStart();
        }
    }


    @Override
    public void onBackPressed() {
        // With one or more entries, Activity's default Back pops the fragment back stack instead
        // of finishing, then the revealed fragment is restarted.
        if (fragmentManager.getBackStackEntryCount() >= 1) {
            super.onBackPressed();
            if (fragmentManager != null) {
                getCurrentFragment().onStart();
            }
        } else {
            DialogHelper.showExitDialog(this);
        }
    }

}
