/*
 * Builds the settings screen: a collapsible notification-period picker, a time-zone correction
 * switch, a version label and a support mail button. Each choice is stored through
 * SharedPrefsHelper, and changing the period or the switch reschedules or cancels air-date alarms
 * for the stored set of added shows on an AsyncTask. initViews runs from onCreateView and finds
 * views and restores the period. onViewCreated then sets the switch, builds the arrow rotations
 * and loads the version name, so the click handlers rely on both having run. The fragment listens
 * on the event bus only between onResume and onPause, where a settings-page selection collapses an
 * open picker.
 */
package com.zenlanex.mytvepisode.fragment;

import android.animation.LayoutTransition;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.zenlanex.mytvepisode.BaseFragment;
import com.zenlanex.mytvepisode.R;
import com.zenlanex.mytvepisode.event.BusProvider;
import com.zenlanex.mytvepisode.event.SelectSettingsPageEvent;
import com.zenlanex.mytvepisode.event.TimeZoneCorrectionChangeEvent;
import com.zenlanex.mytvepisode.notification.AirDateAlarmReceiver;
import com.zenlanex.mytvepisode.util.Constants;
import com.zenlanex.mytvepisode.util.SharedPrefsHelper;
import com.zenlanex.mytvepisode.view.CustomTextView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Set;

public class SettingsFragment extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private static final String TAG = "SettingsFragment";

    private RadioGroup radioGroupNotificationPeriod;
    private TextView checkedNotificationTextView;
    private LinearLayout linMainContainer;
    /**
     * True exactly while linExpandedNotification is attached to linMainContainer; onClick and
     * onSettingsPageSelected read it to decide whether to open or close.
     */
    private boolean notificationPeriodsShown;
    private ImageView notificationUpDownImageView;
    /**
     * Both are built in onViewCreated and turn the arrow by half a turn in opposite directions,
     * keeping their end pose so the arrow stays flipped while the picker is open.
     */
    private RotateAnimation rotateAnimationUp, rotateAnimationDown;
    private Button supportButton;

    private SwitchCompat switchTimeZoneCorrection;
    private CustomTextView versionNameTextView;
    /**
     * Starts as an empty string and stays empty if the package lookup fails; openMailIntent also
     * puts it in the support mail body.
     */
    private String versionName;

    LinearLayout linExpandedNotification;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstances) {
        mainLayout = inflater.inflate(R.layout.fragment_settings, container, false);
        initViews();
        return mainLayout;
    }

    @Override
    protected void initViews() {
        //region Notification
        // The period picker is inflated without a parent and kept in this field. It is added to
        // and removed from linMainContainer on demand, so the radio selection survives collapsing
        // and expanding.
        linExpandedNotification = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.notification_period_view, null, false);
        // A new view starts with the new picker collapsed.
        notificationPeriodsShown = false;
        radioGroupNotificationPeriod = linExpandedNotification.findViewById(R.id.radioGroupNotificationPeriod);

        // This must run after the radio group is found and before the checked text is copied.
        // The string array must not have more entries than the group has radio buttons.
        setRadioButtonTexts();

        checkedNotificationTextView = mainLayout.findViewById(R.id.checkedNotificationTimeTextView);
        // The stored int is a child position written by onCheckedChanged, so it must be a valid
        // index into the radio group for the cast and setChecked below to work.
        int checkedRadioButtonIndex = SharedPrefsHelper.getInstance(context).getInt(Constants.KEY_CHECKED_NOTIFICATION_RADIO_BUTTON_INDEX);
        RadioButton radioButton = (RadioButton) radioGroupNotificationPeriod.getChildAt(checkedRadioButtonIndex);
        // The button is checked before the listener is attached, so restoring the selection
        // neither stores the index again nor reschedules alarms.
        radioButton.setChecked(true);
        checkedNotificationTextView.setText(radioButton.getText());
        radioGroupNotificationPeriod.setOnCheckedChangeListener(this);

        linMainContainer = mainLayout.findViewById(R.id.linMainContainer);
        LinearLayout linNotification = mainLayout.findViewById(R.id.linNotification);
        // Tapping the notification row toggles the picker in onClick.
        linNotification.setOnClickListener(this);

        TextView notificationHeaderTextView = mainLayout.findViewById(R.id.notificationHeaderTextView);
        TextView notificationDescTextView = linExpandedNotification.findViewById(R.id.notificationDescTextView);
        notificationUpDownImageView = mainLayout.findViewById(R.id.notificationUpDownImageView);
        //endregion

        //region Time Zone Correction
        switchTimeZoneCorrection = mainLayout.findViewById(R.id.switchTimeZoneCorrection);
        TextView timeZoneCorrectionHeader = mainLayout.findViewById(R.id.timeZoneCorrectionHeader);
        TextView timeZoneCorrectionDescTextView = mainLayout.findViewById(R.id.timeZoneCorrectionDescTextView);
        //endregion

        //region Credit
        TextView creditsHeaderTextView = mainLayout.findViewById(R.id.creditsHeaderTextView);
        TextView creditDescTextView = mainLayout.findViewById(R.id.creditDescTextView);
        versionNameTextView = mainLayout.findViewById(R.id.versionNameTextView);
        //endregion

        //region Support
        supportButton = mainLayout.findViewById(R.id.supportButton);
        supportButton.setOnClickListener(this);
        //endregion

        Typeface boldFont = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Bold.ttf");
        Typeface lightFont = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Light.ttf");

        switchTimeZoneCorrection.setTypeface(boldFont);
        // A click listener rather than a change listener, so only a user tap saves the preference;
        // the setChecked call in onViewCreated does not reach onClick.
        switchTimeZoneCorrection.setOnClickListener(this);

        notificationHeaderTextView.setTypeface(boldFont);
        notificationDescTextView.setTypeface(lightFont);
        checkedNotificationTextView.setTypeface(lightFont);
        timeZoneCorrectionHeader.setTypeface(boldFont);
        timeZoneCorrectionDescTextView.setTypeface(lightFont);
        creditsHeaderTextView.setTypeface(boldFont);
        creditDescTextView.setTypeface(lightFont);
        supportButton.setTypeface(boldFont);


        // Animate adding and removing views in the main container
        LayoutTransition layoutTransition = new LayoutTransition();
        linMainContainer.setLayoutTransition(layoutTransition);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //region Time Zone Correction
        boolean isTimeZoneCorrected = SharedPrefsHelper.getInstance(context).getBoolean(Constants.KEY_TIME_ZONE_CORRECTION, true);
        switchTimeZoneCorrection.setChecked(isTimeZoneCorrected);
        //endregion

        rotateAnimationUp = new RotateAnimation(360, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimationUp.setDuration(300);
        rotateAnimationUp.setFillAfter(true);
        rotateAnimationUp.setInterpolator(new LinearInterpolator());

        rotateAnimationDown = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimationDown.setDuration(300);
        rotateAnimationDown.setFillAfter(true);
        rotateAnimationDown.setInterpolator(new LinearInterpolator());

        //region Credit
        versionName = "";
        // If the package lookup throws, the label is never set and versionName stays empty.
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            versionName = info.versionName;
            versionNameTextView.setText(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //endregion
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
    }


    /**
     * Inserts the picker as child 2 of linMainContainer, so the container must already hold at
     * least two children; the LayoutTransition animates the insertion.
     */
    private void onNotificationPeriodsOpened() {
        notificationUpDownImageView.startAnimation(rotateAnimationUp);
        linMainContainer.addView(linExpandedNotification, 2);
        notificationPeriodsShown = true;
    }


    /**
     * Takes the parent from the picker itself, so the picker must be attached at this point; both
     * callers check notificationPeriodsShown first.
     */
    private void onNotificationPeriodsClosed() {
        notificationUpDownImageView.startAnimation(rotateAnimationDown);
        LinearLayout parentLinearLayout = (LinearLayout) linExpandedNotification.getParent();
        parentLinearLayout.removeView(linExpandedNotification);
        notificationPeriodsShown = false;
    }


    @Override
    public void onClick(View view) {
        // One listener serves the notification row, the switch and the support button, told apart
        // by view id.
        switch (view.getId()) {
            case R.id.linNotification:
                if (notificationPeriodsShown) {
                    onNotificationPeriodsClosed();
                } else {
                    onNotificationPeriodsOpened();
                }
                break;
            case R.id.switchTimeZoneCorrection:
                SwitchCompat switchCompat = (SwitchCompat) view;
                // The switch has already toggled when onClick runs, so isChecked is the new value;
                // it is saved first, then posted so subscribers can react to it.
                if (switchCompat.isChecked()) {
                    SharedPrefsHelper.getInstance(context).putBoolean(Constants.KEY_TIME_ZONE_CORRECTION, true);
                    BusProvider.getInstance().post(new TimeZoneCorrectionChangeEvent(true));
                } else {
                    SharedPrefsHelper.getInstance(context).putBoolean(Constants.KEY_TIME_ZONE_CORRECTION, false);
                    BusProvider.getInstance().post(new TimeZoneCorrectionChangeEvent(false));
                }

                //region update notifications
                updateNotificationAlarm();
                //endregion

                break;
            case R.id.supportButton:
                openMailIntent();
                break;
        }
    }

    /**
     * Setting notification periods to texts of radio buttons
     */
    private void setRadioButtonTexts() {
        Typeface notificationFont = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Semibold.ttf");
        String[] notificationPeriods = context.getResources().getStringArray(R.array.notificationPeriods);
        // The loop is bounded by the array, and entry i goes to child i; buttons past the end of
        // the array keep their layout text and default font.
        for (int i = 0; i < notificationPeriods.length; i++) {
            RadioButton radioButton = (RadioButton) radioGroupNotificationPeriod.getChildAt(i);
            radioButton.setTypeface(notificationFont);
            radioButton.setText(notificationPeriods[i]);
        }
    }

    @Override
    public void onCheckedChanged(final RadioGroup radioGroup, int checkedId) {
        // checkedId is the id of the checked button, not its position. The position is the value
        // that gets stored.
        RadioButton radioButton = radioGroupNotificationPeriod.findViewById(checkedId);
        checkedNotificationTextView.setText(radioButton.getText());

        // The position is what both the preference and the minute table use, e.g. checking the
        // third button stores 2 and then reads ARR_ADDING_NOTIFICATION_TIME_IN_MINUTE[2].
        final int checkedNotificationRadioButtonIndex = radioGroupNotificationPeriod.indexOfChild(radioButton);
        SharedPrefsHelper.getInstance(context).putInt(Constants.KEY_CHECKED_NOTIFICATION_RADIO_BUTTON_INDEX, checkedNotificationRadioButtonIndex);

        // The show set is read on the main thread before the task starts, and the task copies it
        // into a new list.
        final Set<String> addedShowSet = SharedPrefsHelper.getInstance(context).getStringSet(Constants.KEY_ADDED_SHOW);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // An offset of zero minutes for the chosen period cancels the alarms of every
                // added show; any other offset reschedules them.
                if (Constants.ARR_ADDING_NOTIFICATION_TIME_IN_MINUTE[checkedNotificationRadioButtonIndex] != 0) {
                    AirDateAlarmReceiver.updateAlarm(context, new ArrayList<>(addedShowSet));
                } else {
                    AirDateAlarmReceiver.cancelAlarm(context, new ArrayList<>(addedShowSet));
                }
                return null;
            }
        }.execute();
    }

    /**
     * Unlike onCheckedChanged, this reads the show set inside the background task and always
     * updates the alarms, never cancels them.
     */
    private void updateNotificationAlarm() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                Set<String> addedShowSet = SharedPrefsHelper.getInstance(context).getStringSet(Constants.KEY_ADDED_SHOW);
                AirDateAlarmReceiver.updateAlarm(context, new ArrayList<>(addedShowSet));
                return null;
            }
        }.execute();
    }


    /**
     * Delivered by the bus only while the fragment is registered, from onResume to onPause; it
     * collapses an open picker, and any exception from the collapse is printed and swallowed.
     */
    @Subscribe
    public void onSettingsPageSelected(SelectSettingsPageEvent event) {
        try {
            if (notificationPeriodsShown) {
                onNotificationPeriodsClosed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the register in onResume, so events stop while the fragment is paused.
        BusProvider.getInstance().unregister(this);
    }

    public void openMailIntent() {
        try {
            // ACTION_SEND with the message/rfc822 type set below targets apps that handle mail;
            // EXTRA_EMAIL expects an array of addresses.
            Intent mailIntent = new Intent(Intent.ACTION_SEND);
            mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getResources().getString(R.string.mailTo)});
            mailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
            // The body is the mailBody string followed by the diagnostic block from
            // generateMailBody.
            mailIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.mailBody) + generateMailBody(versionName));
            mailIntent.setType("message/rfc822");
            startActivity(mailIntent);
        } catch (ActivityNotFoundException e) {
            // Reached when no installed app can handle the intent; a short toast is shown instead.
            Toast.makeText(context, context.getResources().getString(R.string.mailClientError), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns two blank lines, a dashed separator, a fixed app-name line, then version, brand,
     * model and OS codename, release and SDK level, each on its own line. For example, an empty
     * versionName gives the line "Version : " and the final line has no trailing newline.
     */
    public String generateMailBody(String versionName) {
        String appVersionName = "Version : " + versionName + "\n";
        String deviceBrand = "Device Brand : " + Build.BRAND + "\n";
        String deviceModel = "Device Model : " + Build.MODEL + "\n";
        String deviceVersion = "Device Version : " + Build.VERSION.CODENAME + " " + Build.VERSION.RELEASE + " " + Build.VERSION.SDK_INT;

        StringBuilder builder = new StringBuilder();
        builder.append("\n\n")
                .append("\n-----------------\nApp Name : My Tv Episodes\n")
                .append(appVersionName)
                .append(deviceBrand)
                .append(deviceModel)
                .append(deviceVersion)
        ;

        return builder.toString();
    }
}
