/*
 * Holds one member's profile as Gson maps it from backend JSON, with a plain getter and setter per
 * field and one reflective method, update, that applies a single changed key and its text. update
 * finds the field whose @SerializedName equals the key and converts the text to that field's Java
 * type, so an edit screen can send key and value pairs without a switch over every field. A key
 * absent from the JSON leaves its field at the Java default (null, 0 or false), so readers must
 * expect null text and null lists. As a Serializable object it can be passed whole; Java
 * serialization then also needs each list element to be serializable.
 */
package com.ixrovio.library.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.List;

/**
 * A member's profile as the backend sends it, also the cached profile of the signed-in user
 * (BaseApp) and a greenDAO entity (ProfileBeanDao keeps the chat-relevant columns).
 * <p>
 * JSON names are the snake_case keys of ProfileField, one per field (see each
 * {@code @SerializedName}): id, name, main_photo, gender, age, birthday, status, gold,
 * is_android_sign_with_gold, token, password, random_str, client, push_settings, blocked_by_me,
 * blocked_me, liked_by_me, liked_me, photos_cnt, visible, role, sexuality, tags, seeking,
 * constellation, filter_gender, filter_min_age, filter_max_age, filter_country,
 * filter_country_name, filter_state, filter_state_name, filter_city, filter_city_name, height,
 * weight, body_type, ethnicity, religion, religion_branch, religion_service_cycle,
 * religion_introduce, education, occupation, relationship, smoking, drinking, hobby, introduce,
 * music, movies, sports, food_and_drink, personality, city_name, state_name, country_name,
 * city_geo_name_id, state_geo_name_id, country_geo_name_id, latitude, longitude,
 * is_location_from_gps, has_private_photo, has_my_private_photo_access,
 * private_photo_access_status, login_time, photo_list (PhotoBean[]), verify_list (VerifyBean[]).
 * Flags are ints 0/1 except {@code visible} (JSON boolean). Selector fields (sexuality, tags,
 * seeking, body_type ...) hold selector keys; multi-choice ones the sum of the picked keys.
 */
public class ProfileBean implements Serializable {
    /**
     * Fixed version number for Java serialization; changing it makes objects serialized under the
     * old number fail to read back.
     */
    private static final long serialVersionUID = 1L;

    /** Whether this row's slide menu is open in a list; screen state only, never sent or stored. */
    public transient boolean isOpen;

    /**
     * A long, while the three geo-name ids further down are text. It stays 0 when the JSON has no
     * id key, and update("id", "42.0") stores 42.
     */
    @SerializedName("id")
    private long id;
    /**
     * Text fields stay null when their key is absent. update stores the given text as is, so ""
     * stays an empty string rather than becoming null.
     */
    @SerializedName("name")
    private String name;
    @SerializedName("main_photo")
    private String mainPhoto;
    /**
     * Text here, while RegisterBean keeps gender as an int with -1 for unset, so copying between
     * the two needs a conversion.
     */
    @SerializedName("gender")
    private String gender;
    /**
     * Whole years as an int; update("age", "25.9") stores 25 because the cast drops the fraction.
     */
    @SerializedName("age")
    private int age;
    @SerializedName("birthday")
    private String birthday;
    /**
     * Like gold and role, an int with no range check. update accepts "2.0" and stores 2, and an
     * empty text stores 0.
     */
    @SerializedName("status")
    private int status;
    @SerializedName("gold")
    private int gold;
    @SerializedName("is_android_sign_with_gold")
    private int isAndroidSignWithGold;
    @SerializedName("token")
    private String token;
    @SerializedName("password")
    private String password;
    @SerializedName("random_str")
    private String randomStr;
    @SerializedName("client")
    private String client;
    @SerializedName("push_settings")
    private String pushSettings;
    /**
     * The four block and like flags are independent ints, so liked_by_me and liked_me may both be
     * 1 at once. update turns "1.0" into 1 and blank text into 0.
     */
    @SerializedName("blocked_by_me")
    private int blockedByMe;
    @SerializedName("blocked_me")
    private int blockedMe;
    @SerializedName("liked_by_me")
    private int likedByMe;
    @SerializedName("liked_me")
    private int likedMe;
    @SerializedName("photos_cnt")
    private int photosCnt;
    /**
     * The only flag held as a Java boolean. update sets it from text, where "0", "yes" and null
     * all give false.
     */
    @SerializedName("visible")
    private boolean visible;
    @SerializedName("role")
    private int role;
    /**
     * Text holding selector keys, whereas RegisterBean stores sexuality as an int with -1 for
     * unset. update stores it unparsed, so "3" stays "3".
     */
    @SerializedName("sexuality")
    private String sexuality;
    @SerializedName("tags")
    private String tags;
    @SerializedName("seeking")
    private String seeking;
    @SerializedName("constellation")
    private String constellation;
    @SerializedName("filter_gender")
    private String filterGender;
    /**
     * The age filter bounds are text although age is an int, so comparing them needs parsing.
     * update keeps the text as is, so "18.0" stays "18.0" instead of becoming 18.
     */
    @SerializedName("filter_min_age")
    private String filterMinAge;
    @SerializedName("filter_max_age")
    private String filterMaxAge;
    @SerializedName("filter_country")
    private String filterCountry;
    /**
     * The filter place is held twice, as id and as name, for country, state and city. update
     * changes one key per call, so an id and its name take two calls.
     */
    @SerializedName("filter_country_name")
    private String filterCountryName;
    @SerializedName("filter_state")
    private String filterState;
    @SerializedName("filter_state_name")
    private String filterStateName;
    /**
     * Unlike filter_country and filter_state, this is a long, so update parses it: "12345.0" gives
     * 12345 and an empty text gives 0.
     */
    @SerializedName("filter_city")
    private long filterCity;
    @SerializedName("filter_city_name")
    private String filterCityName;
    /**
     * Height and weight are text, so update stores "170.00" unchanged; only int and long fields
     * get the decimal-to-whole conversion.
     */
    @SerializedName("height")
    private String height;
    @SerializedName("weight")
    private String weight;
    @SerializedName("body_type")
    private String bodyType;
    @SerializedName("ethnicity")
    private String ethnicity;
    @SerializedName("religion")
    private String religion;
    @SerializedName("religion_branch")
    private String religionBranch;
    @SerializedName("religion_service_cycle")
    private String religionServiceCycle;
    @SerializedName("religion_introduce")
    private String religionIntroduce;
    /**
     * The detail fields from here to personality are plain text, so update stores selector key
     * sums such as "5" as text without checking them.
     */
    @SerializedName("education")
    private String education;
    @SerializedName("occupation")
    private String occupation;
    @SerializedName("relationship")
    private String relationship;
    @SerializedName("smoking")
    private String smoking;
    @SerializedName("drinking")
    private String drinking;
    @SerializedName("hobby")
    private String hobby;
    @SerializedName("introduce")
    private String introduce;
    @SerializedName("music")
    private String music;
    @SerializedName("movies")
    private String movies;
    @SerializedName("sports")
    private String sports;
    @SerializedName("food_and_drink")
    private String foodAndDrink;
    @SerializedName("personality")
    private String personality;
    @SerializedName("city_name")
    private String cityName;
    @SerializedName("state_name")
    private String stateName;
    @SerializedName("country_name")
    private String countryName;
    /**
     * Geo-name ids are kept as text here, while LocationBean carries a city id as a long, so
     * moving a city between them needs parsing.
     */
    @SerializedName("city_geo_name_id")
    private String cityGeoNameId;
    @SerializedName("state_geo_name_id")
    private String stateGeoNameId;
    @SerializedName("country_geo_name_id")
    private String countryGeoNameId;
    /**
     * Coordinates are text, so update never parses them and "40.50" keeps its trailing zero.
     */
    @SerializedName("latitude")
    private String latitude;
    @SerializedName("longitude")
    private String longitude;
    @SerializedName("is_location_from_gps")
    private int isLocationFromGps;
    @SerializedName("has_private_photo")
    private int hasPrivatePhoto;
    @SerializedName("has_my_private_photo_access")
    private int hasMyPrivatePhotoAccess;
    /**
     * Reads the key private_photo_access_status, the same key PhotoBean maps on each photo. The
     * two are stored separately, and nothing here keeps them equal.
     */
    @SerializedName("private_photo_access_status")
    private int privatePhotoAccessStatus;
    /**
     * Kept as received text; nothing in this class parses it as a time.
     */
    @SerializedName("login_time")
    private String loginTime;
    /**
     * Null when the JSON has no photo_list. update cannot set it, because a List matches none of
     * its type branches, so a call with this key changes nothing.
     */
    @SerializedName("photo_list")
    private List<PhotoBean> photoList;
    /**
     * Same as photoList: null when absent and out of reach of update.
     */
    @SerializedName("verify_list")
    private List<VerifyBean> verifyList;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMainPhoto() {
        return mainPhoto;
    }

    public void setMainPhoto(String mainPhoto) {
        this.mainPhoto = mainPhoto;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    /**
     * Returns the int as received, 0 when the key was absent; LoginResBean carries a separate
     * config_default_android_gold value.
     */
    public int getIsAndroidSignWithGold() {
        return isAndroidSignWithGold;
    }

    public void setIsAndroidSignWithGold(int isAndroidSignWithGold) {
        this.isAndroidSignWithGold = isAndroidSignWithGold;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRandomStr() {
        return randomStr;
    }

    public void setRandomStr(String randomStr) {
        this.randomStr = randomStr;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public String getPushSettings() {
        return pushSettings;
    }

    /**
     * Kept as one text value; update with the key "push_settings" replaces the whole text at once.
     */
    public void setPushSettings(String pushSettings) {
        this.pushSettings = pushSettings;
    }

    public int getBlockedByMe() {
        return blockedByMe;
    }

    public void setBlockedByMe(int blockedByMe) {
        this.blockedByMe = blockedByMe;
    }

    public int getBlockedMe() {
        return blockedMe;
    }

    public void setBlockedMe(int blockedMe) {
        this.blockedMe = blockedMe;
    }

    public int getLikedByMe() {
        return likedByMe;
    }

    public void setLikedByMe(int likedByMe) {
        this.likedByMe = likedByMe;
    }

    public int getLikedMe() {
        return likedMe;
    }

    public void setLikedMe(int likedMe) {
        this.likedMe = likedMe;
    }

    public int getPhotosCnt() {
        return photosCnt;
    }

    public void setPhotosCnt(int photosCnt) {
        this.photosCnt = photosCnt;
    }

    /**
     * A boolean getter named isVisible rather than getVisible. Gson reads the field directly, so
     * this name does not affect the JSON.
     */
    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getSexuality() {
        return sexuality;
    }

    public void setSexuality(String sexuality) {
        this.sexuality = sexuality;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getSeeking() {
        return seeking;
    }

    public void setSeeking(String seeking) {
        this.seeking = seeking;
    }

    public String getConstellation() {
        return constellation;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public String getFilterGender() {
        return filterGender;
    }

    public void setFilterGender(String filterGender) {
        this.filterGender = filterGender;
    }

    public String getFilterMinAge() {
        return filterMinAge;
    }

    public void setFilterMinAge(String filterMinAge) {
        this.filterMinAge = filterMinAge;
    }

    public String getFilterMaxAge() {
        return filterMaxAge;
    }

    public void setFilterMaxAge(String filterMaxAge) {
        this.filterMaxAge = filterMaxAge;
    }

    public String getFilterCountry() {
        return filterCountry;
    }

    public void setFilterCountry(String filterCountry) {
        this.filterCountry = filterCountry;
    }

    public String getFilterCountryName() {
        return filterCountryName;
    }

    public void setFilterCountryName(String filterCountryName) {
        this.filterCountryName = filterCountryName;
    }

    public String getFilterState() {
        return filterState;
    }

    public void setFilterState(String filterState) {
        this.filterState = filterState;
    }

    public String getFilterStateName() {
        return filterStateName;
    }

    public void setFilterStateName(String filterStateName) {
        this.filterStateName = filterStateName;
    }

    public long getFilterCity() {
        return filterCity;
    }

    public void setFilterCity(long filterCity) {
        this.filterCity = filterCity;
    }

    public String getFilterCityName() {
        return filterCityName;
    }

    public void setFilterCityName(String filterCityName) {
        this.filterCityName = filterCityName;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getBodyType() {
        return bodyType;
    }

    public void setBodyType(String bodyType) {
        this.bodyType = bodyType;
    }

    public String getEthnicity() {
        return ethnicity;
    }

    public void setEthnicity(String ethnicity) {
        this.ethnicity = ethnicity;
    }

    public String getReligion() {
        return religion;
    }

    public void setReligion(String religion) {
        this.religion = religion;
    }

    public String getReligionBranch() {
        return religionBranch;
    }

    public void setReligionBranch(String religionBranch) {
        this.religionBranch = religionBranch;
    }

    public String getReligionServiceCycle() {
        return religionServiceCycle;
    }

    public void setReligionServiceCycle(String religionServiceCycle) {
        this.religionServiceCycle = religionServiceCycle;
    }

    public String getReligionIntroduce() {
        return religionIntroduce;
    }

    public void setReligionIntroduce(String religionIntroduce) {
        this.religionIntroduce = religionIntroduce;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public String getSmoking() {
        return smoking;
    }

    public void setSmoking(String smoking) {
        this.smoking = smoking;
    }

    public String getDrinking() {
        return drinking;
    }

    public void setDrinking(String drinking) {
        this.drinking = drinking;
    }

    public String getHobby() {
        return hobby;
    }

    public void setHobby(String hobby) {
        this.hobby = hobby;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getMusic() {
        return music;
    }

    public void setMusic(String music) {
        this.music = music;
    }

    public String getMovies() {
        return movies;
    }

    public void setMovies(String movies) {
        this.movies = movies;
    }

    public String getSports() {
        return sports;
    }

    public void setSports(String sports) {
        this.sports = sports;
    }

    public String getFoodAndDrink() {
        return foodAndDrink;
    }

    public void setFoodAndDrink(String foodAndDrink) {
        this.foodAndDrink = foodAndDrink;
    }

    public String getPersonality() {
        return personality;
    }

    public void setPersonality(String personality) {
        this.personality = personality;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCityGeoNameId() {
        return cityGeoNameId;
    }

    public void setCityGeoNameId(String cityGeoNameId) {
        this.cityGeoNameId = cityGeoNameId;
    }

    public String getStateGeoNameId() {
        return stateGeoNameId;
    }

    public void setStateGeoNameId(String stateGeoNameId) {
        this.stateGeoNameId = stateGeoNameId;
    }

    public String getCountryGeoNameId() {
        return countryGeoNameId;
    }

    public void setCountryGeoNameId(String countryGeoNameId) {
        this.countryGeoNameId = countryGeoNameId;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public int getIsLocationFromGps() {
        return isLocationFromGps;
    }

    public void setIsLocationFromGps(int isLocationFromGps) {
        this.isLocationFromGps = isLocationFromGps;
    }

    public int getHasPrivatePhoto() {
        return hasPrivatePhoto;
    }

    public void setHasPrivatePhoto(int hasPrivatePhoto) {
        this.hasPrivatePhoto = hasPrivatePhoto;
    }

    public int getHasMyPrivatePhotoAccess() {
        return hasMyPrivatePhotoAccess;
    }

    public void setHasMyPrivatePhotoAccess(int hasMyPrivatePhotoAccess) {
        this.hasMyPrivatePhotoAccess = hasMyPrivatePhotoAccess;
    }

    public int getPrivatePhotoAccessStatus() {
        return privatePhotoAccessStatus;
    }

    public void setPrivatePhotoAccessStatus(int privatePhotoAccessStatus) {
        this.privatePhotoAccessStatus = privatePhotoAccessStatus;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing photos through it changes
     * this profile.
     */
    public List<PhotoBean> getPhotoList() {
        return photoList;
    }

    /**
     * Keeps the caller's list object, so later changes the caller makes to that list show up here.
     */
    public void setPhotoList(List<PhotoBean> photoList) {
        this.photoList = photoList;
    }

    public List<VerifyBean> getVerifyList() {
        return verifyList;
    }

    /**
     * As with setPhotoList, the list object is kept, not copied.
     */
    public void setVerifyList(List<VerifyBean> verifyList) {
        this.verifyList = verifyList;
    }

    /**
     * Sets the field whose JSON name is {@code snakeKey} (a ProfileField key such as "main_photo",
     * "filter_min_age" or "push_settings") from its text form, as sent in an update request.
     * Numbers may come as decimals ("170.00" gives 170); an empty text clears the field. Unknown
     * keys and unparsable numbers leave the profile unchanged.
     */
    public void update(String snakeKey, String value) {
        // getDeclaredFields lists only this class's own fields, which here are all of its fields.
        // isOpen and serialVersionUID carry no @SerializedName and are skipped. The array order is
        // unspecified, which does not matter because each key occurs once.
        for (Field field : ProfileBean.class.getDeclaredFields()) {
            SerializedName name = field.getAnnotation(SerializedName.class);
            // The match is exact: "Main_Photo" or the Java name "mainPhoto" finds no field, and
            // the method ends with nothing changed.
            if (name == null || !name.value().equals(snakeKey)) {
                continue;
            }
            // The mapped fields are private. Without this call the set methods throw
            // IllegalAccessException, which the catch below swallows, so every update would do
            // nothing.
            field.setAccessible(true);
            try {
                Class<?> type = field.getType();
                if (type == String.class) {
                    // Text goes in untrimmed and unchecked, null included, so " Paris " keeps its
                    // spaces.
                    field.set(this, value);
                } else if (type == int.class) {
                    // Blank text gives 0. Otherwise the text is parsed as a double and cast, which
                    // cuts toward zero: "170.00" gives 170, "-2.9" gives -2 and "1e2" gives 100,
                    // while values beyond the int range stop at Integer.MAX_VALUE or MIN_VALUE.
                    // Text like "abc" throws and is caught below.
                    field.setInt(this, isBlank(value) ? 0 : (int) Double.parseDouble(value));
                } else if (type == long.class) {
                    // The same rule applies to the two long fields, id and filter_city: "12345.0"
                    // gives 12345 and blank gives 0.
                    field.setLong(this, isBlank(value) ? 0 : (long) Double.parseDouble(value));
                } else if (type == boolean.class) {
                    // This branch cannot throw: "1", "TRUE" or "true" give true, and any other
                    // text gives false.
                    field.setBoolean(this, "1".equals(value) || "true".equalsIgnoreCase(value));
                }
            } catch (NumberFormatException | IllegalAccessException e) {
                // not a value of this field: keep the old one
            }
            // Returns after the first field with the key, whether or not a value was stored, so a
            // failed parse or a List field also ends the call.
            return;
        }
    }

    /**
     * Blank means null, empty, or only whitespace such as "  ". Only the numeric branches use it,
     * so a blank String field still gets its text.
     */
    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
