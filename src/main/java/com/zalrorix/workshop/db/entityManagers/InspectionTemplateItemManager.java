/*
 * Reads and writes inspection template item rows through one shared manager that needs a
 * DatabaseHelper before use. Key lookups, full reads, writes and deletes go through a fresh
 * InspectionTemplateItemDAO. Queries by template, by template and group, and for distinct group
 * names use ORMLite on the helper's template item Dao, with literal column names. On a
 * SQLException, the group-name query and the distinct-name query return null after logging, while
 * the by-template query returns an empty list. InspectionTemplateManager relies on that empty list
 * when it deletes a template's items.
 */
package com.zalrorix.workshop.db.entityManagers;

import com.zalrorix.workshop.PdaApp;
import com.zalrorix.workshop.db.DatabaseHelper;
import com.zalrorix.workshop.db.DatabaseHelperAccess;
import com.zalrorix.workshop.db.dao.InspectionTemplateItemDAO;
import com.zalrorix.workshop.db.dbentities.InspectionTemplateItemEntity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class InspectionTemplateItemManager extends DatabaseHelperAccess {
    
    // Note that any database transaction methods must be wrapped in a helper check, otherwise NPE is thrown
    private static InspectionTemplateItemManager instance;
    /**
     * Initialised as part of construction, so the first getInstance call here also creates the
     * InspectionTemplateManager singleton.
     */
    private InspectionTemplateManager _inspectionTemplateManager = InspectionTemplateManager.getInstance();
    
    private InspectionTemplateItemManager() {
    }
    
    /**
     * Lazily creates the shared instance. The method is synchronized so concurrent first calls
     * cannot build two.
     */
    public static synchronized InspectionTemplateItemManager getInstance() {
        if (instance == null) {
            instance = new InspectionTemplateItemManager();
        }
        return instance;
    }
    
    /**
     * Delegates to the base class. Every method below throws RuntimeException until this has been
     * called with a helper.
     */
    @Override
    public void setDatabaseHelper(DatabaseHelper dbHelper) {
        super.setDatabaseHelper(dbHelper);
    }

    public List<InspectionTemplateItemEntity> getAllInspectionTemplateItems(){
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in getAllInspectionTemplateItems");
        }

        InspectionTemplateItemDAO dao = new InspectionTemplateItemDAO();
        List<InspectionTemplateItemEntity> l = dao.readAll(this.dbHelper);
        return l;
    }

    /**
     * Template items are keyed by an int id. A new entity holding only that id is the DAO lookup
     * key.
     */
    public InspectionTemplateItemEntity getInspectionTemplateItemById(final int id){
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in getInspectionTemplateItemById");
        }

        InspectionTemplateItemDAO dao = new InspectionTemplateItemDAO();
        InspectionTemplateItemEntity keyedEntity = new InspectionTemplateItemEntity();
        keyedEntity.setItemId(id);
        return dao.read(keyedEntity, this.dbHelper);
    }

    /**
     * Returns one template's items in a single area group, ordered by ascending ItemId. An
     * unmatched group gives an empty list from the query.
     */
    public List<InspectionTemplateItemEntity> getTemplateItemsByGroupName(int templateId, String groupName){
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in getTemplateItemsByGroupName");
        }
        try {
            Dao<InspectionTemplateItemEntity, Integer> dao = dbHelper.getInspectionTemplateItemDao();
            QueryBuilder<InspectionTemplateItemEntity, Integer> qb = dao.queryBuilder();
            Where<InspectionTemplateItemEntity, Integer> where = qb.where();
            where.eq("ItemTemplateId", templateId);
            where.and();
            where.eq("ItemAreaGroupName", groupName);
            qb.orderBy("ItemId", true);
            PreparedQuery<InspectionTemplateItemEntity> pq = qb.prepare();
            List<InspectionTemplateItemEntity> _items = dao.query(pq);
            if (_items != null) {
                return _items;
            }

        } catch (SQLException e) {
            // After logging, control reaches the final return null. Callers must handle null here,
            // unlike with getTemplateItemsByTemplateId.
            PdaApp.logToLogFile(e.getMessage(), false);
        }
        return null;
    }

    /**
     * Starts from an empty list, so a SQL failure returns an empty list, never null. The delete
     * loop in InspectionTemplateManager depends on that.
     */
    public List<InspectionTemplateItemEntity> getTemplateItemsByTemplateId(int templateId){
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in getTemplateItemsByTemplateId");
        }
        List<InspectionTemplateItemEntity> _items = new ArrayList<InspectionTemplateItemEntity>();
        try {
            Dao<InspectionTemplateItemEntity, Integer> dao = dbHelper.getInspectionTemplateItemDao();
            QueryBuilder<InspectionTemplateItemEntity, Integer> qb = dao.queryBuilder();
            Where<InspectionTemplateItemEntity, Integer> where = qb.where();
            where.eq("ItemTemplateId", templateId);
            qb.orderBy("ItemId", true);
            PreparedQuery<InspectionTemplateItemEntity> pq = qb.prepare();
            _items = dao.query(pq);
        } catch (SQLException e) {
            PdaApp.logToLogFile(e.getMessage(), false);
        }
        return _items;
    }

    /**
     * Gives each area group name once for the template. As with the inspection version, each
     * returned entity holds only the selected name column.
     */
    public List<String> getDistinctAreaGroupNamesByTemplateId(int templateId) {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in getDistinctAreaGroupNamesByTemplateId");
        }
        List<String> _areaGroupNames = new ArrayList<String>();
        try {
            Dao<InspectionTemplateItemEntity, Integer> dao = dbHelper.getInspectionTemplateItemDao();
            QueryBuilder<InspectionTemplateItemEntity, Integer> qb = dao.queryBuilder();
            Where<InspectionTemplateItemEntity, Integer> where = qb.where();
            where.eq("ItemTemplateId", templateId);
            qb.orderBy("ItemId", true);
            // The distinct selection collapses repeats: items grouped Wheels, Wheels and Lights
            // yield two names.
            qb.distinct().selectColumns("ItemAreaGroupName");
            PreparedQuery<InspectionTemplateItemEntity> pq = qb.prepare();
            List<InspectionTemplateItemEntity> _items = dao.query(pq);
            if (_items != null) {
                for (InspectionTemplateItemEntity entity: _items) {
                    _areaGroupNames.add(entity.getItemAreaGroupName());
                }
                return _areaGroupNames;
            }

        } catch (SQLException e) {
            PdaApp.logToLogFile(e.getMessage(), false);
        }
        // Reached only after a logged SQL failure. The caller gets null, not an empty list.
        return null;
    }



    /**
     * Deletes the given entity with no existence check. InspectionTemplateManager calls this once
     * per item when removing a template.
     */
    public void DeleteInspectionTemplateItem(final InspectionTemplateItemEntity entity) {
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in DeleteInspectionTemplateItem");
        }
        InspectionTemplateItemDAO dao = new InspectionTemplateItemDAO();
        dao.delete(entity, this.dbHelper);
    }

    /**
     * Removes every template item row, for all templates, in one DAO call.
     */
    public void DeleteAllInspectionTemplateItems(){
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in DeleteAllInspectionTemplateItems");
        }
        InspectionTemplateItemDAO dao = new InspectionTemplateItemDAO();
        dao.deleteAll(this.dbHelper);
    }

    /**
     * Passes the entity to the DAO write after the helper check. No other validation happens here.
     */
    public void CreateOrUpdateInspectionTemplateItem(final InspectionTemplateItemEntity InspectionTemplateItem){
        if (dbHelper == null) {
            throw new RuntimeException("Database helper not set in CreateOrUpdateInspectionTemplateItem");
        }
        InspectionTemplateItemDAO dao = new InspectionTemplateItemDAO();
        dao.write(InspectionTemplateItem, this.dbHelper);
    }
}
