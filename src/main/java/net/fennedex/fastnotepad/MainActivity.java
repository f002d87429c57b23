/*
 * Shows the notes of one folder at a time. Notes come from an index string and folders from a
 * newline-joined list, both kept in SharedPreferences. The user can search, move, tick, copy,
 * delete and recolor notes, and can create, rename or delete folders. applyTheme rebuilds the
 * whole layout and its listeners, and then loadNotes fills the list and, when asked, the drawer
 * menu; refreshList and refreshUi run these again for the current folder or search. The unlocked
 * flag blocks loading and drawer clicks until a password or fingerprint dialog succeeds. onCreate
 * also keeps usage counters that decide when rating prompts, support items and ads appear.
 */
package net.fennedex.fastnotepad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import c.h.e.a;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class MainActivity extends NotepadActivity
        implements
        NavigationView.OnNavigationItemSelectedListener {
    /**
     * Read from theme_dark in applyTheme. The night menu item and the theme dialog switch both
     * flip that setting and then rebuild the UI.
     */
    boolean darkTheme = false;
    int backgroundColor;
    int textColor;
    /**
     * False until the lock dialog succeeds or no lock is due. While it is false, loadNotes and
     * onNavigationItemSelected do nothing.
     */
    boolean unlocked = false;
    /**
     * True only for the length of one loadNotes call that should search. Callers set it, call
     * loadNotes and clear it right after.
     */
    boolean searchMode = false;
    /**
     * loadNotes copies searchMode into this field, so refreshList knows to repeat the last search
     * instead of reloading currentFolder.
     */
    boolean wasSearching = false;
    String searchText = "";
    String lastFolder;
    /**
     * The folder whose notes are listed: "" is the default folder and a single space is the trash.
     * During a search it keeps the folder that was shown before the search.
     */
    String currentFolder;
    /**
     * Set by loadNotes when the list holds search results. Back and the search item then return to
     * currentFolder instead of opening another search.
     */
    boolean isSearchResult = false;
    boolean drawerOpen;
    /**
     * Set for 500 ms after a back press that acts on the drawer, so a quick second press is not
     * taken as another drawer action.
     */
    boolean drawerClosing = false;
    boolean bannerReady = false;
    boolean pendingInterstitial = false;

    /**
     * Replaced on each lock dialog that uses the fingerprint. The login button uses its callback
     * when one is present.
     */
    FingerprintAuthenticator fingerprintHelper = null;

    Activity activity;
    Context appContext2;
    private FingerprintReceiver fingerprintReceiver;

    /**
     * Number of seconds added to firstLaunch2 before notifications start. It stays 0 unless
     * notifDiff holds a positive value.
     */
    int notifDelay = 0;
    int adCooldown;
    /**
     * Used in onCreate as an index into a five-entry table, so it has to stay between 0 and 4.
     */
    int adCondition;
    int adMethod;
    int minNotesWithDeleted;
    int minStartMainRuns;
    /**
     * Stays -1 unless onCreate finds the ad criteria met. onCreateOptionsMenu needs it above zero
     * before it offers the support item.
     */
    int minNotesRuns = -1;
    /**
     * -1 until onCreate works out the network from the adCall count.
     */
    int adNetwork = -1;
    boolean showAds = false;
    int times;
    int orientation;
    /**
     * When both handler and pendingTask are set, onDestroy removes the task so it cannot run after
     * the activity is gone.
     */
    Handler handler;
    Runnable pendingTask;

    @Override
    protected void onResume() {
        super.onResume();
        incrementStat("resumeMain");
        hideKeyboardNow();
        Boolean useFingerprint = getDefaultPrefs().getBoolean("preference_fingerprint", false);
        String password = getDefaultPrefs().getString("preference_password", "");
        // When lastTime was never stored it reads as 0, so the elapsed time is huge and a lock is
        // due whenever a password or fingerprint is set.
        Long timeElapsed = (nowMillis() - getDefaultPrefs().getLong("lastTime", 0));
        // A lock is due when a fingerprint or password is set and more than an hour has passed
        // since lastTime. Otherwise the session counts as unlocked right away.
        if ((useFingerprint || !password.isEmpty()) && timeElapsed > DateUtils.HOUR_IN_MILLIS) {
            try {
                setTitle(R.string.app_name);
                // The adapter is cleared so earlier notes stay hidden behind the lock dialog. A
                // missing list view is ignored.
                ListView lv = findViewById(R.id.ListView);
                lv.setAdapter(null);
            } catch (Throwable ignored) { }
            dismissLoginDialog();
            showPasswordDialog(password, useFingerprint);
        } else {
            unlocked = true;
            recordLaunch();
        }
        // This runs in both cases. While locked, loadNotes returns at once, so the list stays
        // empty until unlock calls refreshList again.
        refreshList(true);
        try {
            restoreListState();
        } catch (Throwable ignored) { }
        // wasEditing defaults to true and is cleared here and in applyTheme. So this block runs at
        // most once until the flag is set to true again.
        if (getAppSettings().getBoolean("wasEditing", true)) {
            getAppSettings().edit().putBoolean("wasEditing", false).apply();
            if (showAds) {
                // The pro prompt appears once at most. It needs at least 3 or 5 ads shown (picked
                // at random and passed to getOrPutInt for minAdShownForPro), recommendPro at 1,
                // and proRecommended still at 0.
                int minAdsShownForPro = getOrPutInt("minAdShownForPro", (randomInRange(0, 1) == 0 ? 3 : 5));
                if (getSettingInt("adShown") >= minAdsShownForPro && getSettingInt("recommendPro") == 1 && getSettingInt("proRecommended") == 0) {
                    incrementStat("proRecommended");
                    AlertDialog.Builder builder = new AlertDialog.Builder(appContext2);
                    builder.c(R.string.removeaQ);
                    // Continuing opens the pro settings. The dialog icon comes from
                    // getProDrawable.
                    builder.b(R.string.conti, (dialog, which) -> openProSettings());
                    builder.a(R.string.cancel, (dialog, which) -> dialog.dismiss());
                    builder.a(getProDrawable());
                    builder.a().show();
                } else if (adMethod == 1 || adMethod == 2) {
                    checkAdNetwork(adNetwork);
                }
            }
        }
        if (pendingInterstitial) showInterstitialAd();
    }
    /**
     * Draws a color index from 1 to 4 and turns a draw of 3 into 1, then lets getOrPutInt under
     * proCol give the index used. That index selects from a five-entry table in which entries 0
     * and 1 are the same drawable.
     */
    public int getProDrawable() {
        int randomColor = randomInRange(1, 4);
        randomColor = getOrPutInt("proCol", (randomColor == 3 ? 1 : randomColor));
        return new int[]{R.drawable.pro_b, R.drawable.pro_b, R.drawable.pro_p, R.drawable.pro_o, R.drawable.pro_r}[randomColor];
    }
    public void maybeShowRateDialog() {
        // Opens the rating dialog only if it has never been shown (showRateDialog counts
        // accessibleRatingRuns) and noRateDialog is not 1.
        if (getSettingInt("accessibleRatingRuns") == 0 && getSettingInt("noRateDialog") != 1) {
            showRateDialog();
        }
    }
    public void showRateDialog() {
        // The counter goes up first, so maybeShowRateDialog will not open the dialog again even if
        // it is closed without a rating.
        incrementStat("accessibleRatingRuns");
        AlertDialog.Builder builder = createDialogBuilder(this, darkTheme);
        LayoutInflater inflater = getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_rate, null);
        builder.b(v);
        // Kept in rateDialog because starClick, rateSend and rateClose are wired from the layout;
        // they look up its views and dismiss it.
        rateDialog = builder.a();
        rateDialog.show();
    }
    public void undoRecycle(View v) {
        try {
            // recycledNoteId holds the backup string that the trash button built before emptying
            // the trash, not a note ID. Restoring it brings the deleted notes back.
            restoreBackupString(recycledNoteId);
        } catch (Throwable t) {
            logAndReport(t, 81);
        }
        // " " is the trash folder, shown again so the restored notes are visible. loadNotes also
        // hides the undo chip and clears recycledNoteId.
        loadNotes(" ", true);
    }
    public void rateClose(View v) {
        rateDialog.dismiss();
    }
    public void showThemeDialog() {
        try {
            AlertDialog.Builder builderSingle = createDialogBuilder(this, darkTheme);
            LayoutInflater li = getLayoutInflater();
            View v = li.inflate(R.layout.dialog, null);
            builderSingle.b(v);
            builderSingle.b(getResourceString(R.string.apptheme));
            builderSingle.b(getResourceString(R.string.cancel), null);
            themeDialog = builderSingle.a();
            themeDialog.show();
            Switch s = v.findViewById(R.id.switch1);
            try {
                s.setChecked(darkTheme);
            } catch (Throwable t) {
                logAndReport(t, 10);
            }
            // Toggling the switch saves theme_dark, closes the dialog and rebuilds the layout
            // through refreshUi, which reads the flag again in applyTheme.
            s.setOnCheckedChangeListener((b, checked) -> {
                SharedPreferences prefs = getSharedPreferences("net.fennedex.fastnotepad.settings", MODE_PRIVATE);
                SharedPreferences.Editor e = prefs.edit();
                e.putBoolean("theme_dark", checked);
                e.apply();
                themeDialog.dismiss();
                refreshUi(false);
            });
        } catch (Throwable t) {
            logAndReport(t, 11);
        }
    }
    /**
     * Handles a tap on a theme swatch. Each view ID maps to a light style, a dark style and a
     * restore ID. Any ID that is not listed falls back to the t6 pair with restore ID 4.
     */
    public void Color(View v) {
        try {
            int theme, restoreId;
            int darkThemeStyle = 0;
            int num = v.getId();
            if (num == R.id.c1a) {
                theme = R.style.AppTheme_t1;
                darkThemeStyle = R.style.AppTheme_td1;
                restoreId = 1;
            } else if (num == R.id.c2a) {
                theme = R.style.AppTheme_t2;
                darkThemeStyle = R.style.AppTheme_td2;
                restoreId = 2;
            } else if (num == R.id.c4a) {
                theme = R.style.AppTheme_t4;
                darkThemeStyle = R.style.AppTheme_td4;
                restoreId = 3;
            } else if (num == R.id.c7a) {
                theme = R.style.AppTheme_t7;
                darkThemeStyle = R.style.AppTheme_td7;
                restoreId = 5;
            } else if (num == R.id.c9a) {
                theme = R.style.AppTheme_t9;
                darkThemeStyle = R.style.AppTheme_td9;
                restoreId = 6;
            } else {
                theme = R.style.AppTheme_t6;
                darkThemeStyle = R.style.AppTheme_td6;
                restoreId = 4;
            }
            if (theme != 0) {
                SharedPreferences prefs = getSharedPreferences("net.fennedex.fastnotepad.settings", MODE_PRIVATE);
                SharedPreferences.Editor e = prefs.edit();
                e.putInt("theme", theme);
                e.putInt("dtheme", darkThemeStyle);
                // theme_restore_id lets applyTheme rebuild the style through getThemeStyle when a
                // stored style ID is no longer among getThemeStyles.
                e.putInt("theme_restore_id", restoreId);
                e.apply();
                themeDialog.dismiss();
                // refreshUi(true) rebuilds the layout with the new style. This is needed because
                // setTheme in applyTheme only takes effect before setContentView.
                refreshUi(true);
            }
        } catch (Throwable t) {
            logAndReport(t, 12);
        }
    }
    public void noteColor(View v) {
    }
    /**
     * Returns the first checked item in the drawer menu, or null when none is checked.
     */
    public MenuItem getCheckedMenuItem(NavigationView v) {
        Menu m = v.getMenu();
        for (int i = 0; i < m.size(); i++) {
            MenuItem mi = m.getItem(i);
            if (mi.isChecked()) {
                return mi;
            }
        }
        return null;
    }
    /**
     * Moves every note from folderOld to folderNew by rewriting field 1 of each index entry.
     * Entries are split on "^!" with limit -1 so trailing empty entries survive and the join
     * rebuilds the same layout. Fields are split with limit 10, so the tenth field keeps any
     * semicolons and joining with ";" gives it back unchanged. Entries with fewer than ten fields
     * are left as they are.
     */
    public void replaceFolderInIndex(String folderOld, String folderNew) {
        // Identical names mean there is nothing to move, and the index is neither read nor
        // written.
        if (folderOld.equals(folderNew)) return;
        SharedPreferences prefs = getSharedPreferences("net.fennedex.fastnotepad.index", MODE_PRIVATE);
        String index = prefs.getString("index", "");
        String[] entries = index.split("\\^\\!", -1);
        for (int i = 0; i < entries.length; i++) {
            String[] fields = entries[i].split("\\;", 10);
            if (fields.length >= 10 && fields[1].equals(folderOld)) {
                fields[1] = folderNew;
                entries[i] = TextUtils.join(";", fields);
            }
        }
        String result = TextUtils.join("^!", entries);
        SharedPreferences.Editor e = prefs.edit();
        e.putString("index", result);
        e.apply();
    }
    public void renameFolder(String folderOld, String folderNew) {
        // Folder names end up both in the newline-joined folder list and in the
        // semicolon-separated index. So newlines become spaces and semicolons become commas; for
        // example, "a;b" is stored as "a,b".
        folderNew = folderNew.replace("\n", " ").replace(";", ","); // Replace semicolons by commas to avoid problems
        // The equality check runs after cleaning, so renaming "a,b" to "a;b" does nothing.
        // Renaming a folder whose name trims to empty (the default folder or the trash) is
        // refused, and so is an empty new name.
        if (folderOld.equals(folderNew)) return;
        if (folderOld.trim().isEmpty()) return;
        if (folderNew.trim().isEmpty()) return;
        // An existing name shows a toast and changes nothing, so two folders never merge through a
        // rename.
        if (Arrays.asList(getFolders()).contains(folderNew)) {
            showBottomToastMessage(getResourceString(R.string.foldEx));
        } else {
            // Rebuilds the list in place, so the renamed folder keeps its old position.
            String[] s = getFolders();
            ArrayList<String> folders = new ArrayList<>();
            for (String folder : s) {
                if (folder.equals(folderOld)) {
                    folders.add(folderNew);
                } else {
                    folders.add(folder);
                }
            }
            SharedPreferences prefs = getSharedPreferences("net.fennedex.fastnotepad.folders", MODE_PRIVATE);
            SharedPreferences.Editor e = prefs.edit();
            e.putString("folders", TextUtils.join("\n", folders));
            e.apply();
            // now the folders are written. Go on with the index.

            replaceFolderInIndex(folderOld, folderNew);
        }
    }
    /**
     * CAdIcon picks one of three support icons. Values 1 and 2 have their own drawables and any
     * other value gets the 0 variant. getSupportGreyDrawable follows the same mapping with grey
     * icons.
     */
    public int getSupportDrawable() {
        int v = getAppSettings().getInt("CAdIcon", 0);
        if (v == 1) {
            return R.drawable.sup1;
        } else if (v == 2) {
            return R.drawable.sup2sm;
        } else {
            return R.drawable.sup0;
        }
    }
    public int getSupportGreyDrawable() {
        int v = getAppSettings().getInt("CAdIcon", 0);
        if (v == 1) {
            return R.drawable.supg1;
        } else if (v == 2) {
            return R.drawable.supg2;
        } else {
            return R.drawable.supg0;
        }
    }
    public void markBannerReady() {
        if (bannerReady) return;
        bannerReady = true;
    }
    @Override
    protected void onStart() {
        super.onStart();
        incrementStat("startMain");
    }
    boolean rareAds = false;
    boolean hideSupport = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logDebug("test mode");
        lastFolder = "";
        try {
            // Startup messages and intent flags share one try block. A failure in any of them is
            // reported with code 18 and does not stop startup.
            String welcomeToast = getStringSetting("welcomeToast");
            if (!welcomeToast.isEmpty()) {
                showBottomToastMessage(welcomeToast);
            }
            if (getIntent().getBooleanExtra("fromNotification", false)) {
                incrementStat("MainFromNotif");
                showLockscreenPrompt();
            }
            if (getIntent().getBooleanExtra("openRating", false)) {
                showRateDialog();
            }
        } catch (Throwable t) {
            logAndReport(t, 18);
        }
        // hideSupport starts true when the hideSupport setting is positive. This keeps the support
        // item out of the toolbar menu.
        hideSupport = (getSettingInt("hideSupport") > 0);
        int notifDiff = getSettingInt("notifDiff");
        notifDelay = (notifDiff > 0 ? notifDiff : notifDelay);

        // shouldShowAds uses adCooldown as the number of seconds after lastInter during which no
        // ads are due.
        adCooldown = getOrSetInt("adsCooldown", 86448, true);
        getOrSetInt("CAdInitMessage", randomInRange(0, 1), true);
        getOrSetInt("CAdAppearance", 1, true);
        getOrSetInt("CAdIcon", randomInRange(0, 2), true);
        // True only when incrementStat for T_1_CAdEssence returns 1. That result is passed as the
        // last argument of the CAdEssence call, while the calls around it pass true.
        boolean essenceToday = (incrementStat("T_1_CAdEssence") == 1);
        getOrSetInt("CAdEssence", randomInRange(1, 3), essenceToday);
        if (getAppSettings().getInt("welcomeNote", -1) == -1) {
            getOrSetInt("welcomeNote", randomInRange(0, 1), true);
        }
        SharedPreferences prefs = getSharedPreferences("net.fennedex.fastnotepad.settings", MODE_PRIVATE);

        // check whether to open last folder
        try {
            // lastFolder stays "" unless preference_openLastFolder is on. Only then is the folder
            // saved by loadNotes reused when no other folder is given.
            if (getDefaultPrefs().getBoolean("preference_openLastFolder", false)) {
                lastFolder = prefs.getString("lastFolder", "");
            }
        } catch (Throwable t2) { }

        // increment main-activity counters
        times = prefs.getInt("times2", 0);
        // times2 only grows on a fresh creation, not when the activity is recreated with saved
        // state. Rotations therefore do not count as launches, and the very first launch reads 1
        // after this.
        if (savedInstanceState == null) {
            incrementStat("times3");
            times ++;
            SharedPreferences.Editor e = prefs.edit();
            e.putInt("times2", times);
            e.apply();
        }
        // Server version on the first launch.
        if (times == 1) {
            // times is 1 only on the first fresh creation, so serverVersion is offered the value 4
            // only at that moment.
            getOrSetInt("serverVersion", 4, true);
        }

        // check if notifications were disabled or changed
        int notifMeddled = times >= 2 ? 1 : 0;
        // A launch count of 2 or more proposes 1 for notifMeddledWith. The end of onCreate
        // schedules the first notification alarm only when this setting reads 0.
        notifMeddled = getOrSetInt("notifMeddledWith", notifMeddled, true);
        if (incrementStat("T_2_Notif") == 1 && notifMeddled == 1) {
            getOrSetInt("buttonsClicked", 1, false);
        }

        // applyTheme must run before any view is used below, since it calls setContentView and
        // wires the list, the button and the drawer.
        applyTheme();
        activity = this;
        appContext2 = this;

        try {
            // Dynamic shortcuts need API 25 (N_MR1). The compose shortcut opens EditActivity in a
            // fresh task with fromShortcut set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                Intent composeShortcutIntent = new Intent(appContext2, EditActivity.class)
                        .putExtra("fromShortcut", true).setAction("LOCATION_SHORTCUT")
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                ShortcutInfo composeShortcut = new ShortcutInfo.Builder(appContext2, "compose")
                        .setShortLabel(getResourceString(R.string.newnote))
                        .setLongLabel(getResourceString(R.string.newnote))
                        .setIcon(Icon.createWithResource(appContext2, R.drawable.add1_blue))
                        .setIntent(composeShortcutIntent)
                        .build();
                getSystemService(ShortcutManager.class).setDynamicShortcuts(Arrays.asList(composeShortcut));
            }
        } catch (Throwable t) {
            logAndReport(t, 47);
        }
        try {
            Intent intent = getIntent();
            // get folder and prepare the listview content
            currentFolder = intent.getStringExtra("folder");
            intent.getBooleanExtra("opencolor", false);
        } catch (Throwable t) { }
        // Saved instance state wins over the intent extra, and lastFolder is used only when both
        // give null. For example, after a rotation the activity keeps the folder saved in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            currentFolder = savedInstanceState.getString("folder");
        }
        if (currentFolder == null) {
            currentFolder = lastFolder;
        }
        incrementStat("launchMain");

        getOrSetInt("firstLaunch", nowSeconds(), true);
        // A uid is generated only once. The search dialog's "display my id" command shows it and
        // copies it.
        if (getAppSettings().getString("uid", null) == null) {
            getAppSettings().edit().putString("uid", generateToken()).apply();
        }
        // init done

        try {
            fingerprintReceiver = new FingerprintReceiver();
            IntentFilter fingerprintFilter = new IntentFilter("net.fennedex.fastnotepad.Fingerprint");
            // From API 33 (TIRAMISU) the receiver is registered as not exported, so only
            // broadcasts from this app reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(fingerprintReceiver, fingerprintFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(fingerprintReceiver, fingerprintFilter);
            }
            int delay = 300;
            // Reminders are rescheduled on a new thread 300 ms after onCreate, which keeps that
            // work off the main thread during startup.
            new Handler().postDelayed(() -> new Thread(() -> {
                try {
                    rescheduleAllReminders(activity);
                } catch (Throwable c) {
                    logAndReport(c, 62);
                }
            }).start(), delay);

            // Stats are sent after a random delay: nextInt(4004) gives 0 to 4003, so the call
            // happens 1000 to 5003 ms later.
            new Handler().postDelayed(() -> {
                try {
                    sendStats2("", "");
                } catch (Throwable c) {
                    logAndReport(c, 63);
                }
            }, new Random().nextInt(4004) + 1000);
            getOrSetInt("InterRespect", randomInRange(0, 2), true);
            adCondition = getOrSetInt("adCondition", randomInRange(2, 4), true);
            adMethod = getOrSetInt("adMethod", 1, true);
            // In test mode adMethod is forced to 1, and the note and time checks below are
            // skipped.
            if (testMode) {
                adMethod = 1;
            }

            // Scenario counting
            minNotesWithDeleted = new int[]{3, 5, 8, 12, 18}[adCondition];
            // minNotesWithDeleted comes from a five-entry table indexed by adCondition; for
            // example, adCondition 2 gives 8. At least 10 main starts are needed as well.
            minStartMainRuns = 10;
            // The rating dialog can come before ads. It is offered at 15 main starts, or once
            // notesWithDeleted reaches 60% of the threshold; with a threshold of 8 that is 4.8, so
            // 5 notes.
            if (getStatInt("startMain") >= 15 || getStatInt("notesWithDeleted") >= minNotesWithDeleted * 0.6) {
                maybeShowRateDialog();
            }
            // When both the note threshold and the start count are met, minNotesRuns becomes
            // positive, which onCreateOptionsMenu needs for the support item.
            if (testMode || (getStatInt("notesWithDeleted") >= minNotesWithDeleted
                    && getStatInt("startMain") >= minStartMainRuns)) {
                minNotesRuns = incrementStat("minNotesFulfilledRuns");
                // A second check compares the current time with metAdCriterionTime plus 604968
                // seconds.
                if (testMode || nowSeconds()
                        >= 604968 + getOrSetInt("metAdCriterionTime", nowSeconds(), true)) {
                    incrementStat("timeCriterionFulfulledRuns");

                    // banner ad
                    try {
                        // These flags are applied in order, so later ones win. showAds comes from
                        // settings, rareAds can force it on, and facade mode or a paid user forces
                        // it off.
                        showAds = getAppSettings().getInt("showAds", 1) == 1;
                        // rareAds holds when the value passed for rareAds, drawn between 0 and
                        // rareAdsMax (default 9), comes back as 0.
                        rareAds = getOrSetInt("rareAds", randomInRange(0, getAppSettings().getInt("rareAdsMax", 9)), true) == 0;
                        if (rareAds) showAds = true;
                        if (facadeMode) showAds = false;
                        if (isPaid()) showAds = false;
                        // The network alternates with each adCall count, shifted by
                        // adFirstNetwork. For example, adCall 3 plus offset 1 gives 4, and 4 % 2
                        // is network 0. A substitutingNetwork_v3_ setting for that number can then
                        // replace it.
                        adNetwork = incrementStat("adCall") + getOrSetInt("adFirstNetwork", randomInRange(0, 1), true);
                        adNetwork = adNetwork % 2;
                        adNetwork = getAppSettings().getInt("substitutingNetwork_v3_" + intToString(adNetwork), adNetwork);
                        if (showAds && shouldShowAds()) {
                            incrementStat("adShown");
                            // Only network 0 is handled here. adMethod 1 or 2 requests an
                            // interstitial and 0 or 2 a banner, so 2 asks for both.
                            if (adNetwork == 0) {
                                if (adMethod == 1 || adMethod == 2) {
                                    showInterstitialAd();
                                }
                                if ((adMethod == 0 || adMethod == 2) && showAds) {
                                    markBannerReady();
                                    incrementStat("a0BannerShow");
                                    if ((getSettingInt("noBanner") == 0) && shouldShowAds())
                                        showBanner();
                                }
                            }
                        }
                    } catch (Throwable t3) {
                    }
                }
            }
        } catch (Throwable t2) {
            // Any failure during receiver setup or the ad checks returns early, so notification
            // scheduling is skipped for this launch.
            logAndReport(t2, 8);
            return;
        }
        try {
            // The sum is cast to long before multiplying by 1000, because current seconds times
            // 1000 would overflow an int.
            long time = ((long) getOrSetInt("firstLaunch2", nowSeconds(), true) + notifDelay) * 1000;
            // Once that time has passed, notifications are refreshed and onCreate ends here.
            if (nowMillis() >= time) {
                refreshNotifications(appContext2, true);
                return;
            }
            // Otherwise an alarm to BootReceiver is scheduled for that time, but only when
            // notifMeddledWith reads 0. FLAG_IMMUTABLE is given because newer Android versions
            // require an explicit mutability flag.
            if (getAppSettings().getInt("notifMeddledWith", 1) == 0) {
                Intent bootIntent = new Intent(appContext2, BootReceiver.class);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext2, 13631, bootIntent, PendingIntent.FLAG_IMMUTABLE);
                scheduleAlarm(this, time, pendingIntent, false);
            }
        } catch (Throwable t3) {
            logAndReport(t3, 7);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // section is CAdEveryTimes, raised to at least 2. The support item appears only when all
        // of these hold: the CAdTimes counter reaches section, minNotesRuns > 0, support is not
        // hidden, at least 86400 seconds have passed since last_interCAd, the time is after
        // lastInter, and paid is not 1.
        int section = getSettingInt("CAdEveryTimes");
        if (section < 2) section = 2;
        if (incrementStat("CAdTimes") >= section
                && minNotesRuns > 0 && !hideSupport
                && nowSeconds() - getSettingInt("last_interCAd") >= 86400
                && nowSeconds() > getSettingInt("lastInter")
                && getSettingInt("paid")!=1) {
            Boolean supportVisible = getAppSettings().getInt("CAdAppearance", 0) > 0;
            menu.findItem(R.id.action_support).setVisible(supportVisible).setIcon(getSupportDrawable());
            getOrSetDefaultInt("CAdEveryTimes", section + 1);
            getOrSetDefaultInt("CAdTimes", 0);
        }
        // Item 1 is used as the night toggle. Its icon is a sun in dark theme and a moon
        // otherwise, showing what a tap would switch to.
        MenuItem item = menu.getItem(1);
        item.setIcon(getResources().getDrawable(darkTheme ? R.drawable.weather_sunny : R.drawable.weather_night));
        return true;
    }
    public void showSupportAd() {
        showBottomToastRes(R.string.loading);
        // hideSupport keeps onCreateOptionsMenu from showing the support item again after
        // invalidateOptionsMenu rebuilds the menu.
        hideSupport = true;
        getOrSetInt("last_interCAd", nowSeconds(), (false));
        invalidateOptionsMenu();
        incrementStat("CAdRequest");
        getSettingInt("CAdShow");
        markBannerReady();
    }
    @Override
    public void onBackPressed() {
        // The first branch needs drawerClosing to be false, so a back press within 500 ms of a
        // drawer action falls through to the later branches.
        if (drawerLayout != null && drawerLayout.e(Gravity.START) && !drawerClosing) {
            drawerLayout.a(Gravity.START);
            drawerClosing = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    drawerClosing = false;
                }
            }, 500);
        } else if (isSearchResult && !drawerClosing) {
            // On search results, back returns to the folder shown before the search, which
            // currentFolder still holds.
            loadNotes(currentFolder, false);
        } else {
            // With preference_backFolders, back first makes the drawer call and returns. It only
            // goes on to leave the activity when it comes within 500 ms of a previous drawer
            // action, or when there is no drawer layout.
            if (getDefaultPrefs().getBoolean("preference_backFolders", false)) {
                boolean drawerClosedAlready = false;
                if (drawerClosing) {
                    drawerClosedAlready = true;
                }
                if (drawerLayout != null) {
                    drawerLayout.g(Gravity.START);
                } else {
                    drawerClosedAlready = true;
                }
                drawerClosing = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        drawerClosing = false;
                    }
                }, 500);
                if (!drawerClosedAlready) return;
            }
            incrementStat("backPressSuper");
            // Leaving clears unlocked and calls resetLastTime before the activity finishes.
            unlocked = false; // leaving
            resetLastTime();
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The UI is rebuilt only when the orientation value differs from the one stored last. The
        // field starts at 0 and is only updated here.
        if (orientation != newConfig.orientation) {
            refreshUi(false);
        }
        orientation = newConfig.orientation;
    }

    DrawerLayout drawerLayout;
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.action_search) {
            // The search item works as a toggle: it opens the search dialog, or, when results are
            // shown, reloads currentFolder.
            if (!isSearchResult) {
                showSearchDialog();
            } else {
                loadNotes(currentFolder, false);
            }
            return true;
        }
        if (id == R.id.action_support) {
            getOrSetDefaultInt("CAdEveryTimes", 2);
            onSupportClicked();
            return true;
        }
        if (id == R.id.action_night) {
            SharedPreferences prefs = getSharedPreferences("net.fennedex.fastnotepad.settings", MODE_PRIVATE);
            SharedPreferences.Editor e = prefs.edit();
            // Flips theme_dark and rebuilds the layout, which reads the flag again.
            e.putBoolean("theme_dark", !darkTheme);
            e.apply();
            refreshUi(false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        if (!unlocked) {
            return false;
        }
        try {
            int id = item.getItemId();
            incrementStat("clicksInDrawer");
            if (id == R.id.action_dynamic_folder) {
                incrementStat("opensFolder");
                // The item title is used as the folder name. The default folder and the trash have
                // fixed IDs and map to "" and " ".
                loadNotes(item.getTitle().toString(),false);
            } else if (id == R.id.action_trash) {
                incrementStat("opensFolder");
                loadNotes(" ", false);
            } else if (id == R.id.action_folder_star) {
                incrementStat("opensFolder");
                loadNotes("", false);
            }
            else if (id == R.id.action_folder_new) {
                incrementStat("actionFolders");
                showNewFolderDialog();
            } else if (id == R.id.action_support) {
                onSupportClicked();
            } else if (id == R.id.action_theme) {
                incrementStat("actionTheme");
                showThemeDialog();
            } else if (id == R.id.action_settings) {
                incrementStat("actionSettings");
                Intent settingsIntent = new Intent(getApplicationContext(), SettingsActivity.class);
                settingsIntent.putExtra("theme", "");
                startActivity(settingsIntent);
            } else if (id == R.id.action_folder_edit) {
                incrementStat("actionFolders");
                // Folder options act on currentFolder. loadNotes shows this item only when
                // currentFolder does not trim to empty.
                showFolderOptions(currentFolder);
            }
            if (drawerLayout != null) {
                drawerLayout.a(Gravity.START);
            }
        } catch (Throwable t) {
            logAndReport(t, 9);
        }
        return true;
    }

    public void showFolderOptions(String folder) {
        AlertDialog.Builder builder = createDialogBuilder(activity, darkTheme);
        builder.b(getResourceString(R.string.cancel), null);
        // The order matters: FolderActionListener treats index 0 as rename and 1 as delete.
        CharSequence[] folderEditOptions = {
                getResourceString(R.string.renameFolder),
                getResourceString(R.string.deleteFolder)};
        builder.a(folderEditOptions, new FolderActionListener(this, folder));

        builder.c();
    }
    public void showMoveDialog(String id) {
        String[] folders = getFolders();
        Arrays.sort(folders);
        // Entry 0 is the default folder under its display label, followed by the folders in sorted
        // order.
        String[] items = new String[folders.length + 1];
        System.arraycopy(folders, 0, items, 1, folders.length);
        items[0] = getResourceString(R.string.mynotes);

        AlertDialog.Builder builder = createDialogBuilder(activity, darkTheme);
        builder.b(getResourceString(R.string.move));
        builder.b(getResourceString(R.string.cancel), null);
        builder.a(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The list is rebuilt at click time with "" at index 0, so which maps to the
                // stored name rather than the label. For example, which 0 moves the note to the
                // default folder and which 2 to the second folder alphabetically. This matches the
                // labels only if the folder list did not change while the dialog was open.
                String[] folders = getFolders();
                Arrays.sort(folders);
                String[] items = new String[folders.length + 1];
                System.arraycopy(folders, 0, items, 1, folders.length);
                items[0] = "";
                String folder = items[which];
                setNoteFolder(id, folder);
                // The list position is saved and restored around the reload so the list does not
                // jump after the move.
                saveListState();
                refreshList(true);
                restoreListState();
            }
        });
        builder.c();
    }
    @Override
    public void onDestroy() {
        try {
            if (handler != null && pendingTask != null) {
                handler.removeCallbacks(pendingTask);
            }
            // Any exception here is only logged, so super.onDestroy still runs.
            unregisterReceiver(fingerprintReceiver);
        } catch (Throwable t) {
            logDebug("onD " + t);
        }
        super.onDestroy();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // recordLaunch runs only for an unlocked session. The list position is saved either way.
        if (unlocked) {
            recordLaunch();
        }
        saveListState();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate, where it takes precedence over the intent's folder.
        outState.putString("folder", currentFolder);
    }

    @SuppressLint("WrongConstant")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key acts on the drawer and is always consumed, even when there is no drawer
        // layout.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (drawerLayout != null) {
                if (drawerLayout.e(Gravity.START)) {
                    drawerLayout.a(Gravity.START);
                } else {
                    drawerLayout.g(Gravity.START);
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Receives the app's Fingerprint broadcast. A status extra of "OK" unlocks, but only while
     * preference_fingerprint is on.
     */
    private class FingerprintReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Boolean useFingerprint = getDefaultPrefs().getBoolean("preference_fingerprint", false);
            if (!useFingerprint) return;
            String status = intent.getStringExtra("status");
            if (status.equals("OK")) {
                unlock();
            }
        }
    }
    public void onSupportClicked() {
        // An explainer dialog comes first only on the first exploration (counter at most 1) and
        // when CAdInitMessage2 is not 0. Its try-out button, and every later click, go straight to
        // showSupportAd.
        if (incrementStat("CAdExploration") <= 1 && getSettingInt("CAdInitMessage2") != 0) {
            AlertDialog.Builder builder = createDialogBuilder(this, darkTheme);
            builder.a(getSupportGreyDrawable());
            final TextView titleView = new TextView(appContext2);
            titleView.setTextColor(Color.BLACK);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            titleView.setText(getResourceString(R.string.suppadTitle));
            builder.a(titleView);
            builder.a(getResourceString(R.string.suppadText));
            builder.c(getResourceString(R.string.tryout),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showSupportAd();
                        }
                    });
            builder.a(getResourceString(R.string.notnow), null);
            builder.c();
        } else {
            showSupportAd();
        }
    }

    public void advanceFacade() {
        if (facadeMode) {
            Log.wtf("F", "Facade check approved");
            // facadeIndex cycles through 0 to facadeMaxIndex. With facadeIndex 3 and
            // facadeMaxIndex 3 the next value is 0; otherwise it goes up by one.
            int newIndex = (facadeIndex >= facadeMaxIndex ? 0 : facadeIndex + 1);
            setFacadeIndex(newIndex);
            // removeFolder("") moves the default folder's notes into the trash, and emptyTrash
            // then clears them before the UI is rebuilt.
            removeFolder("");
            emptyTrash();
            refreshUi(false);
        }
    }
    public void unlock() {
        dismissLoginDialog();
        // unlocked must be true before refreshList, because loadNotes returns at once while
        // locked.
        unlocked = true;
        recordLaunch();
        refreshList(true);
        hideKeyboardNow();
    }
    /**
     * The last lock dialog shown, so dismissLoginDialog can close it before a new one opens.
     */
    AlertDialog activeDialog;
    public void showSearchDialog() {
        incrementStat("searchIcon");
        AlertDialog.Builder builder = createDialogBuilder(this, darkTheme);
        builder.b(getResourceString(R.string.searchf));
        final EditText input = new EditText(this);
        // Starts with the last query, fully selected so typing replaces it.
        input.setText(searchText);
        input.setTextColor(getTextColor(darkTheme));
        input.setSelectAllOnFocus(true);
        try {
            input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        ((EditText) view).selectAll();
                    }
                }
            });
        } catch (Throwable t) {
        }
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setPadding(30, 30, 30, 30);

        builder.b(input);
        // Set up the buttons
        builder.c(getResourceString(R.string.search), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The query has line breaks turned into spaces and is trimmed. The lowercase copy
                // also drops one leading and one trailing double quote, so a quoted command is
                // matched like a plain one.
                searchText = input.getText().toString();
                searchText = searchText.replace("\r", " ").replace("\n", " ").trim();
                String searchTextLC = searchText.toLowerCase().replaceAll("^\"|\"$", "");
                // Two fixed phrases work as commands instead of searches: one opens notification
                // settings, the other shows the uid and copies it to the clipboard.
                if (searchTextLC.equals("android app settings")) {
                    openNotificationSettings();
                } else if (searchTextLC.equals("display my id")) {
                    String id = getAppSettings().getString("uid", "?");
                    AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this.appContext2).a();
                    alertDialog.a("Your ID in Fast Notepad: " + id + "\n" +
                            "Don't share it with other people, except for the Fast Notepad team.\n\n" +
                            "ID copied to clipboard");
                    alertDialog.a(DialogInterface.BUTTON_NEUTRAL, "OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();

                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("ID", id);
                    clipboard.setPrimaryClip(clip);
                } else {
                    // searchMode is true only while loadNotes runs. wasSearching then makes
                    // refreshList repeat this search afterwards.
                    searchMode = true;
                    loadNotes(searchText, false);
                    searchMode = false;
                    incrementStat("searchPerform");
                }
            }
        });
        builder.a(getResourceString(R.string.cancel), null);
        builder.c();
        showKeyboardDelayed(input);
    }
    /**
     * Counts index entries whose folder field equals folder exactly. A null or empty preload makes
     * it read the stored index. Entries with fewer than ten fields are ignored, and an empty index
     * gives 0.
     */
    public int countNotesInFolder(String folder, String indexTextPreload) {
        int amount = 0;
        String indexText = (indexTextPreload == null || indexTextPreload.isEmpty() ?
                getSharedPreferences("net.fennedex.fastnotepad.index", MODE_PRIVATE)
                        .getString("index", "") : indexTextPreload);
        String[] lines = indexText.split("\\^\\!", -1);
        for (int i = 0; i < lines.length; i++) {
            String[] parsed = lines[i].split("\\;", 10);
            if (parsed.length >= 10) {
                String noteFolder = parsed[1];
                if (noteFolder.equals(folder)) {
                    amount++;
                }
            }
        }
        return amount;
    }
    String recycledNoteId = "";
    public void addFolder(String folder) {
        folder = folder.replace(";", ",").replace("\n", " "); // ; and newlines are separators in the stored lists
        SharedPreferences prefs = getSharedPreferences("net.fennedex.fastnotepad.folders", MODE_PRIVATE);
        String[] folderListOld = getFolders();
        // A name that already exists after cleaning is ignored without notice. Otherwise it is
        // appended to the end of the newline-joined list.
        for (String folderExisting : folderListOld) {
            if (folderExisting.equals(folder)) {
                return;
            }
        }

        String[] folderListNew = new String[folderListOld.length + 1];
        System.arraycopy(folderListOld, 0, folderListNew, 0, folderListOld.length);
        folderListNew[folderListNew.length - 1] = folder;
        SharedPreferences.Editor e = prefs.edit();
        e.putString("folders", TextUtils.join("\n", folderListNew));
        e.apply();
    }
    /**
     * Drops the folder from the list and moves its notes into the trash folder " " through
     * replaceFolderInIndex. No note is deleted here.
     */
    public void removeFolder(String folder) {
        String[] folderList = getFolders();
        ArrayList<String> folderNewList = new ArrayList<>();

        for (String folderExisting : folderList) {
            if (!folderExisting.equals(folder)) {
                folderNewList.add(folderExisting);
            }
        }

        replaceFolderInIndex(folder, " ");
        SharedPreferences prefs = getSharedPreferences("net.fennedex.fastnotepad.folders", MODE_PRIVATE);
        SharedPreferences.Editor e = prefs.edit();
        e.putString("folders", TextUtils.join("\n", folderNewList));
        e.apply();
    }
    public void showNewFolderDialog() {
            AlertDialog.Builder builder = createDialogBuilder(this, darkTheme);
        builder.b(getResourceString(R.string.newFolder));

            final EditText input = new EditText(this);
            input.setInputType(InputType.TYPE_CLASS_TEXT);
        // The field is prefilled with a default name (a different one in facade mode) and limited
        // to 55 characters.
        String folderName = getResourceString(facadeMode ? R.string.facadeF : R.string.defaultFolder);
        input.setText(folderName);
            input.setTextColor(getTextColor(darkTheme));
            input.setPadding(16, 16, 16, 16);
        input.setSelectAllOnFocus(true);
        InputFilter[] FilArray = new InputFilter[1];
        FilArray[0] = new InputFilter.LengthFilter(55);
        input.setFilters(FilArray);

            builder.b(input);
            // Set up the buttons
            builder.c("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Line breaks become spaces, and the result is trimmed and cut to 55
                    // characters. The folder is opened whether or not addFolder found it already
                    // present.
                    String folder = input.getText().toString().replace("\r", " ").replace("\n", " ").trim();
                    folder = truncate(folder, 55).trim();
                    addFolder(folder);
                    loadNotes(folder,true);
                }
            });
            builder.a(getResourceString(R.string.cancel), null);
            builder.c();
    }
    public static class ActionItem {
        public final String label;
        public final Drawable icon;

        public ActionItem(String label, Drawable icon) {
            this.label = label;
            this.icon = icon;
        }

        /**
         * ArrayAdapter uses toString for the row text, so the row shows the label.
         */
        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * which is the position in the long-press menu: 0 toggles done, 1 copies, 2 moves, 3 deletes
     * and 4 resets the color. Actions that change the list save the list position, change the
     * note, reload and then restore the position.
     */
    public void onLongPressAction(int which,String id) {
        incrementStat("longPress");
        switch (which) {
            case 0:
                saveListState();
                toggleNoteFlag(id, false);
                // refreshList(false) leaves the drawer as it is because folder counts do not
                // change. Delete passes true so the counts are rebuilt.
                refreshList(false);
                restoreListState();
                incrementStat("longTick");
                break;
            case 1:
                // Copies the note's full stored text from getVaultText, not the short description
                // shown in the list.
                String textToCopy = getVaultText(id);

                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Quick Notes", textToCopy);
                clipboard.setPrimaryClip(clip);
                showBottomToastMessage(getResourceString(R.string.copied));
                incrementStat("longCopy");
                break;
            case 2:
                showMoveDialog(id);
                incrementStat("longMove");
                break;
            case 3:
                saveListState();
                deleteNote(id);
                refreshList(true);
                restoreListState();
                incrementStat("longDelete");
                break;
            case 4:
                saveListState();
                resetNoteColor(id);
                refreshList(false);
                restoreListState();
                incrementStat("longColor");
                break;
            case 9990:
                saveListState();
                toggleNoteFlag(id, true);
                refreshList(false);
                restoreListState();
                incrementStat("longStar");
                break;
        }
    }
    public class NoteTimeComparator implements Comparator<HashMap<String, Object>> {
        @Override
        public int compare(HashMap<String, Object> a, HashMap<String, Object> b) {
            // order is 365 × 86415 × 10 = 315,414,750. A starred note gets that much weight, so
            // starred notes come first unless the timestamps differ by more than that. Notes with
            // the same star state sort newest first.
            int order = 365 * 86415 * 10;
            int compareStars = (b.get("star").toString().isEmpty() ? 0 : -1) - (a.get("star").toString().isEmpty() ? 0 : -1);
            int compareStars2 = compareStars * order;
            // For example, starred a with timestamp 100 against unstarred b with 200: compareStars
            // is 1 and compareTime is 100, and 100 − 315,414,750 is negative, so a sorts first.
            int compareTime = (Integer) (b.get("timestamp")) - (Integer) (a.get("timestamp"));
            return compareTime - compareStars2;
        }
    }

    class NoteViewBinder implements SimpleAdapter.ViewBinder {
        @Override
        public boolean setViewValue(View view, Object data,
                                    String textRepresentation) {
            // Binds the four listed views itself. Returning false for others, such as text2 with
            // the date, lets SimpleAdapter bind them the default way.
            switch (view.getId()) {
                case R.id.linear1:
                    int color = 0;
                    try {
                        // An unparsable color is logged and leaves color at 0. The background is
                        // then 0, or its darkened form in dark theme.
                        color = Color.parseColor(textRepresentation);
                    } catch (Throwable t) {
                        try {
                            Log.wtf("textRepresentation__err", textRepresentation);
                        } catch (Throwable __) {
                            Log.wtf("ERROR", "MA /viewback");
                            return true;
                        }
                    }
                    try {
                        view.setBackgroundColor((darkTheme ? darkenColor(color) : color));
                    } catch (Throwable t) {
                         Log.wtf("ERROR", "MA /viewback");
                    }
                    return true;
                case R.id.imageView1:
                    try {
                        // An empty icon name hides the image; otherwise the drawable is looked up
                        // by that name.
                        if (!textRepresentation.isEmpty()) {
                            view.setVisibility(View.VISIBLE);
                            ((ImageView) view).setImageDrawable(getDrawableByName(
                                    textRepresentation));
                        } else {
                            view.setVisibility(View.GONE);
                        }
                    } catch (Throwable t) {  }
                    return true;
                case R.id.imageView2:
                    try {
                        // Any non-empty star field shows the star image.
                        if (!textRepresentation.isEmpty()) {
                            view.setVisibility(View.VISIBLE);
                            ((ImageView) view).setImageDrawable(appContext.getResources().getDrawable(R.drawable.star2));
                        } else {
                            view.setVisibility(View.GONE);
                        }
                    } catch (Throwable t) {  }
                    return true;
                case R.id.text1:
                    TextView text1 = (TextView) view;
                    text1.setText(textRepresentation);
                    text1.setTextColor(textColor);
                    return true;
            }
            return false;
        }
    }
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        // Set the method to select an item from the list.
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Rows are the maps built in loadNotes. The note ID, the folder, the star field and
            // any non-empty colors (parsed to ints) are passed to EditActivity.
            HashMap<String, Object> map = (HashMap<String, Object>) parent.getItemAtPosition(position);
            String noteId = map.get("id").toString();
            Intent i = new Intent(getApplicationContext(), EditActivity.class);
            i.putExtra("folder", currentFolder);
            i.putExtra("id", noteId);
            for (String colorKey : new String[]{"color", "colorsel"}) {
                String colorHex = map.get(colorKey).toString();
                if (!colorHex.isEmpty()) {
                    i.putExtra(colorKey, Color.parseColor(colorHex));
                }
            }
            i.putExtra("star", map.get("star").toString());
            startActivity(i);
        }
    };
    /**
     * Returns counts aligned with folders. A note whose folder is not in the array gets index -1,
     * and the out-of-bounds exception is caught, so that note is skipped. For example, with
     * folders "", "Work" and " ", a note in "Work" adds to ret[1].
     */
    public int[] countNotesPerFolder(String[] folders, String indexText) {
        int[] ret = new int[folders.length];
        List<String> folderList = Arrays.asList(folders);
        String[] lines = indexText.split("\\^\\!", -1);
        for (int i = 0; i < lines.length; i++) {
            String[] parsed = lines[i].split("\\;", 10);
            if (parsed.length >= 10) {
                int folderIndex = folderList.indexOf(parsed[1]);
                try {
                    ret[folderIndex]++;
                } catch (Throwable t) { // array index out of bounds
                }
            }
        }
        return ret;
    }
    public boolean checkAdNetwork(int network) {
        logDebug("show 0");
        if (shouldShowAds()) {
            logDebug("show 1");
        }
        return false;
    }
    public void showInterstitialAd() { }
    public void prepareAds() { }
    // Ads are due unless the last interstitial lies within the cooldown window
    public boolean shouldShowAds() {
        // Ads are blocked while the time lies between lastInter − 108000 and lastInter +
        // adCooldown, both ends included. For example, lastInter 1,000,000 with adCooldown 86448
        // blocks 892,000 through 1,086,448.
        boolean timeForAds;
        if (nowSeconds() <= getAppSettings().getInt("lastInter", 0) + adCooldown
                && nowSeconds() >= getAppSettings().getInt("lastInter", 0) - 108000) {
            timeForAds = false;
        } else {
            timeForAds = true;
        }
        logDebug("showAds: " + (showAds ? "1" : "0") + "\ntime for ads: " + (!timeForAds ? "0" : "1")
                + "\ntime:" + String.valueOf(nowSeconds()) + " > lastInter:"
                + getAppSettings().getInt("lastInter", 0) + " + adsCooldown:" + adCooldown);
        return timeForAds;
    }
    public void loadNotes(String folder, boolean refreshMenu) {
        // Does nothing while locked, so refreshes during the lock dialog leave the list empty.
        if (!unlocked) return;
        isSearchResult = false;
            String title = "";
            String shownFolder = "";
            // In search mode the title is the query with a fixed prefix. currentFolder keeps the
            // folder shown before, so leaving the results returns there.
            if (searchMode) {
                shownFolder = currentFolder;
                title = folder;
                folder = "\uD83D\uDD0D " + title;
                isSearchResult = true;
            } else {
                shownFolder = folder;
                title = folder;
            }
            wasSearching = searchMode;
            currentFolder = shownFolder;
        // Any pending undo from emptying the trash is dropped whenever a folder loads.
        findViewById(R.id.recycleChip).setVisibility(View.GONE);
        findViewById(R.id.ListView).setVisibility(View.VISIBLE);
        recycledNoteId = "";
        FloatingActionButton fab = findViewById(R.id.fab);
        // In the trash the button shows a delete-forever icon, matching the button handler that
        // empties the trash there.
        if (shownFolder.equals(" ")) {
            fab.setImageDrawable(a.c(MainActivity.this, R.drawable.ic_delete_forever_white_48dp1));
        } else {
            fab.setImageDrawable(a.c(MainActivity.this, R.drawable.add1));
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setTitle(getFolderTitle(folder));
        toolbar.setTitle(getFolderTitle(folder));

            SharedPreferences prefs = getSharedPreferences("net.fennedex.fastnotepad.index", MODE_PRIVATE);
            String indexText = prefs.getString("index", "");
            String[] lines = indexText.split("\\^\\!", -1);
            ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                    DateFormat.SHORT);
            // Walks entries from the last one down to entry 1, leaving entry 0 out. An entry needs
            // ten fields: 0 ID, 1 folder, 2 color, 3 timestamp in seconds, 4 icon, 5 selection
            // color, 7 star, 9 description. The split limit keeps semicolons inside the
            // description.
            for (int i = lines.length - 1; i > 0; i--) {
                String[] parsed = lines[i].split("\\;", 10);
                if (parsed.length >= 10) {
                    // A search covers every folder, the trash included, and matches the query
                    // case-insensitively against the full text. Because && short-circuits,
                    // getVaultText is called only in search mode.
                    boolean isForCurrentFolder = (searchMode || parsed[1].equals(shownFolder));
                    boolean matchesSearchCriteria = (searchMode && getVaultText(parsed[0]).toLowerCase()
                            .contains(title.toLowerCase()));

                    if (isForCurrentFolder && (!searchMode || matchesSearchCriteria)) {
                        HashMap<String,Object> map = new HashMap<String,Object>();
                        map.put("id",parsed[0]);
                        map.put("color",parsed[2]);
                        map.put("colorsel",parsed[5]);
                        map.put("icon",parsed[4]);
                        map.put("star",parsed[7]);
                        String description = parsed[9];
                        map.put("selected",false);
                        // A timestamp field that is not an integer throws NumberFormatException
                        // out of loadNotes.
                        int timestamp = Integer.parseInt(parsed[3]);

                        // Seconds are widened to long before multiplying by 1000 for Date.
                        String date = df.format(new Date(
                                ((long)timestamp)*1000));
                        map.put("timestamp", timestamp);
                        map.put("date", date);
                        map.put("text",description);
                        rows.add(map);
                    }
                }
            }

            // Collections.sort is stable, so notes that compare equal keep the reverse index order
            // from the walk above.
            Collections.sort(rows, new NoteTimeComparator());
            ListView lv = findViewById(R.id.ListView);
            // from and to pair up by position: text to text1, date to text2, color to linear1,
            // icon to imageView1 and star to imageView2.
            String[] from = new String[] { "text", "date", "color", "icon", "star"     };
            int[] to = new int[] { R.id.text1, R.id.text2, R.id.linear1, R.id.imageView1, R.id.imageView2  };
            SimpleAdapter adapter = new SimpleAdapter(
                    MainActivity.this,
                    rows, R.layout.list_item, from, to);
            adapter.setViewBinder(new NoteViewBinder());
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(itemClickListener);

            final String target = shownFolder;
            NavigationView navigationView = findViewById(R.id.nav_view);
            final Menu m = (navigationView).getMenu();
            // With refreshMenu the drawer is rebuilt. The layout menu is inflated, then one item
            // is added per folder, each with its note count: the default folder "" first, the
            // named folders sorted, and the trash " " last.
            if (refreshMenu) { try {
                String[] folders = getFolders();
                Arrays.sort(folders);
                String[] menuFolders = new String[folders.length + 2];
                System.arraycopy(folders, 0, menuFolders, 1, folders.length);
                menuFolders[0] = "";
                menuFolders[folders.length + 1] = " ";
                folders = menuFolders;
                m.clear();
                getMenuInflater().inflate(R.menu.activity_main_drawer,m);
                // The counts line up with the extended array, so index 0 is the default folder and
                // the last index is the trash.
                int[] allCounts = countNotesPerFolder(folders, indexText);
                int checkedIndex=0;int folderIndex = 0;
                for (String menuFolder : folders) {
                    int noteCount =  allCounts[folderIndex];
                    TextView noteCountView = new TextView(appContext);
                    noteCountView.setText(intToString(noteCount));
                    noteCountView.setBackgroundColor(0x00ffffff);
                    noteCountView.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                    noteCountView.setGravity(Gravity.CENTER_VERTICAL);
                    noteCountView.setTextColor(0xff222222);

                    int folderIcon = R.drawable.ic_folder_open_black_48dp1;
                    int id = R.id.action_dynamic_folder;
                    if (menuFolder.equals("")) {
                        folderIcon = R.drawable.ic_folder_special_black_48dp1;
                        id = R.id.action_folder_star;
                    } if (menuFolder.equals(" ")) {
                        folderIcon = R.drawable.ic_delete_black_48dp1;
                        id = R.id.action_trash;
                    }
                    // Remembers the position of the folder being shown. When nothing matches, as
                    // during a search, position 0 is checked.
                    if (menuFolder.equals(target)) { checkedIndex=folderIndex; }
                    m.add(R.id.g1 , id, 0, getFolderTitle(menuFolder))
                            .setIcon(folderIcon)
                            .setActionView(noteCountView);

                    folderIndex++;
                }
                // Exclusive checking in group g1 leaves one item checked. applyTheme's delayed
                // task reads it through getCheckedMenuItem to reopen that folder after a rebuild.
                m.setGroupCheckable(R.id.g1, true, true);
                m.getItem(checkedIndex).setChecked(true);
            } catch (Throwable t) { }
            }
            try {
                // Appearance of Folder Manipulation Commands
                boolean newFolderAllowed = currentFolder.trim().isEmpty();
                // New folder is offered in the default folder and the trash, whose names trim to
                // empty; folder edit is offered everywhere else.
                m.findItem(R.id.action_folder_new).setVisible(newFolderAllowed);
                m.findItem(R.id.action_folder_edit).setVisible(!newFolderAllowed);
                // Appearance of the support icon
                boolean adsOff = (testMode || getDaysSinceFirstLaunch() > 164160) && getSettingInt("DrawerCAdOff") ==0;
                if (adsOff) {
                    Boolean supportVisible = getAppSettings().getInt("CAdAppearance", 0) != 1;
                    m.findItem(R.id.action_support).setVisible(supportVisible).setIcon(getSupportDrawable());
                }
            } catch (Throwable t) { }
            // Remember the last opened folder
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        SharedPreferences prefs = getSharedPreferences("net.fennedex.fastnotepad.settings", MODE_PRIVATE);
                        SharedPreferences.Editor e = prefs.edit();
                        // Saved 100 ms later as lastFolder. The trash is stored as "", so a
                        // restart never opens in the trash. During a search, target is the folder
                        // shown before the search.
                        e.putString("lastFolder", (target.equals(" ") ? "" : target));
                        e.apply();
                    } catch (Throwable tx) {
                        logAndReport(tx, 66);
                    }
                }
            }, 100);
    }
    Dialog rateDialog;
    Dialog themeDialog;

    public void dismissLoginDialog() {
        try {
            // Closes the last lock dialog if there is one. Failures are reported with code 13.
            if (activeDialog != null) {
                activeDialog.dismiss();
            }
        } catch (Throwable t) { logAndReport(t,13); }
    }
    public void showPasswordDialog(String password, boolean fingerprint) {
        // Locks first, so loadNotes and drawer clicks stay inactive until unlock.
        unlocked = false;
        AlertDialog.Builder builder = createDialogBuilder(appContext2, darkTheme);
        AlertDialog alertDialog = builder.a();
        // The title says fingerprint when no password is set and password otherwise. The dialog
        // cannot be cancelled, so it only closes through unlock or dismissLoginDialog.
        alertDialog.setTitle(getResourceString(password.isEmpty() ? R.string.fingerprint : R.string.password));
        alertDialog.setCancelable(false);
        final EditText input = new EditText(appContext2);
        if (!password.isEmpty()) {
            try {
                input.setText("");
                input.setTextColor(getTextColor(darkTheme));
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                input.setFocusableInTouchMode(true);
            } catch (Throwable t) {
            }

            alertDialog.a(input);

            // On login with fingerprint enabled, the helper's callback is used first when it
            // exists. Unless preference_password_isNew is set, the typed text must equal the
            // stored password.
            alertDialog.a(DialogInterface.BUTTON_POSITIVE, getResourceString(R.string.login),
                    (dialog, which) -> {
                        try {
                            if (fingerprint) {
                                if (fingerprintHelper != null && fingerprintHelper.callback != null) {
                                    fingerprintHelper.callback.a();
                                }
                            }
                        } catch (Throwable t2) {
                            logAndReport(t2, 62);
                        }
                        String entered = input.getText().toString();
                        boolean isNew = getDefaultPrefs().getBoolean("preference_password_isNew", false);
                        boolean correct = !isNew && entered.equals(password);
                        if (isNew) {
                                NotepadActivity.logText(entered);
                                correct = entered.equals(password);
                        }
                        // A wrong entry shows a message that cannot be cancelled. Its OK button
                        // gets an OptionClickListener carrying the password and the fingerprint
                        // flag.
                        if (correct) {
                            unlock();
                        } else {
                            AlertDialog.Builder retryBuilder = createDialogBuilder(appContext2, darkTheme);
                            retryBuilder.a(false);
                            retryBuilder.a(getResourceString(R.string.wrongPass));
                            // Set up the buttons
                            retryBuilder.c("OK", new OptionClickListener(this, password, fingerprint));
                            AlertDialog wrongPassDialog = retryBuilder.a();
                            wrongPassDialog.show();
                        }
                    });


        } else {
            // With only a fingerprint there is no text field, and the dialog waits for the
            // broadcast that FingerprintReceiver handles.
            alertDialog.a(" ");
            alertDialog.a("");
        }
        if (fingerprint) {
            if (password.isEmpty()) {
                alertDialog.a(getResourceString(R.string.flogin));
            }
            alertDialog.b(R.drawable.baseline_fingerprint_black_36dp);
            // A new FingerprintAuthenticator replaces the previous one for each lock dialog.
            fingerprintHelper = new FingerprintAuthenticator();
            fingerprintHelper.startAuthentication(appContext2);
        }
        // Stored before showing so dismissLoginDialog can close exactly this dialog.
        activeDialog = alertDialog;
        alertDialog.show();
        (new Handler()).postDelayed(() -> showSoftKeyboard(input), 121);
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    int starRating = 4;
    public void starClick(View view) {
        try {
            // Each star button sets starRating and a message. The fourth star keeps the default s4
            // message.
            int message = R.string.s4;
            switch (view.getId()) {
                case R.id.imageButton11:
                    starRating = 1;
                    message = R.string.s1;
                    break;
                case R.id.imageButton12:
                    starRating = 2;
                    message = R.string.s2;
                    break;
                case R.id.imageButton13:
                    starRating = 3;
                    message = R.string.s3;
                    break;
                case R.id.imageButton14:
                    starRating = 4;
                    break;
                case R.id.imageButton15:
                    starRating = 5;
                    message = R.string.s5;
                    break;

            }
            incrementStat("rated");
            getOrSetInt("stars", starRating, (false));

            // Five stars open the store page only if no lower rating was ever given. Any other
            // rating, four included, raises ratedLow, which sends later five-star taps to the
            // feedback path as well.
            if (starRating == 5 && getSettingInt("ratedLow") == 0) {
                incrementStat("rated5");
                openStorePage();
                showLongToastRes(R.string.scroll4, appContext2);

                rateDialog.dismiss();
            } else {
                incrementStat("ratedLow");
                // Stars up to the rating are filled and the rest are outlined. For example, rating
                // 3 fills buttons 11 to 13 and outlines 14 and 15.
                ImageButton a = rateDialog.findViewById(R.id.imageButton11);
                a.setImageDrawable(getDrawable((starRating >= 1 ? R.drawable.star_rate : R.drawable.star_rate_outline)));
                ImageButton b = rateDialog.findViewById(R.id.imageButton12);
                b.setImageDrawable(getDrawable((starRating >= 2 ? R.drawable.star_rate : R.drawable.star_rate_outline)));
                ImageButton c = rateDialog.findViewById(R.id.imageButton13);
                c.setImageDrawable(getDrawable((starRating >= 3 ? R.drawable.star_rate : R.drawable.star_rate_outline)));
                ImageButton d = rateDialog.findViewById(R.id.imageButton14);
                d.setImageDrawable(getDrawable((starRating >= 4 ? R.drawable.star_rate : R.drawable.star_rate_outline)));
                ImageButton e = rateDialog.findViewById(R.id.imageButton15);
                e.setImageDrawable(getDrawable((starRating >= 5 ? R.drawable.star_rate : R.drawable.star_rate_outline)));
                TextView text1 = rateDialog.findViewById(R.id.textView3);
                text1.setText(getResourceString(message));
                // The store hint is hidden and the feedback field is shown, with a hint that
                // depends on the rating.
                rateDialog.findViewById(R.id.arrow_up).setVisibility(View.GONE);
                rateDialog.findViewById(R.id.textView5).setVisibility(View.GONE);
                rateDialog.findViewById(R.id.letUsSend).setVisibility(View.VISIBLE);
                ((EditText) rateDialog.findViewById(R.id.editText2)).setHint((starRating == 5 ? R.string.anythingi : R.string.whati));
            }
        } catch (Throwable t) {
            logAndReport(t, 30);
        }
    }
    public void rateSend(View view) {
        String s = ((EditText) rateDialog.findViewById(R.id.editText2)).getText().toString();
        // Non-empty feedback is sent with the rating in front, for example "3*  too slow". Empty
        // feedback only shows a message when serverRequestOk is set.
        if (!s.isEmpty()) sendStats2("feedback", intToString(starRating) + "*  " + s);
        else if (serverRequestOk) showCenteredToast(getResourceString(R.string.revExc));
        rateDialog.dismiss();
    }

    public void applyTheme() {
        SharedPreferences prefs = getSharedPreferences("net.fennedex.fastnotepad.settings", MODE_PRIVATE);
        darkTheme = prefs.getBoolean("theme_dark", false);

        try {
            backgroundColor = ((darkTheme ? getResources().getColor(R.color.darkThemeBlackReplacer) : Color.WHITE));
            textColor = ((darkTheme ? Color.WHITE : Color.BLACK));
            // The dark flag decides which stored style key is read: dtheme in dark theme, theme
            // otherwise.
            int theme = prefs.getInt((darkTheme ? "dtheme" : "theme"), 0);
            int[][] styles = getThemeStyles();
            // A style of 0, or one missing from both rows of getThemeStyles, is replaced by
            // getThemeStyle for theme_restore_id. So a stale stored ID still leads to a listed
            // style.
            if (theme == 0 || (!containsInt(styles[0], theme) && !containsInt(styles[1], theme))) {
                int restoreThemeId = prefs.getInt("theme_restore_id", 0);
                theme = getThemeStyle(restoreThemeId, darkTheme);
            }
            // setTheme runs before setContentView so the style applies to the inflated layout.
            setTheme(theme);
            getAppSettings().edit().putBoolean("wasEditing",false).apply();
        } catch (Throwable t) {
            logAndReport(t,14);
        }
        // setContentView replaces every view, so all the listeners below are set again on each
        // call; refreshUi relies on this.
        setContentView(R.layout.activity_main);
        findViewById(R.id.nav_view).setBackgroundColor(darkTheme ? Color.GRAY : Color.WHITE);
        drawerLayout = findViewById(R.id.drawer_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        a(toolbar);

        findViewById(R.id.LinearParentOfLV).setBackgroundColor(backgroundColor);
        final ListView lv = findViewById(R.id.ListView);
        lv.setBackgroundColor(backgroundColor);
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                HashMap<String, Object> map = (HashMap<String, Object>)
                        parent.getItemAtPosition(position);
                final String noteid = map.get("id").toString();

                String color = map.get("color").toString();
                Log.w("!",color);
                // Four actions are offered when the note has no color or its color starts with
                // "#00"; otherwise a fifth, reset color, is added. The entries keep the order that
                // onLongPressAction expects.
                int amountMenuItems = color.equals("") || color.toLowerCase().substring(0,3).equals("#00")
                        ? 4 : 5;

                AlertDialog.Builder builder = createDialogBuilder(activity, darkTheme);
                builder.b("");
                builder.b(getResourceString(R.string.cancel), null);
                int accentColor = 0;
                try {
                    accentColor = getAccentColor(appContext2);
                } catch (Throwable t) { }
                // An accent of 0 or white is turned into 0 for the MULTIPLY filter on the icons.
                if (accentColor==0 || accentColor==Color.WHITE) {
                    accentColor = 0;
                }
                Resources res = appContext.getResources();
                Drawable[] drawables = { res.getDrawable(R.drawable.menu_done),
                        res.getDrawable(R.drawable.menu_copy), res.getDrawable(R.drawable.menu_move),
                        res.getDrawable(R.drawable.menu_delete), res.getDrawable(R.drawable.menu_recol)};
                for (Drawable d : drawables) { d.setColorFilter(accentColor, PorterDuff.Mode.MULTIPLY); }
                // The first label reads as mark done or undo done, depending on whether the note
                // already has an icon.
                String[] strings = { map.get("icon").toString().isEmpty() ? getResourceString(R.string.markd)
                        : getResourceString(R.string.deldone),
                        getResourceString(R.string.copy),
                        getResourceString(R.string.move), getResourceString(R.string.delete), getResourceString(R.string.resetcolor)};
                final ActionItem[] items = new ActionItem[amountMenuItems];
                for (int i = 0; i < amountMenuItems; i++) {
                    items[i] = new ActionItem(strings[i],
                            drawables[i]);
                }

                // Each row shows its label with the icon at the start, in 16sp text in the theme's
                // text color, with 12dp between icon and text.
                ListAdapter adapter = new ArrayAdapter<ActionItem>(
                        appContext2,
                        android.R.layout.select_dialog_item,
                        android.R.id.text1,
                        items){
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        //Use super class to create the View
                        View v = super.getView(position, convertView, parent);
                        TextView tv = v.findViewById(android.R.id.text1);
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        tv.setTextColor(getTextColor(darkTheme));
                        //Put the image on the TextView
                        tv.setCompoundDrawablesRelativeWithIntrinsicBounds(items[position].icon, null, null, null);

                        //Add margin between image and text (support various screen densities)
                        int dp12 = dpToPx(12, appContext);
                        tv.setCompoundDrawablePadding(dp12);

                        return v;
                    }
                };

                // The tapped position goes to onLongPressAction together with this note's ID.
                builder.a(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onLongPressAction(which, noteid);
                    }
                });

                activity.getLayoutInflater();

                builder.c();
                return true;
            }
        });
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View view) {
                String currentNote = "";

                // In the trash the button empties it. A backup string is built first, the trash is
                // emptied and reloaded, and the backup becomes recycledNoteId for undoRecycle. The
                // assignment must come after loadNotes, which clears recycledNoteId and hides the
                // chip. The chip is shown only when the backup is non-empty.
                if (currentFolder.equals(" ")) {
                    // Don't prompt, delete
                        if (hasDeletedNotes()) {
                            currentNote = buildBackup();
                            emptyTrash();
                            loadNotes(currentFolder, true);

                            recycledNoteId = currentNote;
                            if (!recycledNoteId.isEmpty()) {
                               findViewById(R.id.recycleChip).setVisibility(View.VISIBLE);
                               findViewById(R.id.ListView).setVisibility(View.GONE);
                            }
                    }
                } else {
                    // In any other folder the button opens EditActivity for a new note in
                    // currentFolder.
                    Intent i = new Intent(getApplicationContext(), EditActivity.class);
                    i.putExtra("folder", currentFolder);
                    startActivity(i);
                }
            }
        });

        NavigationView navigationView = findViewById(R.id.nav_view);
        try {
            if (drawerLayout != null) {
                ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                        this, drawerLayout, toolbar, R.string.open, R.string.cancel);
                drawerLayout.a(toggle);
                toggle.b();
                // Manage the drawer state
                drawerLayout.a(new DrawerLayout.e_2() {
                    @Override
                    public void a(int newState) {
                    }

                    @Override
                    public void a(View drawerView, float slideOffset) {
                        // drawerOpen follows the slide and turns true once the drawer is at least
                        // 99% open.
                        drawerOpen = (slideOffset >= 0.99);
                    }

                    @Override
                    public void a(View drawerView) {
                        drawerOpen = true;
                        incrementStat("drawerOpen");
                    }

                    @Override
                    public void b(View drawerView) {
                        drawerOpen = false;
                    }
                });
            }
            navigationView.setNavigationItemSelectedListener(this);
        } catch (Throwable t) { }

        navigationView.post(new Runnable() {
            @Override
            public void run() {
            }
        });
        // interact with drawer
        int drawerInstanceDelay = 10;
        // After 10 ms the list is filled. A checked drawer item is replayed through
        // onNavigationItemSelected; otherwise, or on failure, currentFolder is loaded, with ""
        // replaced by lastFolder.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    NavigationView nv = findViewById(R.id.nav_view);
                    MenuItem checkedItem = getCheckedMenuItem(nv);
                    if (checkedItem != null) {
                        onNavigationItemSelected(checkedItem);
                    } else {
                        loadNotes(currentFolder.equals("") ? lastFolder : currentFolder, true);
                        restoreListState();
                    }
                } catch (Throwable t) {
                    try {
                        loadNotes(currentFolder.equals("") ? lastFolder : currentFolder, true);
                        restoreListState();
                    } catch (Throwable t2) {
                        logAndReport(t2, 68);
                    }
                }
            }
        }, drawerInstanceDelay);

        // On API 21 and up the status bar takes colorPrimaryDark from the active theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                TypedValue tv = new TypedValue();
                appContext2.getTheme().resolveAttribute(R.attr.colorPrimaryDark, tv, true);
                int colorPrimaryDark = tv.data;

                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(colorPrimaryDark);
            } catch (Throwable t) { }
        }
    }
    public void refreshList(boolean refreshMenu) {
        // Reloads what is shown: normally the folder, or the last query when the previous load was
        // a search, with searchMode set only around that call.
        if (!wasSearching) {
            loadNotes(currentFolder, refreshMenu);
        } else {
            // not counting as a search if it is only tickmode or deletion/interaction
            searchMode = true;
            loadNotes(searchText, refreshMenu);
            searchMode = false;
        }
    }
    public void refreshUi(boolean refreshMenu) {
        // The list position is saved before applyTheme replaces the layout and restored
        // afterwards. invalidateOptionsMenu rebuilds the toolbar menu for the new theme.
        saveListState();
        applyTheme();
        invalidateOptionsMenu();
        restoreListState();
    }
}
