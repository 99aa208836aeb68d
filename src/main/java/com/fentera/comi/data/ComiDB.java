/*
 * Keeps home page areas in a local database: one row per area, keyed by areaFor and area_id,
 * holding the area as JSON. Each call gets its DaoSession from BaseDB using the application
 * context. replaceAreas brings the rows for one areaFor in line with a new list of areas.
 * loadHomePageArea reads those rows back into a map keyed by area_id.
 */
package com.fentera.comi.data;

import android.content.Context;

import com.fentera.comi.ComiApplication;
import com.fentera.comi.data.db.AreaV40;
import com.fentera.comi.data.db.AreaV40Dao;
import com.fentera.comi.data.db.DaoSession;
import com.fentera.comi.task.business.HomeRecTask;
import com.fentera.comi.toolbox.ComiLog;
import com.fentera.comi.toolbox.ComiParser;

import de.greenrobot.dao.query.Query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComiDB {
    private static final String TAG = "ComiDB";
    /**
     * Captured from ComiApplication once, when this class is first loaded. Later calls to
     * getSession reuse that same value.
     */
    private static Context APP_CONTEXT = ComiApplication.APP_CONTEXT;

    /**
     * All members are static. The private constructor only logs an error and is never used to hold
     * state.
     */
    private ComiDB() {
        ComiLog.logError(TAG, "ComiDB can not be create");
    }

    private static DaoSession getSession() {
        return BaseDB.getSession(APP_CONTEXT);
    }

    // Home Area
    public static boolean replaceAreas(int areaFor, List<HomeRecTask.HomePageArea> areaList) {
        // A missing session, a null list or an empty list returns false before any query runs, so
        // the stored rows for that areaFor stay as they were.
        if(null == getSession() || null == areaList || areaList.size() <= 0) {
            return false;
        }

        AreaV40Dao dao = getSession().getAreaV40Dao();
        Query<AreaV40> query = dao.queryBuilder().where(AreaV40Dao.Properties.Area_for.eq(areaFor)).build();

        // 需要新增/需要更新
        List<AreaV40> inserList = new ArrayList<>();
        // 需要删除
        List<AreaV40> willDeleteList = BaseDB.executeList(query, AreaV40Dao.class.getSimpleName());

        // Every stored row starts as a delete candidate. An incoming area with a matching area_id
        // takes that row's primary key and removes the row from the candidates. For example,
        // stored ids {1,2} and new ids {2,3}: area 2 reuses its old key, area 3 gets none, and row
        // 1 is left to delete.
        for(HomeRecTask.HomePageArea item : areaList) {
            AreaV40 area = new AreaV40();
            area.setArea_for(areaFor);
            area.setArea_id(item.area_id);
            area.setArea_json(ComiParser.toJson(item));

            AreaV40 oldArea = null;
            for(AreaV40 delete : willDeleteList) {
                if(delete.getArea_id() ==  area.getArea_id()) {
                    oldArea = delete;
                    area.setId(oldArea.getId());
                    break;
                }
            }
            // 已经存在，执行更新操作
            if(null != oldArea) {
                willDeleteList.remove(oldArea);
            }
            // 添加到待添加列表
            inserList.add(area);
        }

        if(inserList.size() > 0) {
            // The list holds both reused-key and new areas, so this one call writes every area in
            // the incoming list.
            BaseDB.executeInsert(dao, inserList, AreaV40Dao.class.getSimpleName());
        }
        // 删除已经下线的Area
        if(willDeleteList.size() > 0) {
            // What remains are rows whose area_id is no longer in the list. greenDAO's deleteInTx
            // removes them in one transaction.
            dao.deleteInTx(willDeleteList);
        }

        return true;
    }

    /**
     * Returns null when there is no session or no stored rows. Rows whose JSON does not parse are
     * skipped. If two rows hold the same area_id, the later one read replaces the earlier in the
     * map.
     */
    public static Map<Long, HomeRecTask.HomePageArea> loadHomePageArea(int areaFor) {
        if(null == getSession()) {
            return null;
        }

        AreaV40Dao dao = getSession().getAreaV40Dao();
        Query<AreaV40> query = dao.queryBuilder().where(AreaV40Dao.Properties.Area_for.eq(areaFor)).build();
        List<AreaV40> areaList = BaseDB.executeList(query, AreaV40Dao.class.getSimpleName());
        if(areaList.size() > 0) {
           Map<Long, HomeRecTask.HomePageArea> areaMap = new HashMap<>();
            for(AreaV40 item : areaList) {
                HomeRecTask.HomePageArea area = ComiParser.fromJson(item.getArea_json(), HomeRecTask.HomePageArea.class);
                if(null != area) {
                    areaMap.put(area.area_id, area);
                }
            }
            return areaMap;
        }
        return null;
    }
}
