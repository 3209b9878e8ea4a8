package com.ixrovio.library.location;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.greendao.CityBeanDao;
import com.ixrovio.library.greendao.CountryBeanDao;
import com.ixrovio.library.greendao.DaoMaster;
import com.ixrovio.library.greendao.DaoSession;
import com.ixrovio.library.greendao.StateBeanDao;
import com.ixrovio.library.greendao.helper.GlobalDBManager;
import com.ixrovio.library.model.CityBean;
import com.ixrovio.library.model.CountryBean;
import com.ixrovio.library.model.StateBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Countries, states and cities of the bundled city database (R.raw.goe_global_cities, installed by
 * GlobalDBManager), read through the greenDAO DAOs. Every place is known by its geo-name id; the
 * "codes" of LocationBean are these ids as text. Until the database is installed every lookup
 * finds nothing.
 */
public class GlobalCityRepository {
    private static final String DB_FILE = "goe_global_cities.sqlite";

    private static GlobalCityRepository mInstance;

    private SQLiteDatabase mDatabase;
    private DaoSession mDaoSession;

    public static synchronized GlobalCityRepository getInstance() {
        if (mInstance == null) {
            mInstance = new GlobalCityRepository();
        }
        return mInstance;
    }

    private GlobalCityRepository() {
    }

    /** The session on the installed database, or null while it is not installed yet. */
    private synchronized DaoSession session() {
        SQLiteDatabase db = GlobalDBManager.getInstance().getDatabase();
        if (db == null) {
            File file = new File(BaseApp.getInstance().getFilesDir(), DB_FILE);
            if (mDatabase == null && file.exists()) {
                mDatabase = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            }
            db = mDatabase;
        }
        if (db == null) {
            return null;
        }
        if (mDaoSession == null || mDaoSession.getDatabase().getRawDatabase() != db) {
            mDaoSession = new DaoMaster(db).newSession();
        }
        return mDaoSession;
    }

    private static Long toId(String code) {
        if (TextUtils.isEmpty(code) || !TextUtils.isDigitsOnly(code)) {
            return null;
        }
        return Long.valueOf(code);
    }

    /** All countries by name. */
    public List<CountryBean> getCountries() {
        DaoSession session = session();
        if (session == null) {
            return new ArrayList<>();
        }
        return session.getCountryBeanDao().queryBuilder()
                .orderAsc(CountryBeanDao.Properties.Name).list();
    }

    /** The states of a country by name; empty for an unknown country. */
    public List<StateBean> getStatesByCountry(String countryCode) {
        DaoSession session = session();
        Long countryId = toId(countryCode);
        if (session == null || countryId == null) {
            return new ArrayList<>();
        }
        return session.getStateBeanDao().queryBuilder()
                .where(StateBeanDao.Properties.CountryId.eq(countryId))
                .orderAsc(StateBeanDao.Properties.Name).list();
    }

    /** The cities of a state by name; empty when the state has none or is unknown. */
    public List<CityBean> getCitiesByState(String countryCode, String stateCode) {
        DaoSession session = session();
        Long countryId = toId(countryCode);
        Long stateId = toId(stateCode);
        if (session == null || countryId == null || stateId == null) {
            return new ArrayList<>();
        }
        return session.getCityBeanDao().queryBuilder()
                .where(CityBeanDao.Properties.CountryId.eq(countryId), CityBeanDao.Properties.StateId.eq(stateId))
                .orderAsc(CityBeanDao.Properties.Name).list();
    }

    public CityBean getCityById(long cityId) {
        DaoSession session = session();
        return session == null ? null : session.getCityBeanDao().load(cityId);
    }

    public CountryBean getCountryByCode(String countryCode) {
        DaoSession session = session();
        Long id = toId(countryCode);
        return session == null || id == null ? null : session.getCountryBeanDao().load(id);
    }

    public StateBean getRegionByCode(String stateCode) {
        DaoSession session = session();
        Long id = toId(stateCode);
        return session == null || id == null ? null : session.getStateBeanDao().load(id);
    }

    /** The country with the ISO 3166 alpha-2 code (e.g. "US"), or null. */
    public CountryBean getCountryByIsoCode(String isoCode) {
        DaoSession session = session();
        if (session == null || TextUtils.isEmpty(isoCode)) {
            return null;
        }
        return session.getCountryBeanDao().queryBuilder()
                .where(CountryBeanDao.Properties.IsoCode.eq(isoCode.toUpperCase()))
                .unique();
    }

    /** The state of the country with this name (any case), or null. */
    public StateBean getRegionByName(String countryCode, String name) {
        for (StateBean state : getStatesByCountry(countryCode)) {
            if (state.getName().equalsIgnoreCase(name)) {
                return state;
            }
        }
        return null;
    }

    /** The city of the state with this name (any case), or null. */
    public CityBean getCityByName(String countryCode, String stateCode, String name) {
        for (CityBean city : getCitiesByState(countryCode, stateCode)) {
            if (city.getName().equalsIgnoreCase(name)) {
                return city;
            }
        }
        return null;
    }
}
