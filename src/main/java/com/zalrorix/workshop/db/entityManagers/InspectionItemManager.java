/*
 * Provides CRUD and query access to inspection item rows through one shared manager, which must be
 * given a DatabaseHelper before use. Every public data method except doesTemplateExist checks
 * dbHelper first and throws RuntimeException if it is missing; doesTemplateExist gets the same
 * check through getInspectionItemById. Lookups by key, full reads, writes and deletes go through a
 * fresh InspectionItemDAO. Filtered queries build ORMLite queries on the helper's item Dao using
 * literal column names. Those queries log any SQLException and return a fallback: an empty list, 0
 * or null, depending on the method.
 */
package com.zalrorix.workshop.db.entityManagers;

import com.zalrorix.workshop.PdaApp;
import com.zalrorix.workshop.db.DatabaseHelper;
import com.zalrorix.workshop.db.DatabaseHelperAccess;
import com.zalrorix.workshop.db.dao.InspectionItemDAO;
import com.zalrorix.workshop.db.dbentities.InspectionItemEntity;
import com.zalrorix.workshop.enums.InspectionItemStatusTypes;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class InspectionItemManager extends DatabaseHelperAccess {

    // Note that any database transaction methods must be wrapped in a helper check, otherwise NPE is thrown
    private static InspectionItemManager instance;

    /**
     * Lazily builds the single shared instance. The method is synchronized so that concurrent
     * first calls cannot create two managers with separate helper fields.
     */
    public static synchronized InspectionItemManager getInstance() {
        if (instance == null) {
            instance = new InspectionItemManager();
        }
        return instance;
    }

    private InspectionItemManager() {
    }

    /**
     * Only delegates to the base class. Because every method below reads dbHelper, this must be
     * called before any of them, or they throw.
     */
    @Override
    public void setDatabaseHelper(DatabaseHelper dbHelper) {
        super.setDatabaseHelper(dbHelper);
    }

    public List<InspectionItemEntity> getAllInspectionItems(){
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in getAllInspectionItems");
        }

        InspectionItemDAO dao = new InspectionItemDAO();
        List<InspectionItemEntity> l = dao.readAll(this.dbHelper);
        return l;
    }

    public InspectionItemEntity getInspectionItemById(final UUID id){
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in getInspectionItemById");
        }

        InspectionItemDAO dao = new InspectionItemDAO();
        // The DAO reads by key, so a new entity carrying only the id serves as the lookup key.
        // Callers below treat a null result as no such row.
        InspectionItemEntity keyedEntity = new InspectionItemEntity();
        keyedEntity.setInspectionItemId(id);
        return dao.read(keyedEntity, this.dbHelper);
    }

    /**
     * Lists the area group names used by one inspection's items, each name once, in ascending
     * order.
     */
    public List<String> getDistinctAreaGroupNamesByInspectionId(UUID inspectionId){
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in getDistinctAreaGroupNamesByInspectionId");
        }
        List<String> _areaGroupNames = new ArrayList<String>();
        try {
            Dao<InspectionItemEntity, UUID> dao = dbHelper.getInspectionItemDao();
            QueryBuilder<InspectionItemEntity, UUID> qb = dao.queryBuilder();
            qb.where().eq("InspectionItemInspectionId", inspectionId);
            qb.orderBy("InspectionItemAreaGroupName", true);
            // With distinct and a single selected column, each returned entity carries only the
            // area group name. For items grouped Brakes, Tyres and Brakes, the result is [Brakes,
            // Tyres].
            qb.distinct().selectColumns("InspectionItemAreaGroupName");
            PreparedQuery<InspectionItemEntity> pq = qb.prepare();
            List<InspectionItemEntity> _items = dao.query(pq);
            if (_items != null) {
                for (InspectionItemEntity entity: _items) {
                    _areaGroupNames.add(entity.getInspectionItemAreaGroupName());
                }
                return _areaGroupNames;
            }

        } catch (SQLException e) {
            // On a SQL failure the method logs and falls through to return null, not an empty
            // list, so callers must null-check.
            PdaApp.logToLogFile(e.getMessage(), false);
        }
        return null;
    }

    /**
     * Counts one inspection's items whose status is anything but Empty. A null groupName drops the
     * group filter, so the count covers all groups. With five Brakes items of which two are Empty,
     * the result for "Brakes" is 3.
     */
    public int getTotalDealtItemsByInspectionIdAndGroup(UUID inspectionId, String groupName) {
        List<InspectionItemEntity> _items = new ArrayList<InspectionItemEntity>();
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in getTotalDealtItemsByInspectionIdAndGroup");
        }
        try {
            Dao<InspectionItemEntity, UUID> dao = dbHelper.getInspectionItemDao();
            QueryBuilder<InspectionItemEntity, UUID> qb = dao.queryBuilder();
            Where<InspectionItemEntity, UUID> where = qb.where();
            where.eq("InspectionItemInspectionId", inspectionId);
            // Each and() joins the condition before it to the one after. Skipping both the and()
            // and the group eq keeps the chain well formed when groupName is null.
            if (groupName != null) {
                where.and();
                where.eq("InspectionItemAreaGroupName", groupName);
            }
            where.and();
            where.ne("InspectionItemStatus", InspectionItemStatusTypes.Empty.getInspectionItemStatusTypeId());
            qb.orderBy("InspectionItemId", true);
            PreparedQuery<InspectionItemEntity> pq = qb.prepare();
            _items = dao.query(pq);

        } catch (SQLException e) {
            PdaApp.logToLogFile(e.getMessage(), false);
        }

        // If the query threw, _items is still the empty list made at the top, so a SQL failure
        // yields 0 rather than an exception.
        return _items.size();
    }

    /**
     * Counts by loading every item row of the inspection. If that query fails, the helper returns
     * its empty list and the count is 0.
     */
    public int getTotalInspectionItemsByInspectionId(UUID inspectionId) {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in getTotalInspectionItemsByInspectionId");
        }
        List<InspectionItemEntity> l = getInspectionItemsByInspectionId(inspectionId);
        return l.size();
    }

    /**
     * Unlike getTotalDealtItemsByInspectionIdAndGroup, the group filter is always applied, and
     * Empty items are counted too.
     */
    public int getTotalInspectionItemsByGroupName(UUID inspectionId, String groupName){
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in getTotalInspectionItemsByGroupName");
        }
        List<InspectionItemEntity> l = getInspectionItemsByGroupName(inspectionId, groupName);
        return l.size();
    }

    public List<InspectionItemEntity> getInspectionItemsByGroupName(UUID inspectionId, String groupName){
        List<InspectionItemEntity> _items = new ArrayList<InspectionItemEntity>();
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in getInspectionItemsByGroupName");
        }
        try {
            Dao<InspectionItemEntity, UUID> dao = dbHelper.getInspectionItemDao();
            QueryBuilder<InspectionItemEntity, UUID> qb = dao.queryBuilder();
            Where<InspectionItemEntity, UUID> where = qb.where();
            where.eq("InspectionItemInspectionId", inspectionId);
            where.and();
            where.eq("InspectionItemAreaGroupName", groupName);
            // Ascending order index gives the items in their set sequence. On a SQL error, the
            // empty list created above is returned.
            qb.orderBy("InspectionItemOrderIndex", true);
            PreparedQuery<InspectionItemEntity> pq = qb.prepare();
            _items = dao.query(pq);

        } catch (SQLException e) {
            PdaApp.logToLogFile(e.getMessage(), false);
        }

        return _items;
    }

    public List<InspectionItemEntity> getInspectionItemsByInspectionId(UUID inspectionId){
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in getInspectionItemsByInspectionId");
        }
        List<InspectionItemEntity> l = new ArrayList<InspectionItemEntity>();
        try {
            Dao<InspectionItemEntity, UUID> dao = dbHelper.getInspectionItemDao();
            QueryBuilder<InspectionItemEntity, UUID> qb = dao.queryBuilder();
            // No ordering is applied, so rows come back in whatever order the database returns
            // them.
            qb.where().eq("InspectionItemInspectionId", inspectionId);
            PreparedQuery<InspectionItemEntity> pq = qb.prepare();
            l = dao.query(pq);

        } catch (SQLException e) {
            PdaApp.logToLogFile(e.getMessage(), false);
        }
        return l;
    }

    /**
     * True when the keyed read for this item id returns a non-null entity.
     */
    public boolean doesTemplateExist(UUID InspectionItemId){
        InspectionItemEntity _entity = getInspectionItemById(InspectionItemId);
        return _entity != null;
    }

    /**
     * Reads first, so an unknown id does nothing instead of passing a null entity to the DAO
     * delete.
     */
    public void DeleteInspectionItem(UUID inspectionItemId){
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in DeleteInspectionItem(UUID inspectionItemId)");
        }
        InspectionItemEntity entity = getInspectionItemById(inspectionItemId);
        if (entity != null) {
            InspectionItemDAO dao = new InspectionItemDAO();
            dao.delete(entity, this.dbHelper);
        }
    }

    /**
     * Deletes the given entity without an existence check. InspectionManager uses this overload
     * when removing an inspection's items.
     */
    public void DeleteInspectionItem(final InspectionItemEntity entity) {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in DeleteInspectionItem");
        }
        InspectionItemDAO dao = new InspectionItemDAO();
        dao.delete(entity, this.dbHelper);
    }

    /**
     * Removes every inspection item row in one DAO call, whatever inspection it belongs to.
     */
    public void DeleteAllInspectionItems(){
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in DeleteAllInspectionItems");
        }
        InspectionItemDAO dao = new InspectionItemDAO();
        dao.deleteAll(this.dbHelper);
    }

    public void CreateOrUpdateInspectionItem(final InspectionItemEntity InspectionItem){
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in CreateOrUpdateInspectionItem");
        }
        InspectionItemDAO dao = new InspectionItemDAO();
        dao.write(InspectionItem, this.dbHelper);
    }
}
