/*
 * Reads the single tyre-test record stored for an inspection and decides whether it counts as
 * complete, and also deletes or saves such records. Both completion checks load the record through
 * getTyreTestItemByInspectionId, split its comma-separated measurement strings into arrays, and
 * require positions 0 and 1 of each checked array to be filled. The class is a lazily created
 * singleton whose data methods all rely on the dbHelper inherited from DatabaseHelperAccess, so
 * setDatabaseHelper must be called first; otherwise each data method throws a RuntimeException.
 */
package com.zalrorix.workshop.db.entityManagers;

import com.zalrorix.workshop.PdaApp;
import com.zalrorix.workshop.db.DatabaseHelper;
import com.zalrorix.workshop.db.DatabaseHelperAccess;
import com.zalrorix.workshop.db.dao.InspectionTyreTestDAO;
import com.zalrorix.workshop.db.dbentities.InspectionTyreTestEntity;
import com.zalrorix.workshop.utils.BasicUtils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

public class InspectionTyreTestManager extends DatabaseHelperAccess {
    // This class implements a singleton pattern.

    private static InspectionTyreTestManager instance;

    /**
     * Lazily creates the one shared instance. The method is synchronized so that two threads
     * making the first call together cannot each build one. Every caller then shares the same
     * dbHelper.
     */
    public static synchronized InspectionTyreTestManager getInstance() {
        if (instance == null) {
            instance = new InspectionTyreTestManager();
        }
        return instance;
    }

    private InspectionTyreTestManager() {

    }

    @Override
    public void setDatabaseHelper(DatabaseHelper dbHelper) {
        super.setDatabaseHelper(dbHelper);
    }


    /**
     * Returns false for a null array, and for any listed index whose element
     * BasicUtils.isNullOrEmpty flags. Each index is read directly, so the caller must pass only
     * indices that exist in the array.
     */
    boolean areArrayElementsNotEmpty(String[] array, int... indices) {
        if (array == null) return false;
        for (int index : indices) {
            if (BasicUtils.isNullOrEmpty(array[index])) return false;
        }
        return true;
    }


    /**
     * Counts the test as complete only when a record exists and all six Os/Ns depth, date-code and
     * pressure fields have both positions 0 and 1 filled.
     */
    public boolean isTyreTestCompleted(UUID inspectionId) {
        InspectionTyreTestEntity entity = getTyreTestItemByInspectionId(inspectionId);
        if(entity == null){
            return false;
        }

        // A field left null in the record stays a null array, which areArrayElementsNotEmpty
        // treats as incomplete. The limit of -1 keeps trailing empty strings, so "6," splits to
        // ["6", ""] and position 1 counts as empty rather than missing.
        String[] _ITT_OsOutDepth = null;
        if (entity.getITT_OsOutDepth() != null)
            _ITT_OsOutDepth = entity.getITT_OsOutDepth().split(",",-1);

        String[] _ITT_NsOutDepth = null;
        if (entity.getITT_NsOutDepth() != null)
            _ITT_NsOutDepth = entity.getITT_NsOutDepth().split(",",-1);

        String[] _ITT_OsOutDateCode = null;
        if (entity.getITT_OsOutDateCode() != null)
            _ITT_OsOutDateCode = entity.getITT_OsOutDateCode().split(",",-1);

        String[] _ITT_NsOutDateCode = null;
        if (entity.getITT_NsOutDateCode() != null)
            _ITT_NsOutDateCode = entity.getITT_NsOutDateCode().split(",",-1);

        String[] _ITT_OsOutPressure = null;
        if (entity.getITT_OsOutPressure() != null)
            _ITT_OsOutPressure = entity.getITT_OsOutPressure().split(",",-1);

        String[] _ITT_NsOutPressure = null;
        if (entity.getITT_NsOutPressure() != null)
            _ITT_NsOutPressure = entity.getITT_NsOutPressure().split(",",-1);

        // The && chain stops at the first field that fails, so later fields are not examined once
        // the answer is false.
        return areArrayElementsNotEmpty(_ITT_NsOutDepth, 0, 1) &&
                areArrayElementsNotEmpty(_ITT_OsOutDepth, 0, 1) &&
                areArrayElementsNotEmpty(_ITT_NsOutDateCode, 0, 1) &&
                areArrayElementsNotEmpty(_ITT_OsOutDateCode, 0, 1) &&
                areArrayElementsNotEmpty(_ITT_NsOutPressure, 0, 1) &&
                areArrayElementsNotEmpty(_ITT_OsOutPressure, 0, 1);
    }

    /**
     * Applies a looser rule than isTyreTestCompleted: it checks only the depth and pressure fields
     * and ignores both date codes. It returns false when no record exists.
     */
    public boolean isTyreTestCompleted1(UUID inspectionId) {
        boolean itemCompleted = false;

        InspectionTyreTestEntity _entity = getTyreTestItemByInspectionId(inspectionId);

        if (_entity != null) {
            String[] _OsOutDepth = null;
            if (_entity.getITT_OsOutDepth() != null)
                _OsOutDepth = _entity.getITT_OsOutDepth().split("\\,",-1);
            String[] _NsOutDepth = null;
            if (_entity.getITT_NsOutDepth() != null)
                _NsOutDepth = _entity.getITT_NsOutDepth().split("\\,",-1);
            String[] _OsOutPressure = null;
            if (_entity.getITT_OsOutPressure() != null)
                _OsOutPressure = _entity.getITT_OsOutPressure().split("\\,",-1);
            String[] _NsOutPressure = null;
            if (_entity.getITT_NsOutPressure() != null)
                _NsOutPressure = _entity.getITT_NsOutPressure().split("\\,",-1);

            // Fields are checked in a fixed order: Ns depth, Ns pressure, Os depth, then Os
            // pressure. A null field at any level returns false through its matching else branch.
            if (_NsOutDepth != null) {
                if (BasicUtils.isNullOrEmpty(_NsOutDepth[0])) {
                    return false;
                }
                if (BasicUtils.isNullOrEmpty(_NsOutDepth[1])) {
                    return false;
                }
                if (_NsOutPressure != null) {
                    if (BasicUtils.isNullOrEmpty(_NsOutPressure[0])) {
                        return false;
                    }
                    if (BasicUtils.isNullOrEmpty(_NsOutPressure[1])) {
                        return false;
                    }
                    if (_OsOutDepth != null) {
                        if (BasicUtils.isNullOrEmpty(_OsOutDepth[0])) {
                            return false;
                        }
                        if (BasicUtils.isNullOrEmpty(_OsOutDepth[1])) {
                            return false;
                        }
                        if (_OsOutPressure != null) {
                            if (BasicUtils.isNullOrEmpty(_OsOutPressure[0])) {
                                return false;
                            }
                            if (BasicUtils.isNullOrEmpty(_OsOutPressure[1])) {
                                return false;
                            } else {
                                // This is the only place itemCompleted becomes true, and it is
                                // reached only after all eight positions have passed.
                                itemCompleted = true;
                            }
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }

        }
        return itemCompleted;
    }

    /**
     * Looks up the record whose InspectionTTInspectionId column equals the given UUID.
     */
    public InspectionTyreTestEntity getTyreTestItemByInspectionId(UUID inspectionId) {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in getBrakeTestItemByInspectionId");
        }

        try {
            Dao<InspectionTyreTestEntity, Integer> dao = dbHelper.getInspectionTyreTestDao();
            QueryBuilder<InspectionTyreTestEntity, Integer> qb = dao.queryBuilder();

            qb.where().eq("InspectionTTInspectionId", inspectionId);
            PreparedQuery<InspectionTyreTestEntity> pq = qb.prepare();

            List<InspectionTyreTestEntity> _items = dao.query(pq);
            // If several rows match, only the first row in query order is used. An empty result
            // falls through to null.
            if (_items.size() > 0) {
                return _items.get(0);
            }
        } catch (SQLException e) {
            // A database error is logged and then treated like a missing record. Callers therefore
            // see null in both cases and cannot tell them apart.
            PdaApp.logToLogFile(e.getMessage(), false);
        }
        return null;
    }

    /**
     * Removes every tyre-test row through InspectionTyreTestDAO.deleteAll, whatever inspection it
     * belongs to.
     */
    public void DeleteAllInspectionTyreTests() {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in DeleteAllInspectionTyreTests");
        }
        InspectionTyreTestDAO dao = new InspectionTyreTestDAO();
        dao.deleteAll(dbHelper);
    }

    /**
     * Passes the entity to InspectionTyreTestDAO.write using the shared helper. A new DAO object
     * is built on each call, so the DAO holds no state between calls.
     */
    public void CreateOrUpdateInspectionTyreTest(InspectionTyreTestEntity InspectionTyreTest) {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in CreateOrUpdateInspectionTyreTest");
        }
        InspectionTyreTestDAO dao = new InspectionTyreTestDAO();
        dao.write(InspectionTyreTest, dbHelper);
    }
}
