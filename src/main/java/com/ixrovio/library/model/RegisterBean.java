/*
 * Holds the sign-up answers in one lazily created shared instance, so each step writes its part
 * and the register call reads them all from the same object. getInstance and clear are
 * synchronized on the class, so concurrent first calls cannot build two forms. clear only drops
 * the stored reference: the next getInstance builds a fresh form with the unset markers again, and
 * a caller still holding the old object keeps writing to a form that getInstance no longer
 * returns.
 */
package com.ixrovio.library.model;

/**
 * The sign-up form, filled step by step by the sign-up fragments and sent by the register call.
 * One per process until {@link #clear()}. Not parsed from JSON. Unset numbers: gender, sexuality,
 * role and cityId are -1, age and occupation 0. The password is kept Base64-encoded; country and
 * region codes are geo-name ids (GlobalCityRepository), cityId the city's id.
 */
public class RegisterBean {
    /**
     * Null before the first getInstance and again after each clear.
     */
    private static RegisterBean mInstance;

    public static synchronized RegisterBean getInstance() {
        // Creation happens only here, on demand, inside the class lock.
        if (mInstance == null) {
            mInstance = new RegisterBean();
        }
        return mInstance;
    }

    /** Forgets the form, e.g. after a successful sign-up. */
    public static synchronized void clear() {
        // Does not reset the fields of the old object; only the shared reference goes away.
        mInstance = null;
    }

    /**
     * Private, so outside code can obtain a form only through getInstance.
     */
    private RegisterBean() {
        gender = -1;
        sexuality = -1;
        role = -1;
        cityId = -1;
    }

    /**
     * Public and also behind a getter and setter, and both paths write the same field. Only
     * creation and clearing are synchronized, so field writes from other threads carry no ordering
     * of their own.
     */
    public int age;

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    /**
     * Text the class stores without reading, like ProfileBean's random_str.
     */
    private String randomStr;
    private String nickname;
    private String birthday;
    /**
     * An int here, while ProfileBean keeps gender as text, so copying the form into a profile
     * needs a conversion.
     */
    private int gender;
    /**
     * Text, unlike gender, which is an int; ProfileBean also keeps filter_gender as text.
     */
    private String filterGender;
    private String email;
    /**
     * Held separately from email; nothing in this class compares the two.
     */
    private String confirmEmail;
    private String password;
    private String countryCode;
    private String countryName;
    private String regionCode;
    private String regionName;
    /**
     * A long like LocationBean's cityId, so a picked place can be copied over without parsing; -1
     * until set.
     */
    private long cityId;
    private String cityName;
    private String latitude;
    private String longitude;
    /**
     * An int flag, 0 until set, like ProfileBean's is_location_from_gps.
     */
    private int isLocationByGps;
    private String gpsRegion;
    /**
     * Sexuality is an int here but text in ProfileBean; occupation is likewise an int here and
     * text there.
     */
    private int sexuality;
    private int role;
    private int occupation;
    private String introduce;
    private String music;
    private String movies;
    private String sports;
    private String foodAndDrink;
    private String personality;
    private String mainPhoto;
    private String religion;
    private String religionIntroduce;
    private String religionServiceCycle;
    private String religionBranch;

    public String getRandomStr() {
        return randomStr;
    }

    public void setRandomStr(String randomStr) {
        this.randomStr = randomStr;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * Returns -1 until a step calls setGender.
     */
    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getFilterGender() {
        return filterGender;
    }

    public void setFilterGender(String filterGender) {
        this.filterGender = filterGender;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getConfirmEmail() {
        return confirmEmail;
    }

    public void setConfirmEmail(String confirmEmail) {
        this.confirmEmail = confirmEmail;
    }

    public String getPassword() {
        return password;
    }

    /**
     * The class does no encoding itself, so the caller must pass the already encoded text.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    /**
     * Returns -1 until a city is set.
     */
    public long getCityId() {
        return cityId;
    }

    public void setCityId(long cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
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

    public int getIsLocationByGps() {
        return isLocationByGps;
    }

    public void setIsLocationByGps(int isLocationByGps) {
        this.isLocationByGps = isLocationByGps;
    }

    public String getGpsRegion() {
        return gpsRegion;
    }

    public void setGpsRegion(String gpsRegion) {
        this.gpsRegion = gpsRegion;
    }

    public int getSexuality() {
        return sexuality;
    }

    public void setSexuality(int sexuality) {
        this.sexuality = sexuality;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    /**
     * Returns 0 until set; this class keeps no separate marker for an occupation not yet chosen.
     */
    public int getOccupation() {
        return occupation;
    }

    public void setOccupation(int occupation) {
        this.occupation = occupation;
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

    public String getMainPhoto() {
        return mainPhoto;
    }

    public void setMainPhoto(String mainPhoto) {
        this.mainPhoto = mainPhoto;
    }

    public String getReligion() {
        return religion;
    }

    public void setReligion(String religion) {
        this.religion = religion;
    }

    public String getReligionIntroduce() {
        return religionIntroduce;
    }

    public void setReligionIntroduce(String religionIntroduce) {
        this.religionIntroduce = religionIntroduce;
    }

    public String getReligionServiceCycle() {
        return religionServiceCycle;
    }

    public void setReligionServiceCycle(String religionServiceCycle) {
        this.religionServiceCycle = religionServiceCycle;
    }

    public String getReligionBranch() {
        return religionBranch;
    }

    /**
     * Like every setter here, it stores the value as given, null included, without any check.
     */
    public void setReligionBranch(String religionBranch) {
        this.religionBranch = religionBranch;
    }
}
