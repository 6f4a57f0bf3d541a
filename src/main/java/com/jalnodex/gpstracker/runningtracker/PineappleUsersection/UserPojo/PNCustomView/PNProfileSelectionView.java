/*
 * Shows a four-row list (gender, age, weight, height) whose value cells open pickers that save
 * straight into the PineappleUser singleton. init reads flags from XML attributes, builds the row
 * titles and finds the list. The adapter is attached only by setup(), which first loads the
 * metric/imperial flags; it runs automatically when the setup attribute is true, otherwise the
 * host must call it. Each bind formats the stored value with setRowText, and each edit saves first
 * and then refreshes the same cell. The weight and height rows cast the context to Activity, so
 * the view must be hosted in an Activity.
 */
package com.jalnodex.gpstracker.runningtracker.PineappleUsersection.UserPojo.PNCustomView;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnodex.gpstracker.runningtracker.PineappleUsersection.PermissonUtils.OnWeightSetListener;
import com.jalnodex.gpstracker.runningtracker.PineappleUsersection.PineappleUser;
import com.jalnodex.gpstracker.runningtracker.PineappleUsersection.UserPojo.UserManagerUtils;
import com.jalnodex.gpstracker.runningtracker.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * A list of editable profile fields: gender, age, weight and height.
 */
public class PNProfileSelectionView extends FrameLayout {
    /**
     * Start date for the birth-date picker when no birth date is stored or the stored one yields a
     * displayed age of "0".
     */
    private static final long DEFAULT_DATE = 315576000000L;

    /**
     * When true, the header bar sits above the rows as a non-selectable header; set only from XML,
     * so it stays false when the view is built in code.
     */
    private boolean fullProfile;
    private View headerView;
    /**
     * Found in the inflated layout inside init; null before that point.
     */
    private ListView listView;
    private ProfileAdapter mAdapter;
    /**
     * Row titles in adapter order; positions 0 to 3 must match the switch cases in getView,
     * setRowText and getExistingValues.
     */
    private ArrayList<String> runnerFields = new ArrayList<String>();
    private ProfileHelper profileHelper;

    /**
     * Today's date, captured in init and passed as the picker's initial date; updateDate replaces
     * it before the dialog shows.
     */
    int mYear;
    int mMonth;
    int mDay;

    /**
     * Per-row edit flags, default true; isClickEnable reads them each time a row binds, so a
     * change only takes effect on the next bind.
     */
    public boolean mGenderEditEnable;
    public boolean mAgeEditEnable;
    public boolean mWeightEditEnable;
    public boolean mHeightEditEnable;

    /**
     * Loaded from the user in setup and updated after each picker save, so the next weight or
     * height dialog opens in the last unit chosen.
     */
    @SuppressWarnings("WeakerAccess")
    public boolean shouldUseMetricForHeight, shouldUseMetricForWeight;

    public PNProfileSelectionView(Context context) {
        super(context);
        init(null);
    }

    public PNProfileSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PNProfileSelectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public void setProfileHelper(ProfileHelper profileHelper) {
        this.profileHelper = profileHelper;
    }

    public interface ProfileHelper {
        void alertNoInternet();
    }

    /**
     * The listener receives the new weight value after the weight picker saves; it may be null.
     */
    public void setOnWeightSetListener(OnWeightSetListener listener) {
        this.weightListener = listener;
    }

    public OnWeightSetListener weightListener;

    public void setGenderEditEnable(boolean mGenderEditEnable) {
        this.mGenderEditEnable = mGenderEditEnable;
    }

    public void setAgeEditEnable(boolean mAgeEditEnable) {
        this.mAgeEditEnable = mAgeEditEnable;
    }

    public void setWeightEditEnable(boolean mWeightEditEnable) {
        this.mWeightEditEnable = mWeightEditEnable;
    }

    public void setHeightEditEnable(boolean mHeightEditEnable) {
        this.mHeightEditEnable = mHeightEditEnable;
    }

    public ListView getListView() {
        return listView;
    }

    public View getHeaderView() {
        return headerView;
    }

    /**
     * Flags the adapter so later binds return rows without setting text or click listeners; the
     * list is not redrawn here.
     */
    public void getLoggedOut() {
        mAdapter.isLoggingOut();
    }


    /**
     * attrs is null from the one-argument constructor, so all edit flags stay true and fullProfile
     * and setupNow stay false.
     */
    private void init(AttributeSet attrs) {
        boolean setupNow = false;
        mGenderEditEnable = true;
        mAgeEditEnable = true;
        mWeightEditEnable = true;
        mHeightEditEnable = true;
        if (attrs != null) {
            // Values are read by index within the styleable array: 4 full profile, 5 set up now, 1
            // gender, 0 age, 3 weight and 2 height edit flags, each with its default.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PNProfileSelectionView);
            fullProfile = a.getBoolean(4, false);

            setupNow = a.getBoolean(5, false);

            mGenderEditEnable = a.getBoolean(1,
                    true);
            mAgeEditEnable = a.getBoolean(0,
                    true);
            mWeightEditEnable = a.getBoolean(3,
                    true);
            mHeightEditEnable = a.getBoolean(2,
                    true);

            // Released after the last read; the TypedArray must not be touched afterwards.
            a.recycle();
        }
        // Inflated into this FrameLayout; the list view exists only after this line, which is why
        // findViewById comes later.
        LayoutInflater.from(getContext()).inflate(R.layout.pineapple_profile_sel_view, this);

        headerView = LayoutInflater.from(getContext()).inflate(R.layout.pineapple_profile_list_headerbar, listView, false);

        Calendar calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);

        // The title order fixes each row's meaning: 0 gender, 1 age, 2 weight, 3 height.
        runnerFields.add(getResources().getString(R.string.gender));
        runnerFields.add(getResources().getString(R.string.age));
        runnerFields.add(getResources().getString(R.string.weight));
        runnerFields.add(getResources().getString(R.string.height));

        listView = (ListView) findViewById(R.id.profile_listView);
        if (fullProfile) {
            // Added with isSelectable false, so tapping the header does not count as a list item
            // click.
            listView.addHeaderView(headerView, null, false);
        }
        mAdapter = new ProfileAdapter(getContext(),runnerFields);

        // With the attribute set, setup runs here; otherwise the list stays empty until the host
        // calls setup.
        if (setupNow) {
            setup();
        }
    }

    /**
     * Loads the unit flags before attaching the adapter, so the first binds and dialogs use the
     * user's stored units. Calling it again reattaches the same adapter and rebinds every row.
     */
    public void setup() {
        initHealthDataUnits();
        listView.setAdapter(mAdapter);
    }

    /**
     * Binds one row per title; getItem returns the position and getItemId returns 0 for every row,
     * so rows are told apart by position alone.
     */
    private class ProfileAdapter extends BaseAdapter {

        private Context mContext;
        private ArrayList<String> arrayList;
        /**
         * Set by isLoggingOut and never cleared.
         */
        private boolean isOffline = false;


        public void isLoggingOut() {
            isOffline = true;
        }

        private ProfileAdapter(Context context, ArrayList<String> al) {

            mContext = context;
            arrayList = al;
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }


        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;
            final View view;

            // Holder pattern: a new row caches its two TextViews, with their font set, in its tag;
            // a recycled row reuses them.
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.pineapple_profile_list_row_item, parent, false);
                holder.tvTitle = (TextView) view.findViewById(R.id.profile_row_title_tv);
                holder.tvTitle.setTypeface(UserManagerUtils.getFont(mContext, "Light", false));
                holder.tvSet = (TextView) view.findViewById(R.id.profile_row_set_tv);
                holder.tvSet.setTypeface(UserManagerUtils.getFont(mContext, "Light", false));
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            // After logout a row comes back as it was, keeping text from a previous bind or empty
            // if new, and no click listener is attached here.
            if (isOffline) {
                return view;
            }
            holder.tvTitle.setText(arrayList.get(position));

            // The ripple is applied on every bind, recycled rows included.
            AndroidRippleView.on(holder.tvSet).setColor(Color.parseColor("#B3ECECEC")).create();
            holder.tvSet.setText(setRowText(position));
            // An editable row gets a listener that captures this bind's view, holder and position;
            // a disabled row loses its background and ignores taps.
            if (isClickEnable(position)) {

                holder.tvSet.setEnabled(true);
                holder.tvSet.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Row and value cell stay activated while a dialog is up; every dialog's
                        // dismiss listener clears both.
                        view.setActivated(true);
                        holder.tvSet.setActivated(true);
                        switch (position) {
                            case 0:
                                // Option order matters: index 0 stores "m" and index 1 stores "f",
                                // the same codes setRowText maps back to labels.
                                final String[] options = { getResources().getString(R.string.male),
                                        getResources().getString(R.string.female) };


                                AlertDialog.Builder genderDialog = new AlertDialog.Builder(getContext());
                                genderDialog.setItems(options, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int mWhich) {
                                        switch (mWhich) {
                                            case 0:
                                                PineappleUser.get().setUserGender("m", System.currentTimeMillis());
                                                break;
                                            case 1:
                                                PineappleUser.get().setUserGender("f", System.currentTimeMillis());
                                                break;
                                            default:
                                                break;

                                        }

                                        // Refreshes from storage rather than from the chosen
                                        // label, so the cell shows what setRowText makes of the
                                        // saved gender.
                                        holder.tvSet.setText(setRowText(position));
                                    }
                                });
                                AlertDialog ad = genderDialog.create();
                                ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        view.setActivated(false);
                                        holder.tvSet.setActivated(false);

                                    }
                                });

                                ad.show();
                                break;
                            case 1:


                                PNDatePickerDialog myDatePickerDialog = new PNDatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {

                                    @Override
                                    public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
                                        // Starts from the current time and replaces only year,
                                        // month and day, so the stored birth millis carries
                                        // today's time of day.
                                        Calendar c = Calendar.getInstance();
                                        c.set(Calendar.YEAR, year);
                                        c.set(Calendar.MONTH, month);
                                        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                                        // The current time is passed as the second argument, as in
                                        // every save call here.
                                        PineappleUser.get().setUserBirthDate(c.getTimeInMillis(), System.currentTimeMillis());

                                        view.setActivated(false);
                                        holder.tvSet.setActivated(false);
                                        Log.e("myDatePickerDialog(i)", "" + setRowText(position));
                                        // Sets the cell from the new date directly, not through
                                        // setRowText, so a date whose displayed age is "0" shows
                                        // "0" now but the "set" label on the next bind.
                                        holder.tvSet.setText(displayAgeByDateOfBirth(c.getTimeInMillis()));
                                    }

                                }, mYear, mMonth, mDay);
                                // Dates after now cannot be chosen.
                                myDatePickerDialog.setMaxDate(System.currentTimeMillis());

                                myDatePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        holder.tvSet.setActivated(false);
                                        view.setActivated(false);

                                    }
                                });
                                // Picks the picker's start date: a stored birth date of 0, or one
                                // whose displayed age is "0", falls back to DEFAULT_DATE;
                                // otherwise the stored date is restored.
                                Calendar restoredCalendar = null;

                                if (PineappleUser.get().getUserBirthDate() == 0)
                                    restoredCalendar = getDateForDatePicker(DEFAULT_DATE);
                                else if (displayAgeByDateOfBirth(PineappleUser.get().getUserBirthDate()).equals("0"))
                                    restoredCalendar = getDateForDatePicker(DEFAULT_DATE);
                                else
                                    restoredCalendar = getDateForDatePicker(PineappleUser.get().getUserBirthDate());

                                myDatePickerDialog.updateDate(restoredCalendar.get(Calendar.YEAR),
                                        restoredCalendar.get(Calendar.MONTH), restoredCalendar.get(Calendar.DAY_OF_MONTH));

                                // Custom centered title; the padding is in pixels and the text
                                // size in sp.
                                TextView titleView = new TextView(getContext());
                                titleView.setGravity(Gravity.CENTER);
                                titleView.setPadding(0, 15, 0, 15);
                                titleView.setTextSize(18);
                                titleView.setText(R.string.select_birth_date);
                                myDatePickerDialog.setCustomTitle(titleView);

                                myDatePickerDialog.show();

                                break;
                            case 2:

                                // Row index 2 with the weight unit flag and the stored weight as
                                // the starting value; the cast throws ClassCastException if the
                                // context is not an Activity.
                                HeightPickerDialog pickerDialog = new HeightPickerDialog(((Activity) getContext()), 2, shouldUseMetricForWeight, getExistingValues(2));
                                pickerDialog.setOnSetValueListener(new HeightPickerDialog.OnPickerSetValueListener() {

                                    @Override
                                    public void notifyCallback(int rowPosition, int rowIndex, boolean isMetric, double mUnit) {
                                        // Saves the value, then the unit flag, refreshes the cell
                                        // from storage, remembers the unit for the next dialog and
                                        // notifies the weight listener.
                                        PineappleUser.get().setUserWeight(mUnit, System.currentTimeMillis());
                                        PineappleUser.get().setMetricWeight(isMetric, System.currentTimeMillis());
                                        Log.e("pickerDialog(i)", "" + setRowText(rowPosition));
                                        // Formats the captured position, not the callback's
                                        // rowPosition.
                                        holder.tvSet.setText(setRowText(position));
                                        shouldUseMetricForWeight = isMetric;
                                        if (weightListener != null)
                                            weightListener.onSet(mUnit);
                                    }
                                });

                                pickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        holder.tvSet.setActivated(false);
                                        view.setActivated(false);
                                    }
                                });
                                pickerDialog.show();
                                break;
                            case 3:


                                // Same flow as weight, using row index 3 and the height unit flag;
                                // no outside listener is notified.
                                HeightPickerDialog pickerDialog2 = new HeightPickerDialog(((Activity) getContext()), 3, shouldUseMetricForHeight, getExistingValues(3));
                                pickerDialog2.setOnSetValueListener(new HeightPickerDialog.OnPickerSetValueListener() {

                                    @Override
                                    public void notifyCallback(int rowPosition, int rowIndex, boolean isMetric, double mUnit) {
                                        PineappleUser.get().setUserHeight(mUnit, System.currentTimeMillis());
                                        PineappleUser.get().setMetricHeight(isMetric, System.currentTimeMillis());
                                        Log.e("pickerDialog2(i)", "" + setRowText(rowPosition));
                                        holder.tvSet.setText(setRowText(position));
                                        shouldUseMetricForHeight = isMetric;
                                    }
                                });

                                pickerDialog2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        holder.tvSet.setActivated(false);
                                        view.setActivated(false);
                                    }
                                });

                                pickerDialog2.show();
                                break;
                            default:
                                break;
                        }
                    }
                });
            } else {
                // Clearing the background also removes the ripple applied just above.
                holder.tvSet.setEnabled(false);
                holder.tvSet.setBackground(null);
            }

            return view;
        }

        /**
         * Any position outside 0 to 3 counts as editable.
         */
        private boolean isClickEnable(int position) {
            if ((position == 0 && !mGenderEditEnable) || (position == 1 && !mAgeEditEnable)
                    || (position == 2 && !mWeightEditEnable) || (position == 3 && !mHeightEditEnable))
                return false;
            else
                return true;

        }

        public class ViewHolder {
            TextView tvTitle;
            TextView tvSet;

        }

    }

    /**
     * Builds a row's value text from stored user data. A missing value (unknown gender code, birth
     * date 0, displayed age "0", weight or height 0) shows the "set" label instead, and positions
     * other than 0 to 3 give an empty builder.
     */
    public StringBuilder setRowText(int position) {
        StringBuilder builder = new StringBuilder();
        switch (position) {
            case 0:
                String gp = PineappleUser.get().getUserGender();
                if (gp.equals("m"))
                    builder.append(getContext().getString(R.string.male));
                else if (gp.equals("f"))
                    builder.append(getContext().getString(R.string.female));
                else
                    builder.append(getContext().getString(R.string.set));
                break;
            case 1:
                if (PineappleUser.get().getUserBirthDate() != 0) {
                    if (!displayAgeByDateOfBirth(PineappleUser.get().getUserBirthDate()).equals("0"))
                        builder.append(displayAgeByDateOfBirth(PineappleUser.get().getUserBirthDate()));
                    else
                        builder.append(getContext().getString(R.string.set));
                } else {
                    builder.append(getContext().getString(R.string.set));
                }


                break;
            case 2:


                // In imperial mode the stored weight goes through calculateKgToLbs and gets "
                // lbs"; in metric mode the stored double is printed with " kg".
                if (PineappleUser.get().getUserWeight() != 0) {
                    if (!PineappleUser.get().isMetricWeight()) {
                        builder.append((UserManagerUtils.calculateKgToLbs(PineappleUser.get().getUserWeight(), true)));
                        builder.append(" lbs");
                    } else {
                        builder.append(PineappleUser.get().getUserWeight());
                        builder.append(" kg");
                    }

                } else {
                    builder.append(getContext().getString(R.string.set));

                }
                break;
            case 3:
                if (PineappleUser.get().getUserHeight() != 0) {
                    if (!PineappleUser.get().isMetricHeight()) {
                        // The conversion returns feet in slot 0 and inches in slot 1, so {5, 11}
                        // becomes "5 ft 11 in".
                        int[] wts = UserManagerUtils.calculateCmToFoot(PineappleUser.get().getUserHeight());

                        builder.append(String.valueOf(wts[0]));
                        builder.append(" ft");
                        builder.append(" ");
                        builder.append(String.valueOf(wts[1]));
                        builder.append(" in");


                    } else {
                        // Appending a double keeps its decimal form, so 175.0 prints as "175.0
                        // cm".
                        builder.append(PineappleUser.get().getUserHeight());
                        builder.append(" cm");

                    }
                } else {
                    builder.append(getContext().getString(R.string.set));

                }
                break;

            default:
                break;
        }
        return builder;

    }

    /**
     * Delegates to UserManagerUtils; callers here treat a result of "0" as having no usable birth
     * date.
     */
    public  String displayAgeByDateOfBirth(long birthDate) {
        String ageByDOB;

        ageByDOB = UserManagerUtils.getDisplayedAgeFromTimestamp(birthDate);

        return ageByDOB;
    }


    /**
     * Wraps the millis in a Calendar in the default time zone so year, month and day can be read
     * for the picker.
     */
    public Calendar getDateForDatePicker(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        return cal;
    }

    /**
     * Called to initialize metric/imperial preferences
     */
    private void initHealthDataUnits() {
        // Called from setup before the adapter is attached.
        shouldUseMetricForHeight = PineappleUser.get().isMetricHeight();
        shouldUseMetricForWeight = PineappleUser.get().isMetricWeight();

    }



    /**
     * Starting value for the weight picker (2) or the height picker (3); any other position gives
     * 0.0.
     */
    public double getExistingValues(int pos) {
        double existingValue = 0.0;
        switch (pos) {
            case 2:
                existingValue = PineappleUser.get().getUserWeight();
                break;
            case 3:
                existingValue = PineappleUser.get().getUserHeight();

                break;
        }
        return existingValue;
    }
}
