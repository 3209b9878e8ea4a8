package com.ixrovio.library.greendao.service;

import com.ixrovio.library.greendao.DaoSession;
import com.ixrovio.library.greendao.ProfileBeanDao;
import com.ixrovio.library.greendao.helper.CurrentUserDBManager;
import com.ixrovio.library.model.ProfileBean;

/**
 * Changes to the profiles stored in the signed-in user's own database.
 */
public class ProfileBeanDBService {

    /**
     * Stores whether the signed-in user blocks the member {@code userId} (status 1) or not (0), if
     * that member is stored; nothing happens without a signed-in user.
     */
    public static void updateBlockStatus(long userId, int status) {
        DaoSession session = CurrentUserDBManager.getInstance().getDaoSession();
        if (session == null) {
            return;
        }
        ProfileBeanDao dao = session.getProfileBeanDao();
        ProfileBean bean = dao.load(userId);
        if (bean != null) {
            bean.setBlockedByMe(status);
            dao.update(bean);
        }
    }
}
