/*
 * Builds the four DAOs of the schema for one database and registers each one under its entity
 * class. Each DAO gets its own clone of the DaoConfig found in the passed map, with an identity
 * scope of the requested type. The entity caches therefore belong to this session, and clear()
 * empties them together.
 */
package com.ixrovio.library.greendao;

import com.ixrovio.library.model.CityBean;
import com.ixrovio.library.model.CountryBean;
import com.ixrovio.library.model.ProfileBean;
import com.ixrovio.library.model.StateBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * One session on a database opened by DaoMaster: the four DAOs of the schema, sharing an identity
 * scope of the given type.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig cityBeanDaoConfig;
    private final DaoConfig countryBeanDaoConfig;
    private final DaoConfig profileBeanDaoConfig;
    private final DaoConfig stateBeanDaoConfig;

    private final CityBeanDao cityBeanDao;
    private final CountryBeanDao countryBeanDao;
    private final ProfileBeanDao profileBeanDao;
    private final StateBeanDao stateBeanDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning puts the scope created next on this session's copy, not on the shared config in
        // the map. If the map has no entry for a DAO, this line fails with a NullPointerException.
        cityBeanDaoConfig = daoConfigMap.get(CityBeanDao.class).clone();
        cityBeanDaoConfig.initIdentityScope(type);
        countryBeanDaoConfig = daoConfigMap.get(CountryBeanDao.class).clone();
        countryBeanDaoConfig.initIdentityScope(type);
        profileBeanDaoConfig = daoConfigMap.get(ProfileBeanDao.class).clone();
        profileBeanDaoConfig.initIdentityScope(type);
        stateBeanDaoConfig = daoConfigMap.get(StateBeanDao.class).clone();
        stateBeanDaoConfig.initIdentityScope(type);

        // Passing this session lets each DAO refer back to it.
        cityBeanDao = new CityBeanDao(cityBeanDaoConfig, this);
        countryBeanDao = new CountryBeanDao(countryBeanDaoConfig, this);
        profileBeanDao = new ProfileBeanDao(profileBeanDaoConfig, this);
        stateBeanDao = new StateBeanDao(stateBeanDaoConfig, this);

        // Registration maps an entity class to its DAO, which the session's generic entity methods
        // use to reach the right table.
        registerDao(CityBean.class, cityBeanDao);
        registerDao(CountryBean.class, countryBeanDao);
        registerDao(ProfileBean.class, profileBeanDao);
        registerDao(StateBean.class, stateBeanDao);
    }

    /** Empties the identity scopes (cached entities) of all DAOs. */
    public void clear() {
        // Only the in-memory caches are emptied; the rows in the database stay.
        cityBeanDaoConfig.clearIdentityScope();
        countryBeanDaoConfig.clearIdentityScope();
        profileBeanDaoConfig.clearIdentityScope();
        stateBeanDaoConfig.clearIdentityScope();
    }

    public CityBeanDao getCityBeanDao() {
        return cityBeanDao;
    }

    public CountryBeanDao getCountryBeanDao() {
        return countryBeanDao;
    }

    public ProfileBeanDao getProfileBeanDao() {
        return profileBeanDao;
    }

    public StateBeanDao getStateBeanDao() {
        return stateBeanDao;
    }
}
