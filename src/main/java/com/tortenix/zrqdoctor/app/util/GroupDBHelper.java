/*
 * Wraps greenDAO access to the Group table in a lazily created singleton that fetches GroupDao
 * once from the app's DaoSession. Every method then delegates to that DAO.
 */
package com.tortenix.zrqdoctor.app.util;

import android.content.Context;

import com.tortenix.dao.doctor.DaoSession;
import com.tortenix.dao.doctor.Group;
import com.tortenix.dao.doctor.GroupDao;
import com.tortenix.zrqdoctor.app.AppContext;

import de.greenrobot.dao.DaoException;

import java.util.List;

public class GroupDBHelper {
	private static GroupDBHelper instance;
	private static Context mContext;
	private GroupDao groupDao;

	private GroupDBHelper() {
	}

	/**
	 * The context is used only on the first call, to open the session. Later arguments are
	 * ignored.
	 */
	public static GroupDBHelper getInstance(Context context) {
		if (instance == null) {
			instance = new GroupDBHelper();
			if (mContext == null) {
				mContext = context;
			}
			DaoSession daoSession = AppContext.getDaoSession(mContext);
			instance.groupDao = daoSession.getGroupDao();
		}
		return instance;
	}

	public void insertGroup(Group group) {
		groupDao.insert(group);
	}

	public void insertAllGroup(List<Group> groups) {
		groupDao.insertInTx(groups);
	}

	public List<Group> findAll() {
		return groupDao.loadAll();
	}

	public Group findByGroupId(String groupId) {
		Group group = null;
		try {
			group = groupDao.queryBuilder()
					.where(GroupDao.Properties.GroupId.eq(groupId))
					.uniqueOrThrow();
		} catch (DaoException e) {
			e.printStackTrace();
			group = new Group();
			group.setGroupId("0");
			group.setGroupName("未分组");
		}
		return group;
	}

	public void removeAll() {
		groupDao.deleteAll();
	}

	public void remove(Group group) {
		groupDao.delete(group);
	}
}
