/*
 * Keeps one user profile (name, gender, birth date, weight, height, unit flags, photo) in
 * SharedPreferences and the app files directory, plus a JSON history of timestamped profile
 * snapshots. makeInstance must run before get(). It loads the history into a TreeMap ordered
 * newest first and, when the history is empty but a weight is stored, seeds it with one snapshot.
 * Each timestamped setter writes its preference, then adds a snapshot under the new time or
 * overwrites one less than 30 seconds away, and saves the whole map as JSON again.
 * getUserWeightForDate reads weights back from that history.
 */
package com.jalnodex.gpstracker.runningtracker.PineappleUsersection;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.jalnodex.gpstracker.runningtracker.PineappleUsersection.UserPojo.UserManagerUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public class PineappleUser {

    /**
     * Keys for the map filled by addProfileParamsToGivenJson, separate from the preference keys
     * below.
     */
    public static final String KEY_AGE = "Age";
    public static final String KEY_GENDER = "Gender";
    public static final String KEY_WEIGHT = "Weight";

    private static final String KEY_PINEAPPLE_GENDER = "user.preferences.gender";
    private static final String KEY_PINEAPPLE_BIRTH_DATE = "user.preferences.birthdate";
    private static final String KEY_PINEAPPLE_NAME = "user.preferences.user_name";
    private static final String KEY_PINEAPPLE_IS_METRIC_WEIGHT = "user.preferences.ShouldUseMetricForWeight";
    private static final String KEY_PINEAPPLE_IS_METRIC_HEIGHT = "user.preferences.ShouldUseMetricForHeight";
    private static final String KEY_PINEAPPLE_WEIGHT = "user.preferences.weight";
    private static final String KEY_PINEAPPLE_HEIGHT = "user.preferences.height";
    /**
     * Holds the Gson JSON of healthDataMap, rewritten in full on every snapshot change.
     */
    private static final String KEY_PINEAPPLE_ARRAY = "user.preferences.array";



    /**
     * The photo sits directly under the app's files directory and is overwritten on each save.
     */
    private static final String IMAGE_FILE_NAME = "profile_user_image.jpg";
    private static final String DEFAULT_NAME = "Pineapple";

    private SharedPreferences mPrefs;


    private static PineappleUser instance;

    // instance variables
    private Context mContext;
    private Gson gson;
    /**
     * Snapshot history keyed by the decimal string of a millisecond timestamp; the comparator
     * parses keys as numbers, so order is numeric, not string order.
     */
    private TreeMap<String, PHealthData> healthDataMap;

    /**
     * Only the first call has any effect; later calls ignore both arguments. initUserMap runs last
     * because it needs mPrefs and gson.
     */
    public static void makeInstance(Context context, SharedPreferences settings) {

        if (instance == null) {
            instance = new PineappleUser();
            instance.mContext = context;
            instance.mPrefs = settings;
            instance.gson = new Gson();
            instance.initUserMap();
        }
    }

    public static PineappleUser get() {
        if (instance == null) {
            throw new RuntimeException("you must call PineappleUser.makeInstance() before you call PineappleUser.get()");
        }
        return instance;
    }

    private PineappleUser() {
    }

    public String getUserName() {
        return mPrefs.getString(KEY_PINEAPPLE_NAME, DEFAULT_NAME);
    }

    public void setUserName(String userName) {
        writeToPreference(KEY_PINEAPPLE_NAME, userName);
    }

    public String getUserGender() {
        return mPrefs.getString(KEY_PINEAPPLE_GENDER, "");
    }

    public void setUserGender(String gender) {
        setUserGender(gender, System.currentTimeMillis());
    }

    /**
     * Every timestamped setter follows this pattern. The preference is written first so
     * getUserObject, which reads all current preferences, puts the new value into the snapshot;
     * apply() updates the in-memory preferences at once, so the read-back sees it.
     */
    public void setUserGender(String gender, long timeStamp) {
        writeToPreference(KEY_PINEAPPLE_GENDER, gender);
        String key = getKeyToUpdate(timeStamp);

        if (TextUtils.isEmpty(key)) {
            addToUserObjectArray(timeStamp);
        } else {
            updateMapValueByKey(key);
        }
    }

    public long getUserBirthDate() {
        return mPrefs.getLong(KEY_PINEAPPLE_BIRTH_DATE, 0);
    }

    public void setUserBirthDate(long date) {
        writeToPreference(KEY_PINEAPPLE_BIRTH_DATE, date);
    }

    /**
     * The one-argument overload writes the preference but records no snapshot.
     */
    public void setUserBirthDate(long date, long timeStamp) {
        writeToPreference(KEY_PINEAPPLE_BIRTH_DATE, date);

        String key = getKeyToUpdate(timeStamp);

        if (TextUtils.isEmpty(key)) {
            addToUserObjectArray(timeStamp);
        } else {
            updateMapValueByKey(key);
        }
    }

    public double getUserWeight() {
        long bits = mPrefs.getLong(KEY_PINEAPPLE_WEIGHT, 0);
        double value = Double.longBitsToDouble(bits);
        // A value written as a plain long decodes to a tiny subnormal double below 1, so the raw
        // long is returned instead. A stored long 70 gives longBitsToDouble(70) ≈ 3.5e-322, so the
        // result is 70.0; the bits of 72.5 decode to 72.5. With nothing stored the result is 0.
        return value<1?bits:value;
    }

    /**
     * Reads the snapshot history, not the current preference, and returns 0 when no snapshot
     * exists.
     */
    public double getUserWeightForDate(long date) {
       return getWeightValueFromMap(date);

    }

    public void setUserWeight(double weight) {
        writeToPreference(KEY_PINEAPPLE_WEIGHT, weight);
    }

    public void setUserWeight(double weight, long timeStamp) {
        writeToPreference(KEY_PINEAPPLE_WEIGHT, weight);

        String key = getKeyToUpdate(timeStamp);

        if (TextUtils.isEmpty(key)) {
            addToUserObjectArray(timeStamp);
        } else {
            updateMapValueByKey(key);
        }
    }



    public double getUserHeight() {
        long bits = mPrefs.getLong(KEY_PINEAPPLE_HEIGHT, 0);
        double value = Double.longBitsToDouble(bits);
        return value<1?bits:value;
    }

    public void setUserHeight(double height) {
        writeToPreference(KEY_PINEAPPLE_HEIGHT, height);

    }

    public void setUserHeight(double height, long timeStamp) {
        writeToPreference(KEY_PINEAPPLE_HEIGHT, height);
        String key = getKeyToUpdate(timeStamp);

        if (TextUtils.isEmpty(key)) {
            addToUserObjectArray(timeStamp);
        } else {
            updateMapValueByKey(key);
        }
    }

    public boolean isMetricWeight() {
        return mPrefs.getBoolean(KEY_PINEAPPLE_IS_METRIC_WEIGHT, true);
    }

    public void setMetricWeight(boolean isMetric) {
        writeToPreference(KEY_PINEAPPLE_IS_METRIC_WEIGHT, isMetric);
    }

    public void setMetricWeight(boolean isMetric, long timeStamp) {
        writeToPreference(KEY_PINEAPPLE_IS_METRIC_WEIGHT, isMetric);
        String key = getKeyToUpdate(timeStamp);

        if (TextUtils.isEmpty(key)) {
            addToUserObjectArray(timeStamp);
        } else {
            updateMapValueByKey(key);
        }
    }

    public boolean isMetricHeight() {
        return mPrefs.getBoolean(KEY_PINEAPPLE_IS_METRIC_HEIGHT, true);
    }

    public void setMetricHeight(boolean isMetric) {
        writeToPreference(KEY_PINEAPPLE_IS_METRIC_HEIGHT, isMetric);

    }

    public void setMetricHeight(boolean isMetric, long timeStamp) {
        writeToPreference(KEY_PINEAPPLE_IS_METRIC_HEIGHT, isMetric);

        String key = getKeyToUpdate(timeStamp);

        if (TextUtils.isEmpty(key)) {
            addToUserObjectArray(timeStamp);
        } else {
            updateMapValueByKey(key);
        }

    }

    /**
     * BitmapFactory.decodeFile returns null when the file is absent or cannot be decoded, so
     * callers get null before any photo is saved.
     */
    public Bitmap getUserImage() {
        return BitmapFactory.decodeFile(mContext.getFilesDir() + File.separator + IMAGE_FILE_NAME);

    }

    /**
     * Compresses as JPEG at quality 85 and replaces any earlier photo; any exception is printed
     * and reported as false.
     */
    public boolean setUserImage(Bitmap userImageBitmap) {

        String fileName = mContext.getFilesDir() + File.separator + IMAGE_FILE_NAME;

        try {
            FileOutputStream out = new FileOutputStream(new File(fileName));
            // write the compressed bitmap at the destination specified by filename.
            userImageBitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            // close file stream
            out.close();
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // private methods

    private void writeToPreference(String key, String value) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Stores a double as its raw long bits.
     *
     * @param key   preference key
     * @param value preference value
     */
    private void writeToPreference(String key, double value) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putLong(key, Double.doubleToRawLongBits(value));
        editor.apply();
    }

    private void writeToPreference(String key, boolean value) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Used for the birth date, which is stored as a plain long, unlike weight and height.
     */
    private void writeToPreference(String key, long value) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    private void writeObjectAsJsonToPreference(String key, TreeMap<String, PHealthData> value) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(key, gson.toJson(value));
        editor.apply();
    }

    private TreeMap<String, PHealthData> getUserTreeMap() {
        if (healthDataMap == null) {
            initUserMap();
        }
        return healthDataMap;
    }

    private void initUserMap() {

        // Descending numeric order, so iteration yields the newest timestamp first; getKeyToUpdate
        // and getPriorWeightValue depend on this.
        healthDataMap = new TreeMap<String, PHealthData>(new KeyMapComparator(false));
        String jsonString = mPrefs.getString(KEY_PINEAPPLE_ARRAY, "");
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                // Gson builds its own TreeMap in string order, and putAll re-sorts the entries by
                // the numeric comparator. Malformed JSON is only printed and leaves the map empty.
                healthDataMap.putAll((TreeMap<String, PHealthData>) gson.fromJson(jsonString,
                        new TypeToken<TreeMap<String, PHealthData>>() {
                        }.getType()));
            } catch (JsonSyntaxException jsonEx) {
                jsonEx.printStackTrace();
            }
        }

        // Seeds one snapshot of the current profile. All six calls share one timestamp: the first
        // finds no key within 30 seconds and adds an entry, and the other five find that entry and
        // overwrite it. healthDataMap is already assigned here, so these setters do not re-enter
        // initUserMap.
        if(healthDataMap.size()==0 && getUserWeight()>0){
            long timeStamp = System.currentTimeMillis();
            setUserWeight(getUserWeight(),timeStamp);
            setUserHeight(getUserHeight(),timeStamp);
            setUserGender(getUserGender(),timeStamp);
            setUserBirthDate(getUserBirthDate(),timeStamp);
            setMetricWeight(isMetricWeight(),timeStamp);
            setMetricHeight(isMetricHeight(),timeStamp);
        }
    }

    /**
     * The key is the timestamp as a decimal string, which the comparator and Long.valueOf parse
     * elsewhere.
     */
    private void addToUserObjectArray(long timeStamp) {
        getUserTreeMap().put(String.valueOf(timeStamp), getUserObject());
        writeObjectAsJsonToPreference(KEY_PINEAPPLE_ARRAY, getUserTreeMap());
    }

    private void updateMapValueByKey(String key) {
        getUserTreeMap().put(key, getUserObject());
        writeObjectAsJsonToPreference(KEY_PINEAPPLE_ARRAY, getUserTreeMap());
    }

    /**
     * Walks newest first and returns the first key less than 30 seconds from the given time. An
     * empty string means no match, which callers test with TextUtils.isEmpty.
     */
    private String getKeyToUpdate(long key) {

        for (Map.Entry<String, PHealthData> entry : getUserTreeMap().entrySet()) {
            if (isIn30SecondsFilter(Long.valueOf(entry.getKey()), key)) {
                return entry.getKey();
            }
        }

        return "";
    }

    private double getWeightValueFromMap(long key) {
        double priorWeight = getPriorWeightValue(key);
        // Falls back to the following entry when no prior entry exists, and also when the prior
        // snapshot's weight is 0.
        return priorWeight == 0 ? getFollowingWeightValue(key) : priorWeight;
    }

    /**
     * Iteration runs newest first, so the first entry within 30 seconds or older than the date is
     * the latest snapshot at or before it. For keys 100000, 200000 and 300000 with date 250000:
     * 300000 is 50000 ms later and skipped, and 200000 is earlier and returned.
     */
    private double getPriorWeightValue(long key) {
        long keyFromMap = 0;
        for (Map.Entry<String, PHealthData> entry : getUserTreeMap().entrySet()) {
            try {
                keyFromMap = Long.valueOf(entry.getKey());
            } catch (NumberFormatException nFE) {
                nFE.printStackTrace();
            }
            if (isIn30SecondsFilter(keyFromMap, key)) {
                return entry.getValue().getWeight();
            } else if (keyFromMap != 0 && keyFromMap < key) {
                return entry.getValue().getWeight();
            }
        }
        return 0;
    }

    /**
     * Copies into an ascending map, so the first entry within 30 seconds or later than the date is
     * the earliest snapshot after it. For keys 100000, 200000 and 300000 with date 50000, the
     * entry 100000 is returned.
     */
    private double getFollowingWeightValue(long key) {
        long keyFromMap = 0;
        TreeMap<String,PHealthData> descendingKeyMap = new TreeMap<String,PHealthData>(new KeyMapComparator(true));
        descendingKeyMap.putAll(getUserTreeMap());
        for (Map.Entry<String, PHealthData> entry : descendingKeyMap.entrySet()) {
            try {
                keyFromMap = Long.valueOf(entry.getKey());
            } catch (NumberFormatException nFE) {
                nFE.printStackTrace();
            }
            if (isIn30SecondsFilter(keyFromMap, key)) {
                return entry.getValue().getWeight();
            } else if (keyFromMap != 0 && keyFromMap > key) {
                return entry.getValue().getWeight();
            }
        }
        return 0;
    }

    /**
     * Timestamps exactly 30000 ms apart fall outside the window and count as separate snapshots.
     */
    private boolean isIn30SecondsFilter(long timeClicked, long timeStamp) {
        return (Math.abs(timeClicked - timeStamp) < TimeUnit.SECONDS.toMillis(30));
    }

    /**
     * Reads every field back from the preferences, so the snapshot holds what was just written.
     */
    private PHealthData getUserObject() {
        PHealthData userData = new PHealthData();
        userData.setBirthdate(get().getUserBirthDate());
        userData.setGender(get().getUserGender());
        userData.setHeight(get().getUserHeight());
        userData.setWeight(get().getUserWeight());
        userData.setShouldUseMetricForHeight(get().isMetricHeight());
        userData.setShouldUseMetricForWeight(get().isMetricWeight());

        return userData;

    }

    /**
     * add profile parameters like age, gender and weight to the given map
     *
     * @param inputJson map that receives the profile parameters
     */
    public void addProfileParamsToGivenJson(Map<String, Object> inputJson) {
        long birthDate = getUserBirthDate();
        // Missing values are reported as the string "none": a birth date of 0, an empty gender or
        // a weight of 0.
        inputJson.put(KEY_AGE, (birthDate == 0) ? "none" : UserManagerUtils.getDisplayedAgeFromTimestamp(getUserBirthDate()));
        inputJson.put(KEY_GENDER, (getUserGender().isEmpty()) ? "none" : getUserGender());
        inputJson.put(KEY_WEIGHT, (getUserWeight() != 0) ? getUserWeight() : "none");


    }


    /**
     * Snapshot record that Gson writes and reads by field name, so the field names are part of the
     * stored JSON format.
     */
    private class PHealthData {

        private long birthdate;
        private String gender;
        private double weight;
        private boolean shouldUseMetricForWeight;
        private boolean shouldUseMetricForHeight;
        private double height;

        public long getBirthdate() {
            return birthdate;
        }

        public void setBirthdate(long birthdate) {
            this.birthdate = birthdate;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public double getWeight() {
            return weight;
        }

        public void setWeight(double weight) {
            this.weight = weight;
        }

        public boolean isShouldUseMetricForWeight() {
            return shouldUseMetricForWeight;
        }

        public void setShouldUseMetricForWeight(boolean shouldUseMetricForWeight) {
            this.shouldUseMetricForWeight = shouldUseMetricForWeight;
        }

        public boolean isShouldUseMetricForHeight() {
            return shouldUseMetricForHeight;
        }

        public void setShouldUseMetricForHeight(boolean shouldUseMetricForHeight) {
            this.shouldUseMetricForHeight = shouldUseMetricForHeight;
        }

        public double getHeight() {
            return height;
        }

        public void setHeight(double height) {
            this.height = height;
        }
    }

    /**
     * Orders timestamp strings numerically. With ascend false larger numbers come first; with
     * ascend true the operands swap and smaller numbers come first. TreeMap treats a result of 0
     * as the same key.
     */
    private class KeyMapComparator  implements Comparator<String> {
    private boolean ascend;
    KeyMapComparator(boolean ascend){
        this.ascend = ascend;
    }
    @Override
    public int compare(String lhs, String rhs) {
        long keyClicked = 0;
        try {
            // If this string is not a number the pair is reported equal, while a bad second string
            // is treated as 0.
            keyClicked = Long.valueOf(ascend? rhs:lhs);
        }catch (NumberFormatException nFE){
            nFE.printStackTrace();
            return 0;
        }
        long key = 0;
        try {
            key = Long.valueOf(!ascend? rhs:lhs);
        }catch (NumberFormatException nFE){
            nFE.printStackTrace();
        }


        // Three-way sign found by comparison, so large differences cannot overflow an int.
        int ret = (keyClicked > key)? 1: ((keyClicked == key)? 0 : -1);


        if (ret > 0) {
            // keyClicked is greater than key, so it sorts first
            return -1;
        }
        else if (ret < 0) {
            return 1;
        }
        return 0;

    }
}
}
