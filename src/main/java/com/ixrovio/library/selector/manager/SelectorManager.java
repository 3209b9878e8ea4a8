/*
 * SelectorManager is a process-wide singleton that hands out one cached selector object per option
 * category, such as body type, gender, height or language. Each category is an inner subclass of
 * SelectorBase, tagged with a @BindByName data path, and is built and given the stored Context by
 * its getter the first time it is asked for. Callers must call init(context) before any getter; a
 * selector created earlier gets a null context and stays cached in that state. A few selectors add
 * lookups over the cached entry list: reverse lookup by value, a count summary for languages,
 * comma-list key checks for gender, and a position search for role.
 */
package com.ixrovio.library.selector.manager;

import android.content.Context;
import android.text.TextUtils;

import com.ixrovio.library.R;
import com.ixrovio.library.selector.SelectorBase;
import com.ixrovio.library.selector.annotation.BindByName;
import com.ixrovio.library.utils.ViewUtils;

import java.util.List;
import java.util.Map;

public class SelectorManager {

    public final static String MUTEX_KEY_ONE_TO_ALL = "one_to_all";
    public final static int MUTI_KEY_TYPE_SUM = 1;
    public final static int MUTI_KEY_TYPE_OTHER = 2;

    /**
     * volatile makes a thread that sees a non-null reference also see a fully constructed object,
     * which the double-checked locking in getInstance relies on.
     */
    private static volatile SelectorManager mInstance;
    /**
     * Only the getters read this, at the moment each selector is first created, so replacing it
     * later has no effect on selectors that already exist.
     */
    private Context mContext;
    public boolean hasCustomHeadLayout = true;

    /**
     * The first null check skips locking once the instance exists. The second check, inside the
     * lock, stops two threads that both passed the first check from each creating an instance.
     */
    public static SelectorManager getInstance() {
        if (mInstance == null) {
            synchronized (SelectorManager.class) {
                if (mInstance == null) {
                    mInstance = new SelectorManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private SelectorManager() {

    }

    /**
     * Must run before the first getter call, because each selector is initialised with the context
     * exactly once, on creation.
     */
    public void init(Context context) {
        this.mContext = context;
    }

    /**
     * Each field below starts null and is filled by its getter on first use; no code in this class
     * clears it again.
     */
    private MustacheBodyType bodyType;

    /**
     * Same lazy pattern as every getter below: the first call builds the selector, runs init with
     * the stored context and caches it, and later calls return that same object. This means init
     * on a selector runs at most once per manager.
     */
    public MustacheBodyType getBodyType() {
        if (bodyType == null) {
            bodyType = new MustacheBodyType();
            bodyType.init(mContext);
        }
        return bodyType;
    }

    private MustacheCarBrands carBrands;

    public MustacheCarBrands getCarBrands() {
        if (carBrands == null) {
            carBrands = new MustacheCarBrands();
            carBrands.init(mContext);
        }
        return carBrands;
    }

    private MustacheChurchBranch churchBranch;

    public MustacheChurchBranch getChurchBranch() {
        if (churchBranch == null) {
            churchBranch = new MustacheChurchBranch();
            churchBranch.init(mContext);
        }
        return churchBranch;
    }

    private MustacheChurchServiceCycle churchServiceCycle;

    public MustacheChurchServiceCycle getChurchServiceCycle() {
        if (churchServiceCycle == null) {
            churchServiceCycle = new MustacheChurchServiceCycle();
            churchServiceCycle.init(mContext);
        }
        return churchServiceCycle;
    }

    private MustacheConstellation constellation;

    public MustacheConstellation getConstellation() {
        if (constellation == null) {
            constellation = new MustacheConstellation();
            constellation.init(mContext);
        }
        return constellation;
    }

    private MustacheConstellationShort constellationShort;

    /**
     * Separate from getConstellation, so the constellation and constellation_short data are loaded
     * and cached independently.
     */
    public MustacheConstellationShort getConstellationShort() {
        if (constellationShort == null) {
            constellationShort = new MustacheConstellationShort();
            constellationShort.init(mContext);
        }
        return constellationShort;
    }

    private MustacheDrinking drinking;

    public MustacheDrinking getDrinking() {
        if (drinking == null) {
            drinking = new MustacheDrinking();
            drinking.init(mContext);
        }
        return drinking;
    }

    private MustacheEducation education;

    public MustacheEducation getEducation() {
        if (education == null) {
            education = new MustacheEducation();
            education.init(mContext);
        }
        return education;
    }

    private MustacheEthnicity ethnicity;

    public MustacheEthnicity getEthnicity() {
        if (ethnicity == null) {
            ethnicity = new MustacheEthnicity();
            ethnicity.init(mContext);
        }
        return ethnicity;
    }

    private MustacheEyeColor eyeColor;

    public MustacheEyeColor getEyeColor() {
        if (eyeColor == null) {
            eyeColor = new MustacheEyeColor();
            eyeColor.init(mContext);
        }
        return eyeColor;
    }

    private MustacheGender gender;

    public MustacheGender getGender() {
        if (gender == null) {
            gender = new MustacheGender();
            gender.init(mContext);
        }
        return gender;
    }

    private MustacheGenderShort genderShort;

    public MustacheGenderShort getGenderShort() {
        if (genderShort == null) {
            genderShort = new MustacheGenderShort();
            genderShort.init(mContext);
        }
        return genderShort;
    }

    private MustacheMatchGender matchGender;

    public MustacheMatchGender getMatchGender() {
        if (matchGender == null) {
            matchGender = new MustacheMatchGender();
            matchGender.init(mContext);
        }
        return matchGender;
    }

    private MustacheGenderSub genderSub;

    public MustacheGenderSub getGenderSub() {
        if (genderSub == null) {
            genderSub = new MustacheGenderSub();
            genderSub.init(mContext);
        }
        return genderSub;
    }

    private MustacheHairColor hairColor;

    public MustacheHairColor getHairColor() {
        if (hairColor == null) {
            hairColor = new MustacheHairColor();
            hairColor.init(mContext);
        }
        return hairColor;
    }

    private MustacheHaveChildren haveChildren;

    public MustacheHaveChildren getHaveChildren() {
        if (haveChildren == null) {
            haveChildren = new MustacheHaveChildren();
            haveChildren.init(mContext);
        }
        return haveChildren;
    }

    private MustacheHeight height;

    /**
     * The height selector also offers a value-to-key reverse lookup and two key-bound constants.
     */
    public MustacheHeight getHeight() {
        if (height == null) {
            height = new MustacheHeight();
            height.init(mContext);
        }
        return height;
    }

    private MustacheHobby hobby;

    public MustacheHobby getHobby() {
        if (hobby == null) {
            hobby = new MustacheHobby();
            hobby.init(mContext);
        }
        return hobby;
    }

    private MustacheIncome income;

    public MustacheIncome getIncome() {
        if (income == null) {
            income = new MustacheIncome();
            income.init(mContext);
        }
        return income;
    }

    private MustacheLanguage language;

    /**
     * The returned selector summarises multi-language strings as a count; see MustacheLanguage.
     */
    public MustacheLanguage getLanguage() {
        if (language == null) {
            language = new MustacheLanguage();
            language.init(mContext);
        }
        return language;
    }

    private MustacheSeekingFor seekingFor;

    public MustacheSeekingFor getSeekingFor() {
        if (seekingFor == null) {
            seekingFor = new MustacheSeekingFor();
            seekingFor.init(mContext);
        }
        return seekingFor;
    }

    private MustacheNetWorth netWorth;

    public MustacheNetWorth getNetWorth() {
        if (netWorth == null) {
            netWorth = new MustacheNetWorth();
            netWorth.init(mContext);
        }
        return netWorth;
    }

    private MustacheHavePets havePets;

    public MustacheHavePets getHavePets() {
        if (havePets == null) {
            havePets = new MustacheHavePets();
            havePets.init(mContext);
        }
        return havePets;
    }

    private MustacheOccupation occupation;

    public MustacheOccupation getOccupation() {
        if (occupation == null) {
            occupation = new MustacheOccupation();
            occupation.init(mContext);
        }
        return occupation;
    }

    private MustachePersonality personality;

    public MustachePersonality getPersonality() {
        if (personality == null) {
            personality = new MustachePersonality();
            personality.init(mContext);
        }
        return personality;
    }

    private MustachePolitical political;

    public MustachePolitical getPolitical() {
        if (political == null) {
            political = new MustachePolitical();
            political.init(mContext);
        }
        return political;
    }

    private MustacheRelationshipStatus relationshipStatus;

    public MustacheRelationshipStatus getRelationshipStatus() {
        if (relationshipStatus == null) {
            relationshipStatus = new MustacheRelationshipStatus();
            relationshipStatus.init(mContext);
        }
        return relationshipStatus;
    }

    private MustacheReligion religion;

    public MustacheReligion getReligion() {
        if (religion == null) {
            religion = new MustacheReligion();
            religion.init(mContext);
        }
        return religion;
    }

    private MustacheMaritalStatus maritalStatus;

    public MustacheMaritalStatus getMaritalStatus() {
        if (maritalStatus == null) {
            maritalStatus = new MustacheMaritalStatus();
            maritalStatus.init(mContext);
        }
        return maritalStatus;
    }

    private MustacheMomentTopic momentTopic;

    public MustacheMomentTopic getMomentTopic() {
        if (momentTopic == null) {
            momentTopic = new MustacheMomentTopic();
            momentTopic.init(mContext);
        }
        return momentTopic;
    }

    private MustacheSmoking smoking;

    public MustacheSmoking getSmoking() {
        if (smoking == null) {
            smoking = new MustacheSmoking();
            smoking.init(mContext);
        }
        return smoking;
    }

    private MustacheReportReason reportReason;

    public MustacheReportReason getReportReason() {
        if (reportReason == null) {
            reportReason = new MustacheReportReason();
            reportReason.init(mContext);
        }
        return reportReason;
    }

    private MustacheRole role;

    /**
     * The role selector's findKey4Unsure is called on the instance returned here.
     */
    public MustacheRole getRole() {
        if (role == null) {
            role = new MustacheRole();
            role.init(mContext);
        }
        return role;
    }

    private MustacheSexuality sexuality;

    public MustacheSexuality getSexuality() {
        if (sexuality == null) {
            sexuality = new MustacheSexuality();
            sexuality.init(mContext);
        }
        return sexuality;
    }

    private MustacheFashion fashion;

    public MustacheFashion getFashion() {
        if (fashion == null) {
            fashion = new MustacheFashion();
            fashion.init(mContext);
        }
        return fashion;
    }

    private MustacheFood food;

    public MustacheFood getFood() {
        if (food == null) {
            food = new MustacheFood();
            food.init(mContext);
        }
        return food;
    }

    private MustacheFoodAndDrink foodAndDrink;

    public MustacheFoodAndDrink getFoodAndDrink() {
        if (foodAndDrink == null) {
            foodAndDrink = new MustacheFoodAndDrink();
            foodAndDrink.init(mContext);
        }
        return foodAndDrink;
    }

    private MustacheMovies movies;

    public MustacheMovies getMovies() {
        if (movies == null) {
            movies = new MustacheMovies();
            movies.init(mContext);
        }
        return movies;
    }

    private MustacheMusic music;

    public MustacheMusic getMusic() {
        if (music == null) {
            music = new MustacheMusic();
            music.init(mContext);
        }
        return music;
    }

    private MustacheSports sports;

    public MustacheSports getSports() {
        if (sports == null) {
            sports = new MustacheSports();
            sports.init(mContext);
        }
        return sports;
    }

    private MustacheTags tags;

    public MustacheTags getTags() {
        if (tags == null) {
            tags = new MustacheTags();
            tags.init(mContext);
        }
        return tags;
    }

    private MustacheTravel travel;

    public MustacheTravel getTravel() {
        if (travel == null) {
            travel = new MustacheTravel();
            travel.init(mContext);
        }
        return travel;
    }

    private MustacheWink wink;

    public MustacheWink getWink() {
        if (wink == null) {
            wink = new MustacheWink();
            wink.init(mContext);
        }
        return wink;
    }

    /**
     * The nested selectors are inner, non-static classes, so each needs an enclosing
     * SelectorManager to be created, which is how the getters create them.
     */
    @BindByName(dataPath = "body_type.mustache")
    public class MustacheBodyType extends SelectorBase {

    }

    @BindByName(dataPath = "car_brands.mustache")
    public class MustacheCarBrands extends SelectorBase {

    }

    @BindByName(dataPath = "church_branch.mustache")
    public class MustacheChurchBranch extends SelectorBase {

    }

    @BindByName(dataPath = "church_service_cycle.mustache")
    public class MustacheChurchServiceCycle extends SelectorBase {

    }

    /**
     * Only the constellation and height selectors add getKeyByValue; the rest use SelectorBase as
     * it is.
     */
    @BindByName(dataPath = "constellation.mustache")
    public class MustacheConstellation extends SelectorBase {
        /**
         * Linear scan of the cached entries in list order, so with duplicate values the first
         * match wins. For example, entries ("3","X") and ("5","X") with value "X" return "3".
         * Returns "" when the list is null, empty or has no match; a null value never matches
         * because equals(null) is false.
         */
        public String getKeyByValue(String value) {
            List<Map.Entry<String, String>> hashMapList = getCacheDataList();
            if (hashMapList == null || hashMapList.isEmpty()) {
                return "";
            }
            for (Map.Entry<String, String> item : hashMapList) {
                if (item.getValue().equals(value)) {
                    return item.getKey();
                }
            }
            return "";
        }
    }

    @BindByName(dataPath = "constellation_short.mustache")
    public class MustacheConstellationShort extends SelectorBase {

    }

    @BindByName(dataPath = "drinking.mustache")
    public class MustacheDrinking extends SelectorBase {

    }

    /**
     * The only selector in this class that sets isMultiLanguage; the other selectors set only
     * dataPath.
     */
    @BindByName(dataPath = "education.mustache",isMultiLanguage = true)
    public class MustacheEducation extends SelectorBase {

    }

    @BindByName(dataPath = "ethnicity.mustache")
    public class MustacheEthnicity extends SelectorBase {

    }

    @BindByName(dataPath = "eye_color.mustache")
    public class MustacheEyeColor extends SelectorBase {

    }

    @BindByName(dataPath = "fashion.mustache")
    public class MustacheFashion extends SelectorBase {

    }

    @BindByName(dataPath = "food.mustache")
    public class MustacheFood extends SelectorBase {

    }

    @BindByName(dataPath = "food_and_drink.mustache")
    public class MustacheFoodAndDrink extends SelectorBase {

    }

    @BindByName(dataPath = "hair_color.mustache")
    public class MustacheHairColor extends SelectorBase {

    }

    @BindByName(dataPath = "have_children.mustache")
    public class MustacheHaveChildren extends SelectorBase {

    }

    @BindByName(dataPath = "have_pets.mustache")
    public class MustacheHavePets extends SelectorBase {

    }

    /**
     * Like the constellation selector, it adds a reverse lookup by value.
     */
    @BindByName(dataPath = "height.mustache")
    public class MustacheHeight extends SelectorBase {
        public final static int KEY_MIN_HEIGHT = 1;
        public final static int KEY_MAX_HEIGHT = 48;

        /**
         * Same rule as the constellation lookup: first entry whose value equals the argument, else
         * "".
         */
        public String getKeyByValue(String value) {
            List<Map.Entry<String, String>> hashMapList = getCacheDataList();
            if (hashMapList == null || hashMapList.isEmpty()) {
                return "";
            }
            for (Map.Entry<String, String> item : hashMapList) {
                if (item.getValue().equals(value)) {
                    return item.getKey();
                }
            }
            return "";
        }
    }

    @BindByName(dataPath = "hobby.mustache")
    public class MustacheHobby extends SelectorBase {

    }

    @BindByName(dataPath = "income.mustache")
    public class MustacheIncome extends SelectorBase {

    }

    @BindByName(dataPath = "language.mustache")
    public class MustacheLanguage extends SelectorBase {
        /**
         * Resolved once, when this selector object is constructed, not on each getMustacheData
         * call.
         */
        private String languagesUnit = ViewUtils.getString(R.string.label_languages);

        // 多于一种语言时只显示数量
        @Override
        public String getMustacheData(Integer key, String sep, String defaultValue) {
            // The base result is taken first; the override only rewrites it when it holds two or
            // more parts.
            String mustache = super.getMustacheData(key, sep, defaultValue);
            // String.split treats sep as a regular expression, so a separator containing regex
            // metacharacters splits by the pattern, not the literal text.
            if (TextUtils.isEmpty(mustache)
                    || mustache.split(sep).length <= 1) {
                return mustache;
            }
            // Example: with sep "," and a base result of "A,B,C", split gives 3 parts, so the
            // method returns "3 " followed by languagesUnit. A single value or an empty result is
            // returned unchanged by the check above.
            return mustache.split(sep).length + " " + languagesUnit;
        }
    }

    @BindByName(dataPath = "match_gender.mustache")
    public class MustacheMatchGender extends SelectorBase {

        /**
         * Passed as the second argument to the inherited isContains by isContainsTs.
         */
        public final static int TS_GENDER = 32;
        /**
         * Public and mutable, like the three strings below, so callers can replace these keys at
         * run time.
         */
        public String totalKey = "7";

        public String matchGender4Male = "2";
        public String matchGender4Female = "1";
        public String matchGender4Couple = "";

        /**
         * Delegates the check to SelectorBase.isContains with the given key and TS_GENDER.
         */
        public boolean isContainsTs(int key) {
            return isContains(key, TS_GENDER);
        }
    }

    @BindByName(dataPath = "gender.mustache")
    public class MustacheGender extends SelectorBase {
        public final static int ANY = -10000;

        /**
         * Each of these three strings may hold several keys separated by commas; the isMale,
         * isFemale and isCouple checks rely on that format.
         */
        public String keysOfMale = "1";
        public String keysOfFemale = "2";
        public String keysOfCouple = "4";

        /**
         * Padding both the list and the key with commas makes only whole tokens match. Example:
         * with keysOfMale "1,11", key "11" tests ",1,11," for ",11," and is true, while key "2"
         * tests for ",2," and is false. A null key is concatenated as the text "null" and only
         * matches a literal "null" token.
         */
        public boolean isMale(String key) {

            // 同一性别可能对应多个key，以逗号分隔
            return ("," + keysOfMale + ",").contains("," + key + ",");
        }

        /**
         * Same comma-padded whole-token test as isMale, against keysOfFemale.
         */
        public boolean isFemale(String key) {
            return ("," + keysOfFemale + ",").contains("," + key + ",");
        }

        /**
         * Same comma-padded whole-token test, against keysOfCouple.
         */
        public boolean isCouple(String key) {
            return ("," + keysOfCouple + ",").contains("," + key + ",");
        }

    }

    @BindByName(dataPath = "gender_short.mustache")
    public class MustacheGenderShort extends SelectorBase {

    }

    @BindByName(dataPath = "gender_sub.mustache")
    public class MustacheGenderSub extends SelectorBase {
        public final static int defaultKey = 4;

    }

    @BindByName(dataPath = "marital_status.mustache")
    public class MustacheMaritalStatus extends SelectorBase {

    }

    @BindByName(dataPath = "moments_tags.mustache")
    public class MustacheMomentTopic extends SelectorBase {

        /**
         * The five tag keys are successive powers of two, from 1 to 16.
         */
        public final static String MOMENT_TAG_MUSIC = "1";
        public final static String MOMENT_TAG_FASHION = "2";
        public final static String MOMENT_TAG_SPORTS = "4";
        public final static String MOMENT_TAG_TRAVEL = "8";
        public final static String MOMENT_TAG_FOOD = "16";
    }

    @BindByName(dataPath = "movies.mustache")
    public class MustacheMovies extends SelectorBase {

    }

    @BindByName(dataPath = "music.mustache")
    public class MustacheMusic extends SelectorBase {

    }

    @BindByName(dataPath = "net_worth.mustache")
    public class MustacheNetWorth extends SelectorBase {

    }

    @BindByName(dataPath = "occupation.mustache")
    public class MustacheOccupation extends SelectorBase {

    }

    @BindByName(dataPath = "personality.mustache")
    public class MustachePersonality extends SelectorBase {

    }

    @BindByName(dataPath = "political.mustache")
    public class MustachePolitical extends SelectorBase {

    }

    @BindByName(dataPath = "relationship_status.mustache")
    public class MustacheRelationshipStatus extends SelectorBase {

    }

    @BindByName(dataPath = "religion.mustache")
    public class MustacheReligion extends SelectorBase {

    }

    @BindByName(dataPath = "report_reason.mustache")
    public class MustacheReportReason extends SelectorBase {

    }

    @BindByName(dataPath = "role.mustache")
    public class MustacheRole extends SelectorBase {
        /**
         * Compared against each cached entry key by findKey4Unsure.
         */
        public final static String KEY_UNSURE = "262144";

        /**
         * Returns the zero-based position of the first entry whose key equals KEY_UNSURE. Example:
         * keys "1","2","262144","4" give 2. An empty list gives 0, the same as a match at the
         * first position. When no key matches, the result is the list size.
         */
        public int findKey4Unsure() {

            List<Map.Entry<String, String>> hashMapList = getCacheDataList();
            // Counts the entries that come before the match; it is incremented only after the
            // equality test fails.
            int finalPos = 0;


            for (Map.Entry<String, String> item : hashMapList) {
                {
                    // KEY_UNSURE is static, so the compared value is always the constant. Java
                    // still evaluates the instance expression in front of it, so each step calls
                    // getInstance and getRole.
                    if (item.getKey().equals(SelectorManager.getInstance().getRole().KEY_UNSURE)) {
                        break;
                    }
                    finalPos++;

                }
            }

            return finalPos;

        }
    }

    /**
     * From here to the end, the selectors add nothing to SelectorBase and differ only in the data
     * path bound by their annotation.
     */
    @BindByName(dataPath = "seeking_for.mustache")
    public class MustacheSeekingFor extends SelectorBase {

    }

    @BindByName(dataPath = "sexuality.mustache")
    public class MustacheSexuality extends SelectorBase {


    }

    @BindByName(dataPath = "smoking.mustache")
    public class MustacheSmoking extends SelectorBase {

    }

    @BindByName(dataPath = "sports.mustache")
    public class MustacheSports extends SelectorBase {

    }

    @BindByName(dataPath = "tags.mustache")
    public class MustacheTags extends SelectorBase {

    }

    @BindByName(dataPath = "travel.mustache")
    public class MustacheTravel extends SelectorBase {

    }

    @BindByName(dataPath = "wink.mustache")
    public class MustacheWink extends SelectorBase {

    }

}
