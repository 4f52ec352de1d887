/*
 * Static accessors over one private SharedPreferences file, "account-session", which every method
 * opens afresh through MyApplication.getInstance(); so none may run before the application's
 * onCreate has set that instance. Values are kept three ways: plain booleans, ints, longs and
 * strings; numbers and flags turned into text, passed through encryptString before storage and
 * through decryptString plus a parse on reading, with a fixed fallback on any failure; and
 * Serializable objects turned into text by ObjectSerializer inside saveObject and loadObject.
 * Setters call commit(), which writes synchronously on the calling thread and returns whether the
 * write succeeded.
 */
package net.tk.batchuhot.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import net.tk.batchuhot.MyApplication;
import net.tk.batchuhot.ui.model.ImageItem;
import net.tk.batchuhot.ui.model.PathSegment;
import net.tk.batchuhot.ui.model.PlayerInfo;
import net.tk.batchuhot.ui.model.PromoInfo;
import net.tk.batchuhot.ui.fragments.thuthach.trollertap.entity.MainDot;
import net.tk.batchuhot.util.io.ObjectSerializer;
import net.tk.doannghesi.R;

public class SessionPrefs {
    /**
     * Builds a DES key from the bytes of the app_id string resource on every call. DESKeySpec
     * takes the first 8 bytes and throws if there are fewer. The result is the Base64 text that
     * DesCipher.encrypt produces. Any exception is swallowed and yields "", which the calling
     * setter then commits as the stored value.
     */
    private static String encryptString(String value) {
        String string = MyApplication.getInstance().getApplicationContext().getResources().getString(R.string.app_id);
        String encrypted = "";

        try {
            DESKeySpec keySpec = new DESKeySpec(string.getBytes());
            SecretKeyFactory keyFac = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFac.generateSecret(keySpec);

            // Create an encrypter/decrypter class
            DesCipher cipher = new DesCipher(key);

            // Encrypt the string
            encrypted = cipher.encrypt(value);

            // Every ciphertext is written to the debug log under the tag "TAG".
            Log.d("TAG", "encryption: " + encrypted);
        } catch (Exception e) {
            encrypted = "";
        }

        return encrypted;
    }

    /**
     * The key must be derived exactly as in encryptString, from the same app_id resource, or
     * stored values will not decrypt. Any failure returns "", for example Base64 or padding errors
     * on text that was never encrypted. Every numeric getter then fails to parse that and
     * substitutes its own fallback.
     */
    private static String decryptString(String value) {
        String string = MyApplication.getInstance().getApplicationContext().getResources().getString(R.string.app_id);
        String decrypted ="";
        try {
            DESKeySpec keySpec = new DESKeySpec(string.getBytes());
            SecretKeyFactory keyFac = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFac.generateSecret(keySpec);
            // Create an encrypter/decrypter class
            DesCipher cipher = new DesCipher(key);

            // Decrypt the string
            decrypted = cipher.decrypt(value);
            // The recovered plaintext is also logged under "TAG".
            Log.d("TAG", "decrypted: " + decrypted);
        } catch (Exception e) {
            decrypted ="";
        }
        return decrypted;
    }

    /**
     * When TIME_FIRST is absent the default is the current clock, so each call before setFirstTime
     * returns a fresh, different value.
     */
    public static long getFirstTime() {
        long times = 0;
        SharedPreferences pref = MyApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("account-session", Context.MODE_PRIVATE);

        times = pref.getLong("TIME_FIRST",
                System.currentTimeMillis());
        return times;
    }

    /**
     * Stores any long under TIME_FIRST; MyApplication passes System.currentTimeMillis() on first
     * launch.
     */
    public static boolean setFirstTime(long day) {
        boolean success = false;
        Editor editer = MyApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("account-session", Context.MODE_PRIVATE).edit();
        editer.putLong("TIME_FIRST", day);
        success = editer.commit();
        return success;
    }

    public static String getFriendList() {
        String idList = "";
        SharedPreferences pref = MyApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("account-session", Context.MODE_PRIVATE);
        // Kept as plain, unencrypted text; an absent entry returns "".
        idList = pref.getString("PREFS_LIST_FB_FRIEND",
                "");
        return idList;
    }

    public static boolean setFriendList(String idList) {
        boolean success = false;
        Editor editer = MyApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("account-session", Context.MODE_PRIVATE).edit();
        editer.putString("PREFS_LIST_FB_FRIEND", idList);
        success = editer.commit();
        return success;
    }

    //ST_Q
    public static int getStartQuestion() {
        // An absent START_QUESTION reads as "". Failed decryption or non-numeric text then falls
        // back to 0, so a stored 0 cannot be told apart from an unreadable entry.
        int st_Q = 0;
        SharedPreferences pref = MyApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("account-session", Context.MODE_PRIVATE);
        String value = pref.getString("START_QUESTION",
                "");
        String decrypted = decryptString(value);
        try {
            st_Q = Integer.parseInt(decrypted);
        } catch (Exception e) {
            st_Q = 0;
        }

        return st_Q;
    }

    public static boolean setStartQuestion(int st_Q) {
        boolean success = false;
        Editor editer = MyApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("account-session", Context.MODE_PRIVATE).edit();
        // The int becomes its decimal text before encryption, for example 12 becomes "12", which
        // is the form getStartQuestion parses back.
        editer.putString("START_QUESTION", encryptString(st_Q + ""));
        success = editer.commit();
        return success;
    }

    //TlTh
    public static int getThuThach() {
        // Same encrypted-int pattern as getStartQuestion, under PREFS_THUTHACH, with 0 as the
        // fallback.
        int ThuThach = 0;
        SharedPreferences pref = MyApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("account-session", Context.MODE_PRIVATE);
        String value = pref.getString("PREFS_THUTHACH",
                "");
        String decrypted = decryptString(value);
        try {
            ThuThach = Integer.parseInt(decrypted);
        } catch (Exception e) {
            ThuThach = 0;
        }

        return ThuThach;
    }

    public static boolean setThuThach(int ThuThach) {
        boolean success = false;
        Editor editer = MyApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("account-session", Context.MODE_PRIVATE).edit();
        // If encryptString fails, "" is committed, commit still reports success, and getThuThach
        // then reads 0.
        editer.putString("PREFS_THUTHACH", encryptString(ThuThach + ""));
        success = editer.commit();
        return success;
    }

    //New_Qcs
    public static boolean isNewQcs() {
        // Plain boolean; true when PREFS_NEW_QCS has never been written.
        boolean isNewQcs = true;

        SharedPreferences pref = MyApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("account-session", Context.MODE_PRIVATE);
        isNewQcs = pref.getBoolean(
                "PREFS_NEW_QCS", true);
        return isNewQcs;
    }

    public static boolean setNewQcs(boolean isNewQcs) {
        boolean success = false;
        Editor editer = MyApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("account-session", Context.MODE_PRIVATE).edit();
        editer.putBoolean("PREFS_NEW_QCS", isNewQcs);
        success = editer.commit();
        return success;
    }

    // ShowAds Admob
    public static boolean isShowAdMob() {
        boolean isShowAdMob = true;

        SharedPreferences pref = MyApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("account-session", Context.MODE_PRIVATE);
        // Defaults to true, so this reads as on until setShowAdMob(false) has been committed.
        isShowAdMob = pref.getBoolean("PREFS_ShowAdMob", true);
        return isShowAdMob;
    }

    public static boolean setShowAdMob(boolean isShowAdMob) {
        boolean success = false;
        Editor editer = MyApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("account-session", Context.MODE_PRIVATE).edit();
        editer.putBoolean("PREFS_ShowAdMob", isShowAdMob);
        success = editer.commit();
        return success;
    }

    // NoAds FireBase
    public static boolean isNoAdsFireBase() {
        boolean isNoAdsFireBase = false;

        SharedPreferences pref = MyApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("account-session", Context.MODE_PRIVATE);
        // Plain boolean under NoAdsFireBase, false until set.
        isNoAdsFireBase = pref.getBoolean("NoAdsFireBase", false);
        return isNoAdsFireBase;
    }

    public static boolean setNoAdsFireBase(boolean isNoAdsFireBase) {
        boolean success = false;
        Editor editer = MyApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("account-session", Context.MODE_PRIVATE).edit();
        editer.putBoolean("NoAdsFireBase", isNoAdsFireBase);
        success = editer.commit();
        return success;
    }

    //VERSION
    public static int getVersionCode() {
        int VERSION_CODE = 0;
        SharedPreferences pref = MyApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("account-session", Context.MODE_PRIVATE);
        // 0 covers both an absent entry and a stored 0.
        VERSION_CODE = pref.getInt(
                "PREFS_VERSION_CODE", 0);
        return VERSION_CODE;
    }

    public static boolean setVersionCode(int VERSION_CODE) {
        boolean success = false;
        Editor editer = MyApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("account-session", Context.MODE_PRIVATE).edit();
        editer.putInt("PREFS_VERSION_CODE", VERSION_CODE);
        success = editer.commit();
        return success;
    }

    //Display_count
    public static int getDisplayCount() {
        int DisplayCount = 10;
        SharedPreferences pref = MyApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("account-session", Context.MODE_PRIVATE);
        // Plain int under the key "Hienthi", returning 10 when absent.
        DisplayCount = pref.getInt(
                "Hienthi", 10);
        return DisplayCount;
    }

    public static boolean setDisplayCount(int DisplayCount) {
        boolean success = false;
        Editor editer = MyApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("account-session", Context.MODE_PRIVATE).edit();
        editer.putInt("Hienthi", DisplayCount);
        success = editer.commit();
        return success;
    }

    //QC
    public static int getQcsVersion() {
        int VERSION_QCS = 0;
        SharedPreferences pref = MyApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("account-session", Context.MODE_PRIVATE);
        // Plain int under PREFS_QCS_VER; absent reads as 0.
        VERSION_QCS = pref.getInt(
                "PREFS_QCS_VER", 0);
        return VERSION_QCS;
    }

    public static boolean setQcsVersion(int VERSION_QCS) {
        boolean success = false;
        Editor editer = MyApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("account-session", Context.MODE_PRIVATE).edit();
        editer.putInt("PREFS_QCS_VER", VERSION_QCS);
        success = editer.commit();
        return success;
    }

    //QCS_install
    @SuppressWarnings("unchecked")
    public static ArrayList<String> getQcsInstalled() {
        // Never returns null. A null from loadObject, an IOException, or a ClassCastException from
        // a stored value of another type all give a new empty list. Because of generic erasure the
        // cast checks only that the object is an ArrayList, not its elements. Changes to the
        // returned list reach storage only through setQcsInstalled.
        ArrayList<String> listInstall = null;

        try {
            listInstall = (ArrayList<String>) loadObject("PREFS_QCS_INSTALL");
            if (listInstall == null) {
                listInstall = new ArrayList<String>();
            }
        } catch (Exception e) {
            listInstall = new ArrayList<String>();
        }

        return listInstall;
    }

    public static boolean setQcsInstalled(ArrayList<String> listInstall) {
        boolean success = false;

        try {
            // An IOException from serialization is turned into false instead of being thrown, so
            // false means either serialization or commit failed.
            success = saveObject("PREFS_QCS_INSTALL", listInstall);
        } catch (Exception e) {
            success = false;
        }

        return success;
    }

    public static PlayerInfo getQcsClick() {
        PlayerInfo info = null;

        try {
            // Every exception is caught, including ClassCastException, so info stays null when
            // loading fails or the stored object is not a PlayerInfo.
            info = (PlayerInfo) loadObject("PREFS_QCS_CLICK");
        } catch (Exception e) {
        }

        return info;
    }

    public static boolean setQcsClick(PlayerInfo info) {
        boolean success = false;

        try {
            success = saveObject("PREFS_QCS_CLICK", info);
        } catch (Exception e) {
            success = false;
        }

        return success;
    }

    public static void clearQcsClick() {
        // Deletes the PREFS_QCS_CLICK entry through remove, so later getQcsClick calls see an
        // absent key.
        remove("PREFS_QCS_CLICK");
    }

    public static PromoInfo getAdsObject() {
        PromoInfo info = null;

        try {
            // A stored object that is not a PromoInfo, like any other exception, leaves info null.
            info = (PromoInfo) loadObject("PREFS_Ads_OBJECT");
        } catch (Exception e) {
        }

        return info;
    }

    public static boolean setAdsObject(PromoInfo info) {
        boolean success = false;

        try {
            success = saveObject("PREFS_Ads_OBJECT", info);
        } catch (Exception e) {
            success = false;
        }

        return success;
    }

    //PREFS_ONLY_FB_USER
    public static boolean isOnlyFbUser() {
        boolean isOnly = true;
        SharedPreferences pref = MyApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("account-session", Context.MODE_PRIVATE);
        // Plain boolean, true when PREFS_ONLY_FB_USER is absent.
        isOnly = pref.getBoolean(
                "PREFS_ONLY_FB_USER", true);
        return isOnly;
    }

    public static boolean setOnlyFbUser(boolean isOnly) {
        boolean success = false;
        Editor editer = MyApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("account-session", Context.MODE_PRIVATE).edit();
        editer.putBoolean("PREFS_ONLY_FB_USER", isOnly);
        success = editer.commit();
        return success;
    }

    public static long getDay() {
        // -1 marks an absent or unreadable PREFS_DAY, so a stored -1 looks the same as no value.
        // The text is parsed with Long.parseLong, so values beyond the int range survive.
        long DAY = -1;
        SharedPreferences pref = MyApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("account-session", Context.MODE_PRIVATE);
        String value = pref.getString(
                "PREFS_DAY", "");
        String decrypted = decryptString(value);
        try {
            DAY = Long.parseLong(decrypted);
        } catch (Exception e) {
            DAY = -1;
        }
        return DAY;
    }

    public static boolean setDay(long DAY) {
        boolean success = false;
        Editor editer = MyApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("account-session", Context.MODE_PRIVATE).edit();
        // The long becomes decimal text before encryption, for example 20 becomes "20".
        editer.putString("PREFS_DAY", encryptString(DAY + ""));
        success = editer.commit();
        return success;
    }

    //login FB
    public static boolean isLoggedFb() {
        boolean isLoggedFb = false;
        SharedPreferences pref = MyApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("account-session", Context.MODE_PRIVATE);
        // Plain boolean under LOGGED_FB, false until set.
        isLoggedFb = pref.getBoolean("LOGGED_FB", false);
        return isLoggedFb;
    }

    public static boolean setLoggedFb(boolean isLoggedFb) {
        boolean success = false;
        Editor editer = MyApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("account-session", Context.MODE_PRIVATE).edit();
        editer.putBoolean("LOGGED_FB", isLoggedFb);
        success = editer.commit();
        return success;
    }

    //Binhchon
    public static boolean isBinhChon(){
        boolean isBinhChon = false;
        SharedPreferences pref = MyApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("account-session", Context.MODE_PRIVATE);
        // Reads PREFS_IsBinhChon as a plain boolean, false when absent.
        isBinhChon = pref.getBoolean("PREFS_IsBinhChon", false);
        return isBinhChon;
    }
    //First_Nghesi
    public static boolean isFirstNghesi() {
        boolean isFirst = false;
        SharedPreferences pref = MyApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("account-session", Context.MODE_PRIVATE);
        // Plain boolean under PREFS_first_nghesi, false when absent.
        isFirst = pref.getBoolean("PREFS_first_nghesi", false);
        return isFirst;
    }

    public static boolean setFirstNghesi(boolean isFirst) {
        boolean success = false;
        Editor editer = MyApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("account-session", Context.MODE_PRIVATE).edit();
        editer.putBoolean("PREFS_first_nghesi", isFirst);
        success = editer.commit();
        return success;
    }

    /**
     * MyApplication.onCreate runs its first-launch setup while this returns false, which is the
     * default for an absent key, and then stores true. So true here means that setup has already
     * run.
     */
    public static boolean isFirstGetTime() {
        boolean isFirstTime = false;
        SharedPreferences pref = MyApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("account-session", Context.MODE_PRIVATE);
        isFirstTime = pref.getBoolean("PREFS_FIRST_GET_TIME", false);
        return isFirstTime;
    }

    public static boolean setFirstGetTime(boolean isFirstTime) {
        boolean success = false;
        Editor editer = MyApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("account-session", Context.MODE_PRIVATE).edit();
        editer.putBoolean("PREFS_FIRST_GET_TIME", isFirstTime);
        success = editer.commit();
        return success;
    }

    public static boolean isFirstSpinNow() {
        boolean isFirstSpinNow = false;
        SharedPreferences pref = MyApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("account-session", Context.MODE_PRIVATE);
        // Stored as encrypted "true" or "false". Boolean.parseBoolean returns true only for "true"
        // in any letter case. So an absent entry, or a failed decryption that gives "", reads as
        // false.
        String string = pref.getString("PREFS_FIRST_SPIN_NOW", "");
        String decrypted = decryptString(string);
        try {
            isFirstSpinNow = Boolean.parseBoolean(decrypted);
        } catch (Exception e) {
            isFirstSpinNow = false;
        }
        return isFirstSpinNow;
    }

    // No ads with purchased
    public static boolean isNoAdsSku() {
        boolean isNoAdsSku = false;
        SharedPreferences pref = MyApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("account-session", Context.MODE_PRIVATE);
        // Plain boolean under NoAdsSKU, false until set.
        isNoAdsSku = pref.getBoolean("NoAdsSKU", false);
        return isNoAdsSku;
    }

    public static boolean setNoAdsSku(boolean isNoAdsSku) {
        boolean success = false;
        Editor editer = MyApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("account-session", Context.MODE_PRIVATE).edit();
        editer.putBoolean("NoAdsSKU", isNoAdsSku);
        success = editer.commit();
        return success;
    }

    public static boolean setFirstSpinNow(boolean isFirstSpinNow) {
        boolean success = false;
        Editor editer = MyApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("account-session", Context.MODE_PRIVATE).edit();
        // The flag becomes "true" or "false" before encryption, which is the text isFirstSpinNow
        // parses back.
        editer.putString("PREFS_FIRST_SPIN_NOW", encryptString(isFirstSpinNow + ""));
        success = editer.commit();
        return success;
    }

    public static boolean isVip() {
        boolean isVip = false;
        SharedPreferences pref = MyApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("account-session", Context.MODE_PRIVATE);
        // Same encrypted-boolean pattern as isFirstSpinNow, under PREFS_ivpi: only a decrypted
        // "true" in any letter case yields true.
        String string = pref.getString("PREFS_ivpi", "");
        String decrypted = decryptString(string);
        try {
            isVip = Boolean.parseBoolean(decrypted);
        } catch (Exception e) {
            isVip = false;
        }
        return isVip;
    }

    public static boolean setVip(boolean isVip) {
        boolean success = false;
        Editor editer = MyApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("account-session", Context.MODE_PRIVATE).edit();
        // If encryptString fails, "" is committed and isVip afterwards reads false.
        editer.putString("PREFS_ivpi", encryptString(isVip + ""));
        success = editer.commit();
        return success;
    }

    public static boolean isFirstHintGame() {
        boolean isFirstHintGame = false;
        SharedPreferences pref = MyApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("account-session", Context.MODE_PRIVATE);
        // Plain boolean under prefsFirstHintGame, false when absent.
        isFirstHintGame = pref.getBoolean("prefsFirstHintGame", false);
        return isFirstHintGame;
    }

    public static boolean setFirstHintGame(boolean isFirst) {
        boolean success = false;
        Editor editer = MyApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("account-session", Context.MODE_PRIVATE).edit();
        editer.putBoolean("prefsFirstHintGame", isFirst);
        success = editer.commit();
        return success;
    }

    public static boolean isFirstRating() {
        boolean isFirst = false;
        SharedPreferences pref = MyApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("account-session", Context.MODE_PRIVATE);
        // Plain boolean under prefsFirstRating, false when absent.
        isFirst = pref.getBoolean("prefsFirstRating", false);
        return isFirst;
    }

    public static boolean setFirstRating(boolean isFirst) {
        boolean success = false;
        Editor editer = MyApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("account-session", Context.MODE_PRIVATE).edit();
        editer.putBoolean("prefsFirstRating", isFirst);
        success = editer.commit();
        return success;
    }

    public static boolean isMusic() {
        boolean isMusic = true;
        SharedPreferences pref = MyApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("account-session", Context.MODE_PRIVATE);
        // Defaults to true, so music counts as on until setMusic(false) is stored.
        isMusic = pref.getBoolean("prefsMusic", true);
        return isMusic;
    }

    public static boolean setMusic(boolean isMusic) {
        boolean success = false;
        Editor editer = MyApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("account-session", Context.MODE_PRIVATE).edit();
        editer.putBoolean("prefsMusic", isMusic);
        success = editer.commit();
        return success;
    }

    public static boolean isSound() {
        boolean isSound = true;
        SharedPreferences pref = MyApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("account-session", Context.MODE_PRIVATE);
        // Defaults to true, so sound counts as on until setSound(false) is stored.
        isSound = pref.getBoolean("prefsSound", true);
        return isSound;
    }

    public static boolean setSound(boolean isSound) {
        boolean success = false;
        Editor editer = MyApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("account-session", Context.MODE_PRIVATE).edit();
        editer.putBoolean("prefsSound", isSound);
        success = editer.commit();
        return success;
    }

    //currentNumberQuestion
    public static int getCurrentNumberQuestion() {
        int currentNumberQuestion = 0;
        SharedPreferences pref = MyApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("account-session", Context.MODE_PRIVATE);

        // Here the default is the raw text "0", which still passes through decryptString. An
        // absent entry, a failed decryption or non-numeric text all end at 0.
        String string = pref.getString("prefsCurrentNumberQuestion", "0");
        try {
            currentNumberQuestion = Integer.parseInt(decryptString(string));
        } catch (Exception e) {
            currentNumberQuestion = 0;
        }
        return currentNumberQuestion;
    }

    /**
     * Takes text rather than an int and encrypts it as given. Callers must pass decimal digits
     * such as "7"; anything else reads back as 0.
     */
    public static boolean setCurrentNumberQuestion(String currentNumberQuestion) {
        boolean success = false;
        Editor editer = MyApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("account-session", Context.MODE_PRIVATE).edit();
        editer.putString("prefsCurrentNumberQuestion", encryptString(currentNumberQuestion));
        success = editer.commit();
        return success;
    }

    //Spin
    public static int getSpin() {
        // -1 marks an absent or unreadable prefsSpin, so a stored -1 looks the same as no value.
        int spin = -1;
        SharedPreferences pref = MyApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("account-session", Context.MODE_PRIVATE);

        String string = pref.getString("prefsSpin", "");
        try {
            spin = Integer.parseInt(decryptString(string));
        } catch (Exception e) {
            spin = -1;
        }
        return spin;
    }

    public static boolean setSpin(int spin) {
        boolean success = false;
        Editor editer = MyApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("account-session", Context.MODE_PRIVATE).edit();
        editer.putString("prefsSpin", encryptString(spin + ""));
        success = editer.commit();
        return success;
    }

    //Reveal percent limit
    public static int getRevealPercentLimit() {
        // Falls back to 5 whenever PREFS_Tlc is absent or cannot be decrypted and parsed.
        int revealPercentLimit = 5;
        SharedPreferences pref = MyApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("account-session", Context.MODE_PRIVATE);

        String string = pref.getString("PREFS_Tlc", "");
        try {
            revealPercentLimit = Integer.parseInt(decryptString(string));
        } catch (Exception e) {
            revealPercentLimit =  5;
        }
        return revealPercentLimit;
    }

    public static boolean setRevealPercentLimit(int revealPercentLimit) {
        boolean success = false;
        Editor editer = MyApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("account-session", Context.MODE_PRIVATE).edit();
        editer.putString("PREFS_Tlc", encryptString(revealPercentLimit + ""));
        success = editer.commit();
        return success;
    }

    //TimeSpin
    public static boolean setTimeSpinCountDown(int timeSpin) {
        boolean success = false;
        Editor editer = MyApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("account-session", Context.MODE_PRIVATE).edit();
        editer.putString("prefsTimeSpinCountDown", encryptString(timeSpin + ""));
        success = editer.commit();
        return success;
    }

    //Coin
    public static int getCoin() {
        // Returns 49 whenever prefsCoin is absent or unreadable. A fresh install therefore starts
        // at 49, and an entry whose decryption fails also reads as 49.
        int Coin = 49;
        SharedPreferences pref = MyApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("account-session", Context.MODE_PRIVATE);

        String string = pref.getString("prefsCoin", "");
        try {
            Coin = Integer.parseInt(decryptString(string));
        } catch (Exception e) {
            Coin = 49;
        }
        return Coin;
    }

    /**
     * Encrypted decimal text, for example 120 becomes "120". A failed encryption commits "", and
     * the next getCoin reads 49.
     */
    public static boolean setCoin(int Coin) {
        boolean success = false;
        Editor editer = MyApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("account-session", Context.MODE_PRIVATE).edit();
        editer.putString("prefsCoin", encryptString(Coin + ""));
        success = editer.commit();
        return success;
    }

    //Diamonds
    public static int getDiamonds() {
        // -1 when PREFS_KC is absent or unreadable.
        int diamonds = -1;
        SharedPreferences pref = MyApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("account-session", Context.MODE_PRIVATE);

        String string = pref.getString("PREFS_KC", "");
        try {
            diamonds = Integer.parseInt(decryptString(string));
        } catch (Exception e) {
            diamonds =  -1;
        }
        return diamonds;
    }

    public static boolean setDiamonds(int diamonds) {
        boolean success = false;
        Editor editer = MyApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("account-session", Context.MODE_PRIVATE).edit();
        editer.putString("PREFS_KC", encryptString(diamonds + ""));
        success = editer.commit();
        return success;
    }

    //RUNNABLE
    public static int getRunnableBackgroundTime() {
        // Plain int, returning 10000 when PREFS_TIME_RUNNABLE_BACKGROUND is absent.
        int timeDelay = 10000;
        SharedPreferences pref = MyApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("account-session", Context.MODE_PRIVATE);
        timeDelay = pref
                .getInt("PREFS_TIME_RUNNABLE_BACKGROUND", 10000);
        return timeDelay;
    }

    /**
     * Serializes any Serializable under PREFS_Achievements; an IOException from serialization
     * becomes false.
     */
    public static boolean setAchievements(Serializable item) {
        boolean success = false;
        try {
            success = saveObject("PREFS_Achievements", item);
        } catch (IOException e) {
            success = false;
        }

        return success;
    }

    public static Object getAchievements() {
        Object item = null;
        try {
            // Returns the deserialized object as Object, or null after an IOException; the caller
            // must cast it.
            item = loadObject("PREFS_Achievements");
        } catch (IOException e) {
        }

        return item;
    }

    public static ArrayList<PathSegment> getPaths() {
        ArrayList<PathSegment> list = null;
        try {
            // The cast is unchecked and only IOException is caught here. That exception prints its
            // stack trace and the method returns null.
            list = (ArrayList<PathSegment>) loadObject("PREFS_PATHS");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }


    public static void setPaths(ArrayList<PathSegment> paths) {
        try {
            // The commit result from saveObject is discarded, so callers cannot learn whether the
            // write succeeded.
            saveObject("PREFS_PATHS", paths);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static ArrayList<ImageItem> getQuestions() {
        ArrayList<ImageItem> list = null;
        try {
            // Unchecked cast; an IOException prints its trace and leaves the result null.
            list = (ArrayList<ImageItem>) loadObject("PREFS_LIST_QUESTION");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static void setQuestions(ArrayList<ImageItem> paths) {
        try {
            // As with setPaths, the commit result is discarded.
            saveObject("PREFS_LIST_QUESTION", paths);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //SAVE_OBJECT
    public static boolean saveObject(String tag, Serializable item) throws IOException {
        // Objects share the "account-session" file with the plain and encrypted values, so a tag
        // must not reuse any other key in this class.
        SharedPreferences sharedPreferences = MyApplication.getInstance().getApplicationContext().getSharedPreferences("account-session", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // ObjectSerializer turns the object into a String before it is stored. An IOException from
        // that step propagates to the caller before anything is written.
        editor.putString(tag, ObjectSerializer.serialize(item));

        return editor.commit();
    }

    public static Object loadObject(String tag) throws IOException {
        Object object = null;
        SharedPreferences sharedPreferences = MyApplication.getInstance().getApplicationContext().getSharedPreferences("account-session", Context.MODE_PRIVATE);

        try {
            // A missing tag passes null to deserialize. A ClassNotFoundException, for a stored
            // class not on the classpath, is printed and leaves null. An IOException propagates to
            // the caller.
            object = ObjectSerializer.deserialize(sharedPreferences.getString(tag, null));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return object;
    }

    public static boolean setMainDot(MainDot item) {
        boolean success = false;
        try {
            // Stored under PREFS_MADOQW; an IOException from serialization returns false.
            success = saveObject("PREFS_MADOQW", item);
        } catch (IOException e) {
            success = false;
        }

        return success;
    }

    public static Object getMainDot() {
        Object item = null;
        try {
            // Returns Object, which the caller casts to MainDot; null after an IOException.
            item = loadObject("PREFS_MADOQW");
        } catch (IOException e) {
        }

        return item;
    }

    public static void remove(String tag) {
        SharedPreferences sharedPreferences = MyApplication.getInstance().getApplicationContext().getSharedPreferences("account-session", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Removes any key in the file, whether plain, encrypted or serialized; the commit result
        // is ignored.
        editor.remove(tag);
        editor.commit();
    }


    public static boolean setFbUserObject(Serializable fbUser) {
        boolean success = false;
        try {
            // Stored under fb_user_object; an IOException from serialization becomes false.
            success = saveObject("fb_user_object", fbUser);
        } catch (IOException e) {
            success = false;
        }

        return success;
    }

    public static Object getFbUserObject() {
        Object item = null;
        try {
            // Returns null when loading throws an IOException; otherwise whatever loadObject
            // produced.
            item = loadObject("fb_user_object");
        } catch (IOException e) {
        }

        return item;
    }


}
