/*
 * Runs the main picture-guessing screen: a level's image lies under a scratch view, and the player
 * fills answer slots by tapping shuffled hint-letter tiles, with coins spent on paid powers.
 * onCreateView binds the views, sizes them from the screen width, starts a background colour
 * cycle, loads sounds and then the level stored in SessionPrefs, and 50 ms later LoadDataTask
 * redraws saved scratch strokes. The tile listeners share hintLetters, answerLetters, answerViews
 * and allSlotsFilled, and checkAllSlotsFilled followed by checkAnswer decides each attempt. Coins
 * live in coinCount, shown as coinCount + 1, and are saved when spent, when earned by an answer or
 * bonus, and in onStop. After levels 5, 15, 25 and so on, a challenge fragment replaces this
 * screen.
 */
package net.tk.batchuhot.ui.fragments;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonRectangle;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.Collections;

import net.tk.batchuhot.prefs.SessionPrefs;
import net.tk.batchuhot.ui.activities.MainActivity;
import net.tk.batchuhot.ui.controls.FlowLayout;
import net.tk.batchuhot.ui.controls.MyView;
import net.tk.batchuhot.ui.fragments.base.BaseFragment;
import net.tk.batchuhot.ui.fragments.thuthach.FindSamePicFragment;
import net.tk.batchuhot.ui.fragments.thuthach.MemoriesFragment;
import net.tk.batchuhot.ui.fragments.thuthach.boomdot.BoomDotFragment;
import net.tk.batchuhot.ui.fragments.thuthach.diffrencecolor.DiffColorFragment;
import net.tk.batchuhot.ui.fragments.thuthach.quickmoving.QuickMovingFragment;
import net.tk.batchuhot.ui.fragments.thuthach.trollertap.TrollerTapFragment;
import net.tk.batchuhot.ui.model.AnswerLetter;
import net.tk.batchuhot.ui.model.GameProgress;
import net.tk.batchuhot.ui.model.HintLetter;
import net.tk.batchuhot.ui.model.ImageItem;
import net.tk.batchuhot.ui.model.PathSegment;
import net.tk.batchuhot.util.DialogHelper;
import net.tk.batchuhot.util.DurationFormat;
import net.tk.batchuhot.c.log.Logger;
import net.tk.batchuhot.c.log.ToastHelper;
import net.tk.batchuhot.c.sound.SoundPlayer;
import net.tk.doannghesi.R;

/**
 * Holds the state for one level at a time: the letter lists and tile views are rebuilt when a
 * level loads, while coinCount, levelStart and the confirmation flags last for the life of this
 * instance.
 */
public class MainFragment extends BaseFragment implements View.OnClickListener {

    
    /**
     * Seven backgrounds picked by applyLevelBackground from the level number; the last entry
     * covers every level above 200.
     */
    private static final int[] backgroundLevels = {
            R.drawable.bg_main_level1_10,
            R.drawable.bg_main_level10_20,
            R.drawable.bg_main_level20_30,
            R.drawable.bg_main_level30_40,
            R.drawable.bg_main_level40_100,
            R.drawable.bg_main_level100_200,
            R.drawable.bg_main_level200_500
    };

    
    /**
     * Each flag turns true once the player accepts the confirmation dialog for one paid power, so
     * later taps on that power charge at once; they are plain fields, so a new fragment instance
     * asks again.
     */
    private boolean guideConfirmed;
    private boolean skipConfirmed;
    private boolean openLetterConfirmed;
    private boolean nextQuestionConfirmed;

    
    private View actionbarDivider;
    private View imageDivider;
    private View textHintDivider;
    
    /**
     * Set in onCreate by computeTileSizes and read by applyLayoutSizes and loadLevel; both stay 0
     * until onCreate has run.
     */
    private int answerTileSize = 0;
    private int hintTileSize = 0;
    
    private TextView resultText;
    private TextView singerNameText;
    private TextView coinBonusText;
    private ButtonRectangle nextButton;
    /**
     * One HintLetter per character of the question's shuffled wrong_answer string, each linked to
     * its tile view through setChild.
     */
    private ArrayList<HintLetter> hintLetters;
    /**
     * One AnswerLetter per answer character, in order. revealLetter removes the slots it fills, so
     * this list can be shorter than the answer and than answerViews, and the fill and answer
     * checks look only at what remains.
     */
    private ArrayList<AnswerLetter> answerLetters;
    /**
     * Keeps every answer tile view of the level, revealed ones included, so checkAnswer and
     * onCorrectAnswer act on all of them.
     */
    private ArrayList<View> answerViews;
    private Bitmap currentBitmap;
    /**
     * Level number at index 0 of the activity's item list; loadLevel reads item currentLevel -
     * levelStart, so level 57 with levelStart 50 uses index 7.
     */
    private int levelStart;
    private int currentLevel;
    private ImageItem currentQuestion;

    /**
     * True once checkAllSlotsFilled finds every remaining slot holding a hint. While true, hint
     * taps and revealLetter do nothing; emptying a slot by tapping it, or moving on with
     * goToNextLevel, sets it back to false.
     */
    private boolean allSlotsFilled;
    private int colorCycleDelay;
    private ObjectAnimator colorAnimator;
    private int previousColor;
    private int currentColor;
    private Handler handler;
    /**
     * Stored coin balance; the screen shows coinCount + 1. A power costing c is allowed when
     * coinCount - c >= -1, which means the shown balance is at least c.
     */
    private int coinCount;
    private boolean toastSuppressed;
    private SoundPlayer soundPlayer;
    private int clickHintSoundId;
    private int clickAnswerSoundId;
    private int wrongSoundId;
    private int correctSoundId;
    private int bgSoundId;
    private GameProgress progress;

    /**
     * adWatched is set when the player accepts the ad dialog. onStop turns it into bonusPending,
     * and the next onStart pays 200 coins, so the bonus arrives only after the screen has been
     * stopped and started again.
     */
    private boolean bonusPending;
    private boolean adWatched;
    private AdView adView;
    private MyView scratchView;
    private TextView percentText;
    private LinearLayout mainLayout;

    private RelativeLayout actionBar;
    private TextView coinText;
    private TextView questionNumberText;
    private ImageView shareButton;



    /**
     * Re-posts itself every colorCycleDelay ms and animates the background from the last colour to
     * a new random one. It stops when onDestroyView or onDestroy removes it, and a new view starts it
     * again.
     */
    private Runnable colorCycleTask = new Runnable() {
        @Override
        public void run() {
            currentColor = activity.randomBackgroundColor();
            colorAnimator.setIntValues(new int[]{previousColor, currentColor});
            colorAnimator.start();
            previousColor = currentColor;
            handler.postDelayed(this, colorCycleDelay);
        }
    };
    private ImageView giftButton;
    private TextView giftTimeText;
    private RelativeLayout imageWrapper;
    private ImageView questionImage;
    private FlowLayout answerLayout;
    private FlowLayout hintLayout;
    private View rootLayout;

    private View hintQuestionLayout;
    /**
     * Milliseconds the wrong-answer text stays visible.
     */
    private final int hintDelayMs = 2500;
    /**
     * Fractions of screenWidth: imageWidthRatio sizes the image and the hint row, and
     * answerWidthRatio sizes the answer row. tileMarginRatio sets each tile's right and bottom
     * margin as a fraction of the tile's own size.
     */
    private final float imageWidthRatio = 0.875f;
    private final float answerWidthRatio = 0.75f;
    private final float tileMarginRatio = 0.1f;
    private final int defaultSize = 8;
    /**
     * Default of 5 percent, replaced in bindViews by the stored limit; once the scratched share
     * reaches it, scratching is switched off.
     */
    private float revealPercentLimit = 5.0f;

    public MainFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so background music starts again after a pause.
        activity.backgroundMusic.play();
        Logger.debug("MainFrg OnResume");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Done here so the tile sizes exist before onCreateView sizes the layout and builds tiles;
        // it relies on screenWidth being set by this point.
        computeTileSizes();
    }

    /**
     * Both sizes fit eight tiles, each with a 10% right margin, on one row: dividing by 88 and
     * then by 0.1 is dividing by 8.8. With screenWidth 1080 the answer row is 810 px wide and
     * answerTileSize = (int)(810 / 8.8) = 92; 8 × (92 + 9) = 808 fits. The hint row is 945 px,
     * hintTileSize = 107, and 8 × (107 + 10) = 936 fits.
     */
    private void computeTileSizes() {
        answerTileSize = (int) (screenWidth * answerWidthRatio / 88.0f / 0.1f);
        hintTileSize = (int) (screenWidth * imageWidthRatio / 88.0f / 0.1f);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_main, container, false);
        // bindViews must run first. It sets rootLayout, colorCycleDelay, the letter lists and the
        // views that the later steps use.
        bindViews();
        // applyLayoutSizes needs the tile sizes from onCreate, startColorCycle needs rootLayout
        // and colorCycleDelay, and loadLevel needs the letter lists, all of which bindViews sets.
        applyLayoutSizes();
        startColorCycle();
        loadSounds();
        loadLevel();
        setupAds();
        shareButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        giftButton.setOnClickListener(this);
        rootView.findViewById(R.id.imgCaolai).setOnClickListener(this);
        rootView.findViewById(R.id.imgMoMotO).setOnClickListener(this);
        rootView.findViewById(R.id.imgHuongDan).setOnClickListener(this);
        rootView.findViewById(R.id.imgNextQuestion).setOnClickListener(this);
        rootView.findViewById(R.id.gift_online).setOnClickListener(this);
        rootView.findViewById(R.id.back).setOnClickListener(this);
        // Saved scratch strokes are restored by LoadDataTask 50 ms later, once this method has
        // returned the view.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new LoadDataTask().execute(new Void[0]);
            }
        }, 50);
        return rootView;
    }

    private void setupAds() {
        adView = (AdView) rootView.findViewById(R.id.adView);
        // A default request with no extra options.
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);
    }

    private void startColorCycle() {
        // Created on the thread running onCreateView, so colorCycleTask and the delayed hide
        // runnables run on that thread's looper.
        handler = new Handler();
        previousColor = activity.randomBackgroundColor();
        // Starts with a single value; colorCycleTask supplies the from-to pair before each start.
        // ArgbEvaluator blends each colour channel rather than the packed integer, and the
        // duration equals the repost delay, so one fade ends as the next begins.
        colorAnimator = ObjectAnimator.ofInt(rootLayout, "backgroundColor", new int[]{previousColor});
        colorAnimator.setEvaluator(new ArgbEvaluator());
        colorAnimator.setDuration(colorCycleDelay);
        // The first run comes on the next loop pass; after that the task reposts itself.
        handler.post(colorCycleTask);
    }

    private void bindViews() {
        revealPercentLimit = SessionPrefs.getRevealPercentLimit();
        scratchView = (MyView) rootView.findViewById(R.id.myView);
        percentText = (TextView) rootView.findViewById(R.id.textPercent);
        // Clamps the shown percentage at revealPercentLimit and then disables scratching. With a
        // limit of 5 and a reported 6.31, the text reads "5.00%" and strokes stop until
        // useRevealPower or goToNextLevel turns scratching back on.
        scratchView.setOnGetPercent(new MyView.PercentListener() {
            @Override
            public void onPercent(float value) {
                if(value >= revealPercentLimit) {
                    percentText.setText(String.format("%.2f", revealPercentLimit) + "%");
                    scratchView.setCanScratch(false);
                } else {
                    percentText.setText(String.format("%.2f", value) + "%");
                }
            }
        });
        actionBar = (RelativeLayout) rootView.findViewById(R.id.actionbar);
        coinText = (TextView) rootView.findViewById(R.id.coin);
        questionNumberText = (TextView) rootView.findViewById(R.id.textCurrentQuestion);
        shareButton = (ImageView) rootView.findViewById(R.id.fb);
        giftButton = (ImageView) rootView.findViewById(R.id.gift_online);
        giftTimeText = (TextView) rootView.findViewById(R.id.textTimeGiftOnline);
        // The icon reflects the gift state at bind time; the countdown listener below updates it
        // when the timer ends.
        if (activity.giftReady) {
            giftButton.setImageResource(R.drawable.gift_normal2);
        } else {
            giftButton.setImageResource(R.drawable.gift_normal0);
        }
        // The activity drives the countdown. onTick writes the remaining seconds as formatted by
        // DurationFormat, and onFinish marks the gift ready and swaps the icon.
        activity.setCountdownListener(new MainActivity.CountdownListener() {
            @Override
            public void onTick(int seconds) {
                giftTimeText.setText(DurationFormat.formatDuration(seconds));
            }
            @Override
            public void onFinish() {
                activity.giftReady = true;
                giftButton.setImageResource(R.drawable.gift_normal2);
                new com.b.a.d(giftButton).a();
            }
        });
        mainLayout = (LinearLayout) rootView.findViewById(R.id.llMain);
        imageWrapper = (RelativeLayout) rootView.findViewById(R.id.wrapper_img);
        rootLayout = rootView.findViewById(R.id.rootView);
        questionImage = (ImageView) rootView.findViewById(R.id.img);
        answerLayout = (FlowLayout) rootView.findViewById(R.id.textAnswer);
        hintLayout = (FlowLayout) rootView.findViewById(R.id.textHint);
        actionbarDivider = rootView.findViewById(R.id.actionbarDivider);
        imageDivider = rootView.findViewById(R.id.imgDivider);
        textHintDivider = rootView.findViewById(R.id.textHintDivider);
        hintQuestionLayout = rootView.findViewById(R.id.llHintQuestion);
        singerNameText = (TextView) rootView.findViewById(R.id.text_tenNgheSi);
        resultText = (TextView) rootView.findViewById(R.id.text_tra_loi_dung_or_sai);
        coinBonusText = (TextView) rootView.findViewById(R.id.text_cong_5_coin);
        nextButton = (ButtonRectangle) rootView.findViewById(R.id.btnNext);
        hintLetters = new ArrayList<HintLetter>();
        answerLetters = new ArrayList<AnswerLetter>();
        answerViews = new ArrayList<View>();
        colorCycleDelay = SessionPrefs.getRunnableBackgroundTime();
        // Coins are shown as the stored value plus one, as everywhere in this class.
        coinCount = SessionPrefs.getCoin();
        coinText.setText("" + (coinCount + 1));
        levelStart = SessionPrefs.getStartQuestion();
        // Falls back to a new GameProgress when nothing is stored, so onStop has an object to
        // save.
        progress = (GameProgress) SessionPrefs.getAchievements();
        if (progress == null) {
            progress = new GameProgress();
        }
    }

    private void loadSounds() {
        // A view made again replaces the player of the view before it.
        if (soundPlayer != null) {
            soundPlayer.release();
        }
        soundPlayer = new SoundPlayer(1, activity);
        clickHintSoundId = soundPlayer.load(activity, R.raw.clickhint, 1);
        clickAnswerSoundId = soundPlayer.load(activity, R.raw.clickanswer, 1);
        wrongSoundId = soundPlayer.load(activity, R.raw.wronganswer, 1);
        correctSoundId = soundPlayer.load(activity, R.raw.correct, 1);
        bgSoundId = soundPlayer.load(activity, R.raw.bgsound1, 1);
    }

    private void applyLayoutSizes() {
        // Divider heights are half an answer tile, such as 46 px for a 92 px tile, and the action
        // bar takes a tenth of the screen height.
        actionbarDivider.getLayoutParams().height = answerTileSize / 2;
        imageDivider.getLayoutParams().height = answerTileSize / 2;
        textHintDivider.getLayoutParams().height = answerTileSize / 2;
        actionBar.getLayoutParams().height = screenHeight / 10;
        ViewGroup.LayoutParams imgParams = imageWrapper.getLayoutParams();
        imgParams.width = (int) (screenWidth * imageWidthRatio);
        // The image box keeps a 16:11 shape. With screenWidth 1080 it is 945 px wide and (int)(945
        // × 11 / 16) = 649 px high.
        imgParams.height = (int) (screenWidth * imageWidthRatio * 11.0f / 16.0f);
        answerLayout.getLayoutParams().width = (int) (screenWidth * answerWidthRatio);
        hintLayout.getLayoutParams().width = (int) (screenWidth * imageWidthRatio);
    }

    private void applyLevelBackground() {
        // Upper bounds are inclusive: level 10 gets index 0, 11 gets index 1, 200 gets index 5,
        // and 201 or more gets index 6. Zero and negative values fall into the first branch.
        if (currentLevel <= 10) {
            mainLayout.setBackgroundResource(backgroundLevels[0]);
        } else if (currentLevel <= 20) {
            mainLayout.setBackgroundResource(backgroundLevels[1]);
        } else if (currentLevel <= 30) {
            mainLayout.setBackgroundResource(backgroundLevels[2]);
        } else if (currentLevel <= 40) {
            mainLayout.setBackgroundResource(backgroundLevels[3]);
        } else if (currentLevel <= 100) {
            mainLayout.setBackgroundResource(backgroundLevels[4]);
        } else if (currentLevel <= 200) {
            mainLayout.setBackgroundResource(backgroundLevels[5]);
        } else {
            mainLayout.setBackgroundResource(backgroundLevels[6]);
        }
    }

    private void loadLevel() {
        // onCorrectAnswer and buyNextQuestion advance the stored number, so calling this again
        // after either one loads the next question.
        currentLevel = SessionPrefs.getCurrentNumberQuestion();
        // Levels are zero-based here and shown starting from 1.
        questionNumberText.setText("" + (currentLevel + 1));
        // The index is relative to levelStart; btnNext moves levelStart and reshuffles once the
        // last item of the list has been played.
        currentQuestion = activity.getItem(currentLevel - levelStart);
        applyLevelBackground();
        // setupLetters must run before the tile loops below, which iterate its lists.
        setupLetters(currentQuestion);
        showImage(currentLevel);
        applyBackgroundColor();
        // Old tiles are removed before new ones are added; setupLetters has already replaced the
        // letter lists.
        answerLayout.removeAllViews();
        hintLayout.removeAllViews();
        for (int i = 0; i < answerLetters.size(); i++) {
            // Answer slots start empty. The listener and setChild tie each slot view to its
            // AnswerLetter, so revealLetter and HintClickListener can write into it.
            View answerView = activity.getLayoutInflater().inflate(R.layout.item, null);
            answerView.findViewById(R.id.relItem).setOnClickListener(new AnswerClickListener(answerLetters.get(i), answerView));
            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(answerTileSize, answerTileSize);
            params.rightMargin = (int) (answerTileSize * tileMarginRatio);
            params.bottomMargin = (int) (answerTileSize * tileMarginRatio);
            answerView.setLayoutParams(params);
            answerLayout.addView(answerView);
            answerLetters.get(i).setChild(answerView);
            answerViews.add(answerView);
        }
        // Hint tiles show their letter from the start and are linked to their HintLetter in the
        // same way.
        for (int j = 0; j < hintLetters.size(); j++) {
            View hintView = activity.getLayoutInflater().inflate(R.layout.item_hint, null);
            TextView hintText = (TextView) hintView.findViewById(R.id.tvContent);
            hintText.setText(hintLetters.get(j).getText());
            // Bold on the tile's current typeface.
            hintText.setTypeface(hintText.getTypeface(), Typeface.BOLD);
            hintView.findViewById(R.id.relItem).setOnClickListener(new HintClickListener(hintLetters.get(j), hintView));
            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(hintTileSize, hintTileSize);
            params.rightMargin = (int) (hintTileSize * tileMarginRatio);
            params.bottomMargin = (int) (hintTileSize * tileMarginRatio);
            hintView.setLayoutParams(params);
            hintLayout.addView(hintView);
            hintLetters.get(j).setChild(hintView);
        }
    }

    private void playSound(int soundId) {
        // Sound effects play only when the sound preference is on.
        if (SessionPrefs.isSound()) {
            soundPlayer.playSound(soundId);
        }
    }

    private void applyBackgroundColor() {
        rootLayout.setBackgroundColor(activity.randomBackgroundColor());
    }

    private void showImage(int level) {
        Bitmap bitmap = loadAssetBitmap(activity, currentQuestion.getImg_name());
        if (bitmap != null) {
            questionImage.setImageBitmap(bitmap);
        }
        // The bitmap shown before is recycled here, and the new one is kept in currentBitmap so
        // the next call or onDestroy can recycle it.
        if (currentBitmap != null) {
            currentBitmap.recycle();
        }
        currentBitmap = bitmap;
    }

    private void setupLetters(ImageItem question) {
        // All three lists are cleared first so no letter or tile view carries over from the last
        // level.
        answerLetters.clear();
        hintLetters.clear();
        answerViews.clear();
        // The hint pool comes from wrong_answer, shuffled, and the slots come from answer, in
        // order; ids are positions. Answer "AB" with wrong_answer "XBAY" gives two slots with ids
        // 0 and 1 and four hint tiles in random order.
        String wrongAnswer = shuffleString(question.getWrong_answer());
        String answer = question.getAnswer();
        for (int i = 0; i < wrongAnswer.length(); i++) {
            HintLetter hintLetter = new HintLetter();
            hintLetter.setId(i);
            hintLetter.setText("" + wrongAnswer.charAt(i));
            hintLetters.add(hintLetter);
        }
        for (int j = 0; j < answer.length(); j++) {
            AnswerLetter answerLetter = new AnswerLetter();
            answerLetter.setId(j);
            answerLetter.setText("" + answer.charAt(j));
            answerLetters.add(answerLetter);
        }
    }

    /**
     * Draws a random remaining character, removes it and appends it until none are left, which
     * gives each ordering the same chance. With "ABC", a draw of 0.7 × 3 picks index 2, so 'C'
     * comes first. An empty input returns an empty string.
     */
    private String shuffleString(String input) {
        ArrayList chars = new ArrayList();
        for (char c : input.toCharArray()) {
            chars.add(c);
        }
        StringBuilder result = new StringBuilder(input.length());
        while (chars.size() != 0) {
            int randomIndex = (int) (Math.random() * chars.size());
            result.append(chars.remove(randomIndex));
        }
        return result.toString();
    }

    @Override
    public void onDestroyView() {
        // Scratch strokes are saved so LoadDataTask can redraw them the next time the view is
        // built; the colour task is removed so it stops animating a view that is gone.
        SessionPrefs.setPaths(scratchView.getPaths());
        handler.removeCallbacks(colorCycleTask);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the last bitmap and the sound player; the colour task is removed again as well.
        if (currentBitmap != null) {
            currentBitmap.recycle();
        }
        handler.removeCallbacks(colorCycleTask);
        soundPlayer.release();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                activity.popFragment();
                break;
            case R.id.gift_online:
                // Claiming a gift needs a network connection; without one, only a toast shows.
                if (!activity.isNetworkConnected()) {
                    activity.showToast(this.resources.getString(R.string.khong_co_ket_noi_internet), true);
                    break;
                } else {
                    // Removing before posting leaves at most one pending copy of the countdown
                    // task from each tap.
                    activity.countdownHandler.removeCallbacks(activity.countdownTask);
                    activity.countdownHandler.post(activity.countdownTask);
                    // Claiming resets the icon and the flag, restarts the countdown and pays a
                    // reward. The reward is only added to coinCount here and reaches SessionPrefs
                    // on the next save, such as in onStop.
                    if (activity.giftReady) {
                        giftButton.setImageResource(R.drawable.gift_normal0);
                        activity.giftReady = false;
                        activity.countdownHandler.removeCallbacks(activity.countdownTask);
                        activity.countdownHandler.post(activity.countdownTask);
                        // An intervalIndex of 0 wraps to the last reward entry. Otherwise the
                        // entry before it is paid. With four entries, index 0 pays giftCoins[3]
                        // and index 2 pays giftCoins[1].
                        if (activity.intervalIndex == 0) {
                            coinCount = coinCount + activity.giftCoins[activity.giftCoins.length - 1];
                            coinText.setText("" + (coinCount + 1));
                            ToastHelper.showToast(activity, "Bạn nhận được:" + activity.giftCoins[activity.giftCoins.length - 1] + " coins");
                            break;
                        } else {
                            coinCount = coinCount + activity.giftCoins[activity.intervalIndex - 1];
                            coinText.setText("" + (coinCount + 1));
                            activity.showToast("Bạn nhận được:" + activity.giftCoins[activity.intervalIndex - 1] + " coins", false);
                            break;
                        }
                    } else {
                        // When the gift is not ready yet, the remaining time shows for 5 seconds
                        // and is then hidden.
                        giftTimeText.setVisibility(View.VISIBLE);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                giftTimeText.setVisibility(View.GONE);
                            }
                        }, 5000);
                        break;
                    }
                }
            case R.id.fb:
                // Renders the whole root layout into its drawing cache and hands that bitmap to
                // the activity's share manager.
                rootLayout.setDrawingCacheEnabled(true);
                rootLayout.buildDrawingCache();
                Bitmap bitmap = rootLayout.getDrawingCache();
                activity.getFacebookManager().shareImage(bitmap);
                break;
            case R.id.btnNext:
                // When the last item of the loaded list has been reached, levelStart moves to the
                // next level and the list is reshuffled in the background, and only then does
                // goToNextLevel run. With levelStart 0, 50 items and currentLevel 49, levelStart
                // becomes 50 and level 50 reads index 0 of the shuffled list.
                if (currentLevel - levelStart == activity.getItems().size() - 1) {
                    levelStart = currentLevel + 1;
                    SessionPrefs.setStartQuestion(levelStart);
                    new ShuffleTask(new OnFinishedListener() {
                        @Override
                        public void onFinished() {
                            goToNextLevel();
                        }
                    }).execute(new Void[0]);
                    break;
                } else {
                    goToNextLevel();
                    break;
                }
            case R.id.imgCaolai:
                // The first use asks for confirmation at a shown cost of 5, and accepting sets the
                // flag so later taps charge directly. The shown cost and the amount useRevealPower
                // takes are separate literals.
                if (!skipConfirmed) {
                    final int cost = 5;
                    showConfirmDialog(String.format(resources.getString(R.string.text_cao_lai), cost), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            skipConfirmed = true;
                            useRevealPower();
                        }
                    });
                    break;
                } else {
                    useRevealPower();
                    break;
                }
            case R.id.imgMoMotO:
                // Skipped when no unrevealed slot remains.
                if (answerLetters.size() != 0) {
                    if (!openLetterConfirmed) {
                        final int cost = 5;
                        showConfirmDialog(String.format(resources.getString(R.string.text_note_clicked), cost), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openLetterConfirmed = true;
                                revealLetter();
                            }
                        });
                        break;
                    } else {
                        revealLetter();
                        break;
                    }
                }
                break;
            case R.id.imgHuongDan:
                // Same confirm-once pattern, at a cost of 60.
                if (!guideConfirmed) {
                    final int cost = 60;
                    showConfirmDialog(String.format(resources.getString(R.string.text_huong_dan), cost), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            guideConfirmed = true;
                            useGuidePower();
                        }
                    });
                    break;
                } else {
                    useGuidePower();
                    break;
                }
            case R.id.imgNextQuestion:
                // Same confirm-once pattern, at a cost of 100.
                if (!nextQuestionConfirmed) {
                    final int cost = 100;
                    showConfirmDialog(String.format(resources.getString(R.string.text_next_question), cost), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            nextQuestionConfirmed = true;
                            buyNextQuestion();
                        }
                    });
                    break;
                } else {
                    buyNextQuestion();
                    break;
                }
        }
    }

    private void useRevealPower() {
        // With coinCount 4 (shown as 5), 4 - 5 = -1 passes and the shown balance drops to 0. With
        // coinCount 3 (shown as 4), -2 fails and only a toast shows.
        if (coinCount - 5 < -1) {
            if (!toastSuppressed) {
                ToastHelper.showToast(activity, resources.getString(R.string.not_enough_coin));
            }
        } else {
            coinCount = coinCount - 5;
            SessionPrefs.setCoin(coinCount);
            coinText.setText("" + (coinCount + 1));
            // Covers the image again, allows scratching and resets the percentage shown.
            scratchView.resetAll();
            scratchView.setCanScratch(true);
            percentText.setText(String.format("%.2f", 0.0d) + "%");
        }
    }

    private void useGuidePower() {
        // Same affordability rule with a cost of 60; the note is shown before the coins are taken.
        if (coinCount - 60 < -1) {
            if (!toastSuppressed) {
                ToastHelper.showToast(activity, resources.getString(R.string.not_enough_coin));
            }
        } else {
            // Shows the question's note to the player.
            showMessage(currentQuestion.getNote());
            coinCount = coinCount - 60;
            SessionPrefs.setCoin(coinCount);
            coinText.setText("" + (coinCount + 1));
        }
    }

    private void goToNextLevel() {
        // Resets the scratch view and the fill flag before choosing between a challenge and the
        // next question.
        scratchView.resetAll();
        scratchView.setCanScratch(true);
        allSlotsFilled = false;

        // currentLevel is still the level just finished, so this holds after levels 5, 15, 25 and
        // so on. This fragment is popped, and toolIndex = (currentLevel / 10) % 7 + 1 picks the
        // challenge: level 15 gives 2, 65 gives 7 and 75 gives 1. Values 6 and 7 both lead to
        // TrollerTapFragment.
        if (currentLevel > 0 && (currentLevel + 5) % 10 == 0) {
            activity.popFragment();
            int toolIndex = ((currentLevel / 10) % 7) + 1;
            // The chosen index is stored before the challenge fragment is added.
            SessionPrefs.setThuThach(toolIndex);
            if (toolIndex == 3) {
                activity.addFragment(new BoomDotFragment(), true);
            } else if (toolIndex == 4) {
                activity.addFragment(new DiffColorFragment(), true);
            } else if (toolIndex == 2) {
                activity.addFragment(new MemoriesFragment(), true);
            } else if (toolIndex == 5) {
                activity.addFragment(new QuickMovingFragment(), true);
            } else if (toolIndex == 1) {
                activity.addFragment(new FindSamePicFragment(), true);
            } else {
                activity.addFragment(new TrollerTapFragment(), true);
            }
        } else {
            // Restores the question layout that onCorrectAnswer or buyNextQuestion hid, then loads
            // the level now stored in SessionPrefs.
            hintLayout.setVisibility(View.VISIBLE);
            hintQuestionLayout.setVisibility(View.VISIBLE);
            singerNameText.setVisibility(View.GONE);
            resultText.setVisibility(View.GONE);
            coinBonusText.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            adView.setVisibility(View.GONE);
            loadLevel();
        }
    }

    private void buyNextQuestion() {
        // Same affordability rule with a cost of 100.
        if (coinCount - 100 < -1) {
            if (!toastSuppressed) {
                ToastHelper.showToast(activity, resources.getString(R.string.not_enough_coin));
            }
        } else {
            // Marks the level as passed, shows the answer's name and the next button, and hides
            // the hint area, as a correct answer does but without the 5-coin reward or the result
            // text.
            SessionPrefs.setCurrentNumberQuestion("" + (currentLevel + 1));
            scratchView.fillBackground();
            percentText.setText(String.format("%.2f", 0.0d) + "%");
            nextButton.setVisibility(View.VISIBLE);
            hintLayout.setVisibility(View.GONE);
            hintQuestionLayout.setVisibility(View.GONE);
            adView.setVisibility(View.VISIBLE);
            singerNameText.setVisibility(View.VISIBLE);
            singerNameText.setText(currentQuestion.getName());
            // True first at level 40, then at 60, 80 and so on; otherwise, levels where
            // currentLevel % 3 == 2, such as 2, 5 and 8, call initToast.
            if (currentLevel > 38 && currentLevel % 20 == 0) {
                DialogHelper.showDialog(activity, "Yes", "No", resources.getString(R.string.dialog_click_ad_title), resources.getString(R.string.dialog_click_ad_des), new DialogHelper.DialogCallback() {
                    @Override
                    public void onConfirm() {
                        activity.tryShowAdRandom();
                        adWatched = true;
                    }
                    @Override
                    public void onCancel() {
                    }
                });
            } else if (currentLevel % 3 == 2) {
                activity.initToast();
            }
            coinCount = coinCount - 100;
            SessionPrefs.setCoin(coinCount);
            coinText.setText("" + (coinCount + 1));
        }
    }

    /**
     * Fills the first empty slot with its correct letter, hides one free hint tile with the same
     * letter, and removes that slot from answerLetters. From then on, the fill check and the
     * answer check skip it.
     */
    private void revealLetter() {
        if (!allSlotsFilled) {
            // Same affordability rule with a cost of 5.
            if (coinCount - 5 >= -1) {
                coinCount = coinCount - 5;
                SessionPrefs.setCoin(coinCount);
                coinText.setText("" + (coinCount + 1));
                // Only the first empty slot in list order is filled. The method returns right
                // after removing that slot, so the loop never continues over the changed list.
                for (AnswerLetter answerLetter : answerLetters) {
                    if (answerLetter.getObjectHint() == null) {
                        TextView answerText = (TextView) answerLetter.getChild().findViewById(R.id.tvContent);
                        answerText.setText(answerLetter.getText());
                        answerText.setTextColor(Color.CYAN);
                        // The first still-visible hint tile with the same letter is hidden; if
                        // none is visible, the slot is filled anyway and no tile is hidden.
                        for (HintLetter hintLetter : hintLetters) {
                            if (hintLetter.getText().equals(answerLetter.getText()) && hintLetter.getChild().getVisibility() == View.VISIBLE) {
                                hintLetter.getChild().setVisibility(View.INVISIBLE);
                                break;
                            }
                        }
                        answerLetters.remove(answerLetter);
                        // If this reveal empties answerLetters, checkAllSlotsFilled and
                        // isAnswerCorrect both return true for the empty list, and the level ends
                        // in onCorrectAnswer.
                        if (checkAllSlotsFilled()) {
                            checkAnswer();
                        }
                        return;
                    }
                }
            } else if (!toastSuppressed) {
                ToastHelper.showToast(activity, resources.getString(R.string.not_enough_coin));
            }
        }
    }

    /**
     * Updates allSlotsFilled as a side effect besides returning it; an empty list counts as
     * filled.
     */
    private boolean checkAllSlotsFilled() {
        for (int i = 0; i < answerLetters.size(); i++) {
            if (answerLetters.get(i).getObjectHint() == null) {
                allSlotsFilled = false;
                return false;
            }
        }
        allSlotsFilled = true;
        return true;
    }

    private void checkAnswer() {
        // On a wrong answer, the slots keep their letters and allSlotsFilled stays true, so hint
        // taps stay blocked until the player taps a filled slot to free it.
        if (isAnswerCorrect()) {
            onCorrectAnswer();
        } else {
            playSound(wrongSoundId);
            resultText.setVisibility(View.VISIBLE);
            resultText.setText(resources.getString(R.string.tra_loi_sai));
            resultText.setTextColor(resources.getColor(R.color.pink));
            // Hides the wrong-answer text after hintDelayMs.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resultText.setVisibility(View.GONE);
                }
            }, hintDelayMs);
            // Runs over answerViews, which include revealed slots, and then over the result text.
            for (View answerView : answerViews) {
                new com.b.a.d(answerView).a();
            }
            new com.b.a.d(resultText).a();
        }
    }

    private void onCorrectAnswer() {
        playSound(correctSoundId);
        // The reward is 5 coins, saved at once along with the next level number, so the next
        // loadLevel reads the following question.
        coinCount = coinCount + 5;
        SessionPrefs.setCoin(coinCount);
        coinText.setText("" + (coinCount + 1));
        SessionPrefs.setCurrentNumberQuestion("" + (currentLevel + 1));
        scratchView.fillBackground();
        percentText.setText(String.format("%.2f", 0.0d) + "%");
        nextButton.setVisibility(View.VISIBLE);
        hintLayout.setVisibility(View.GONE);
        hintQuestionLayout.setVisibility(View.GONE);
        coinBonusText.setVisibility(View.VISIBLE);
        adView.setVisibility(View.VISIBLE);
        coinBonusText.setTextColor(activity.randomActionBarColor());
        singerNameText.setVisibility(View.VISIBLE);
        singerNameText.setText(currentQuestion.getName());
        resultText.setVisibility(View.VISIBLE);
        resultText.setText(resources.getString(R.string.tra_loi_dung));
        resultText.setTextColor(resources.getColor(R.color.main_color));
        for (View answerView : answerViews) {
            new com.b.a.c(answerView).a();
        }
        new com.b.a.c(resultText).a();
        // Same level rules as in buyNextQuestion: an ad offer at 40, 60, 80 and so on, otherwise
        // initToast when currentLevel % 3 == 2.
        if (currentLevel > 38 && currentLevel % 20 == 0) {
            DialogHelper.showDialog(activity, "Yes", "No", resources.getString(R.string.dialog_click_ad_title), resources.getString(R.string.dialog_click_ad_des), new DialogHelper.DialogCallback() {
                @Override
                public void onConfirm() {
                    activity.tryShowAdRandom();
                    adWatched = true;
                }
                @Override
                public void onCancel() {
                }
            });
        } else if (currentLevel % 3 == 2) {
            activity.initToast();
        }
    }

    private boolean isAnswerCorrect() {
        // Compares letters by text, so any hint tile with the right character is accepted, not one
        // particular tile. Revealed slots are no longer in the list and are not checked, and an
        // empty list counts as correct.
        for (AnswerLetter answerLetter : answerLetters) {
            if (answerLetter.getObjectHint() == null || !answerLetter.getText().equals(answerLetter.getObjectHint().getText())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.debug("MainFrg- Onstart");
        // Pays the 200-coin ad bonus flagged by onStop and saves it at once.
        if (bonusPending) {
            bonusPending = false;
            coinCount = coinCount + 200;
            SessionPrefs.setCoin(coinCount);
            coinText.setText("" + (coinCount + 1));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.debug("MainFrg- onStop");
        if (adWatched) {
            bonusPending = true;
            adWatched = false;
        }
        // Coins and progress are saved on every stop, which also covers gift rewards that were
        // only added to coinCount.
        SessionPrefs.setCoin(coinCount);
        SessionPrefs.setAchievements(progress);
        saveUserToDatabase();
    }

    private ArrayList<PathSegment> loadScratchItems() {
        // May return null or an empty list; LoadDataTask checks for both before drawing.
        return SessionPrefs.getPaths();
    }

    private class LoadDataTask extends AsyncTask<Void, Void, Void> {
        private LoadDataTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.loadColors();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Waits 2 seconds, then redraws the strokes saved in onDestroyView; onPostExecute
                // then recomputes the percentage from them on the UI thread.
                Thread.sleep(2000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ArrayList<PathSegment> items = loadScratchItems();
            if (items != null && items.size() > 0) {
                scratchView.drawPaths(items);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            scratchView.refreshPercent();
            activity.initState();
        }
    }

    private class ShuffleTask extends AsyncTask<Void, Void, Void> {
        /**
         * Callback run on the UI thread once the shuffled list is saved and initState has run.
         */
        private OnFinishedListener finishListener;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.loadColors();
        }

        public ShuffleTask(OnFinishedListener onFinishedListener) {
            finishListener = onFinishedListener;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Shuffles the list returned by getItems and saves it through setQuestions.
            Collections.shuffle(activity.getItems());
            SessionPrefs.setQuestions(activity.getItems());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            activity.initState();
            if (finishListener != null) {
                finishListener.onFinished();
            }
        }
    }

    /**
     * Lets ShuffleTask report completion; btnNext uses it to load the next level only after the
     * reshuffle.
     */
    public interface OnFinishedListener {
        void onFinished();
    }

    /**
     * Bound to one answer slot and its view for the life of the level.
     */
    private class AnswerClickListener implements View.OnClickListener {
        private AnswerLetter answerLetter;
        private View answerSlotView;

        public AnswerClickListener(AnswerLetter answerLetter, View answerView) {
            this.answerLetter = answerLetter;
            answerSlotView = answerView;
        }

        @Override
        public void onClick(View view) {
            // Only a filled slot reacts: its hint tile becomes visible again, the slot empties,
            // and allSlotsFilled drops so hints are accepted again. Slots filled by revealLetter
            // hold no hint, so tapping them does nothing.
            if (answerLetter.getObjectHint() != null) {
                playSound(clickAnswerSoundId);
                allSlotsFilled = false;
                answerLetter.getObjectHint().getChild().setVisibility(View.VISIBLE);
                answerLetter.setObjectHint(null);
                ((TextView) answerSlotView.findViewById(R.id.tvContent)).setText("");
            }
        }
    }

    /**
     * Bound to one hint tile and its letter.
     */
    private class HintClickListener implements View.OnClickListener {
        private HintLetter hintLetter;
        private View hintView;

        public HintClickListener(HintLetter hintLetter, View hintView) {
            this.hintLetter = hintLetter;
            this.hintView = hintView;
        }

        @Override
        public void onClick(View view) {
            if (!allSlotsFilled) {
                playSound(clickHintSoundId);
                // INVISIBLE keeps the tile's space in the flow layout, so the other hint tiles do
                // not shift.
                hintView.setVisibility(View.INVISIBLE);
                // The letter goes into the first empty slot in list order, and the fill check runs
                // right after, calling checkAnswer when that was the last empty slot.
                for (int i = 0; i < answerLetters.size(); i++) {
                    AnswerLetter answerLetter = answerLetters.get(i);
                    if (answerLetter.getObjectHint() == null) {
                        answerLetter.setObjectHint(hintLetter);
                        ((TextView) answerLetter.getChild().findViewById(R.id.tvContent)).setText(answerLetter.getObjectHint().getText());
                        if (checkAllSlotsFilled()) {
                            checkAnswer();
                        }
                        return;
                    }
                }
            }
        }
    }
}
