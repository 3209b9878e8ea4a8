/*
 * Extends AppField with profile field-name strings covering personal details, location, filter
 * bounds, religion and account data. Because interface fields are inherited, F_EMAIL and the rest
 * of AppField also resolve through this type.
 */
package com.ixrovio.library.constant.field;

public interface ProfileField extends AppField {

    String F_GENDER = "gender";
    String F_STATE = "state";
    String F_CITY = "city";
    String F_COUNTRY = "country";
    String F_BIRTHDAY = "birthday";
    String F_AGE = "age";
    String F_HEIGHT = "height";
    String F_WEIGHT = "weight";
    String F_MARITAL_STATUS = "marital_status";
    String F_EDUCATION = "education";
    String F_INCOME = "income";
    String F_OCCUPATION = "occupation";
    String F_SMOKING = "smoking";
    String F_DRINKING = "drinking";
    String F_HOBBY = "hobby";
    String F_CAR = "car";
    /**
     * Several values differ from their constant names: these hold "children" and "pets",
     * F_ABOUT_ME holds "introduce" and F_NICKNAME holds "name".
     */
    String F_HAVE_CHILDREN = "children";
    String F_HAVE_PETS = "pets";
    String F_RELIGION = "religion";
    String F_SPORTS = "sports";
    String F_FOOD_AND_DRINK = "food_and_drink";
    String F_MOVIES = "movies";
    String F_MUSIC = "music";
    String F_TAGS = "tags";
    String F_ETHNICITY = "ethnicity";
    String F_PERSONALITY = "personality";
    String F_ABOUT_ME = "introduce";
    String F_LATITUDE = "latitude";
    String F_LONGITUDE = "longitude";
    String F_TIME_ZONE = "time_zone";
    String F_GPS_REGION = "gps_region";
    String F_USE_PROXY = "use_proxy";

    String F_RELATIONSHIP = "relationship";

    String F_SEXUALITY = "sexuality";

    String F_SEEKING = "seeking";

    String F_BODY_TYPE = "body_type";
    /**
     * Filter keys come in pairs such as filter_city and filter_city_name; each is a separate key,
     * so setting one does not set the other.
     */
    String F_FILTER_GENDER = "filter_gender";
    String F_FILTER_CITY = "filter_city";
    String F_FILTER_STATE = "filter_state";
    /**
     * Min and max age and height are separate keys; nothing here ties a min to its max.
     */
    String F_FILTER_MIN_AGE = "filter_min_age";
    String F_FILTER_MAX_AGE = "filter_max_age";
    String F_FILTER_MIN_HEIGHT = "filter_min_height";
    String F_FILTER_MAX_HEIGHT = "filter_max_height";
    String F_FILTER_COUNTRY = "filter_country";
    String F_FILTER_STATE_NAME = "filter_state_name";
    String F_FILTER_CITY_NAME = "filter_city_name";
    String F_FILTER_COUNTRY_NAME = "filter_country_name";
    String F_MAIN_PHOTO = "main_photo";
    String F_IS_LOCATION_FROM_GPS = "is_location_from_gps";
    String F_COUNTRY_NAME = "country_name";
    String F_CITY_NAME = "city_name";
    String F_STATE_NAME = "state_name";
    String F_CITY_GEO_NAME_ID = "city_geo_name_id";
    String F_STATE_GEO_NAME_ID = "state_geo_name_id";
    String F_COUNTRY_GEO_NAME_ID = "country_geo_name_id";
    String F_RELIGION_SERVICE_CYCLE = "religion_service_cycle";
    String F_RELIGION_BRANCH = "religion_branch";
    String F_RELIGION_INTRODUCE = "religion_introduce";

    String F_GOLD = "gold";
    /**
     * F_LOGIN_TIME and F_TOKEN redeclare AppField fields with the same values. They hide the
     * inherited ones, so either reference gives the same string, but changing one value alone
     * would make ProfileField and AppField disagree.
     */
    String F_LOGIN_TIME = "login_time";
    String F_TOKEN = "token";
    String F_PUSH_SETTINGS = "push_settings";
    String F_OLD_PASSWORD = "old_password";
    String F_PASSWORD = "password";
    String F_NICKNAME = "name";
    String F_ROLE = "role";
    String F_CONSTELLATION = "constellation";
}
