/*
 * Maps one row of inspectionItemTbl through ORMLite: an inspection's own copy of a template
 * checklist item, plus the result recorded against it (comments, rectification and a status code).
 * The template-based constructor copies the template item's ids, group name, reference,
 * description, order index and N/A flag into this row's own fields, so once the row is stored it
 * keeps those values even if the template row changes later. Both value constructors create a
 * fresh random UUID key. The no-arg constructor is there for ORMLite to fill from a query. The
 * status is stored as a raw Integer and is turned into InspectionItemStatusTypes only when it is
 * read.
 */
package com.zalrorix.workshop.db.dbentities;

import com.zalrorix.workshop.enums.InspectionItemStatusTypes;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.UUID;

@DatabaseTable(tableName = "inspectionItemTbl")
public class InspectionItemEntity {
    /**
     * Column names for query builders. No annotation sets columnName, so ORMLite uses each field's
     * own name as its column, and each constant must match its field exactly; renaming a field
     * without updating its constant breaks those queries.
     */
    public static final String FIELD_INSPECTION_ITEM_ID = "InspectionItemId";
    public static final String FIELD_INSPECTION_ITEM_INSPECTION_ID = "InspectionItemInspectionId";
    public static final String FIELD_INSPECTION_ITEM_TEMPLATE_ID = "InspectionItemTemplateId";
    public static final String FIELD_INSPECTION_ITEM_GROUP_NAME = "InspectionItemAreaGroupName";
    public static final String FIELD_INSPECTION_ITEM_ORDER_INDEX = "InspectionItemOrderIndex";
    public static final String FIELD_INSPECTION_ITEM_STATUS = "InspectionItemStatus";
    public static final String FIELD_INSPECTION_ITEM_COMMENTS = "InspectionItemComments";
    public static final String FIELD_INSPECTION_ITEM_RECTIFICATION = "InspectionItemRectification";

    /**
     * The code supplies this primary key, not the database: both value constructors set it with
     * UUID.randomUUID(), while the no-arg constructor leaves it null until ORMLite reads a row or
     * a setter assigns it.
     */
    @DatabaseField(id=true)
    private UUID InspectionItemId;

    /**
     * Id of the owning inspection, declared NOT NULL; the constructors store whatever they are
     * given without checking it.
     */
    @DatabaseField(canBeNull = false)
    private UUID InspectionItemInspectionId;
    /**
     * The template-based constructor fills this from the template item's ItemId, and the field
     * below from its ItemTemplateId; the two are easy to swap, so keep that mapping when editing
     * either constructor.
     */
    @DatabaseField(canBeNull = false)
    private Integer InspectionTemplateItemId; // ItemId
    @DatabaseField(canBeNull = false)
    private Integer InspectionItemTemplateId; // ItemTemplateId

    /**
     * This and the next four fields are copied from the template item when it is the source; they
     * are nullable, so a template item without them leaves nulls here.
     */
    @DatabaseField(canBeNull = true)
    private String InspectionItemAreaGroupName; // ItemAreaGroupName
    @DatabaseField(canBeNull = true)
    private String InspectionItemReferenceNumber;
    @DatabaseField(canBeNull = true)
    private String InspectionItemDescription; // ItemDescription
    @DatabaseField(canBeNull = true)
    private Short InspectionItemOrderIndex;
    /**
     * A primitive, so it reads false rather than null when unset, even though its column is marked
     * nullable.
     */
    @DatabaseField(canBeNull = true)
    private boolean InspectionItemNaProhibitedFlag; // ItemNaProhibitedFlag

    // Inspection specific fields
    @DatabaseField(canBeNull = true)
    private String InspectionItemComments;
    @DatabaseField(canBeNull = true)
    private String InspectionItemRectification;
    /**
     * Raw status code; null means no status has been recorded, which getInspectionItemStatus_Enum
     * reports as Empty.
     */
    @DatabaseField(canBeNull = true)
    private Integer InspectionItemStatus;

    public InspectionItemEntity() {
        // ORM lite needs a no-arg constructor
    }

    /**
     * Builds an item from explicit values with a new random id, so two calls with the same
     * arguments give two distinct rows. The arguments are stored as passed, with no checks.
     */
    public InspectionItemEntity(UUID inspectionItemInspectionId, Integer inspectionTemplateItemId, Integer inspectionItemTemplateId, String inspectionItemAreaGroupName, String inspectionItemReferenceNumber, String inspectionItemDescription, Short inspectionItemOrderIndex, boolean inspectionItemNaProhibitedFlag, String inspectionItemFullDescriptionUrl, String inspectionItemComments, String inspectionItemRectification, Integer inspectionItemStatus) {
        this.InspectionItemId = UUID.randomUUID();
        this.InspectionItemInspectionId = inspectionItemInspectionId;
        this.InspectionTemplateItemId = inspectionTemplateItemId;
        this.InspectionItemTemplateId = inspectionItemTemplateId;
        this.InspectionItemAreaGroupName = inspectionItemAreaGroupName;
        this.InspectionItemReferenceNumber = inspectionItemReferenceNumber;
        this.InspectionItemDescription = inspectionItemDescription;
        this.InspectionItemOrderIndex = inspectionItemOrderIndex;
        this.InspectionItemNaProhibitedFlag = inspectionItemNaProhibitedFlag;
        this.InspectionItemComments = inspectionItemComments;
        this.InspectionItemRectification = inspectionItemRectification;
        this.InspectionItemStatus = inspectionItemStatus;
    }

    /**
     * Reads the template item's getters once and adds the inspection id and result values. A null
     * template item throws NullPointerException at the first getter. Example: a template item with
     * ItemId 7 and ItemTemplateId 3 gives InspectionTemplateItemId 7 and InspectionItemTemplateId
     * 3.
     */
    public InspectionItemEntity(InspectionTemplateItemEntity inspectionTemplateItem, UUID inspectionItemInspectionId, String inspectionItemComments, String inspectionItemRectification, Integer inspectionItemStatus) {
        this.InspectionItemId = UUID.randomUUID();
        this.InspectionItemInspectionId = inspectionItemInspectionId;
        this.InspectionTemplateItemId = inspectionTemplateItem.getItemId();
        this.InspectionItemTemplateId = inspectionTemplateItem.getItemTemplateId();
        this.InspectionItemAreaGroupName = inspectionTemplateItem.getItemAreaGroupName();
        this.InspectionItemReferenceNumber = inspectionTemplateItem.getItemReferenceNumber();
        this.InspectionItemDescription = inspectionTemplateItem.getItemDescription();
        this.InspectionItemOrderIndex = inspectionTemplateItem.getItemOrderIndex();
        this.InspectionItemNaProhibitedFlag = inspectionTemplateItem.isItemNaProhibitedFlag();
        this.InspectionItemComments = inspectionItemComments;
        this.InspectionItemRectification = inspectionItemRectification;
        this.InspectionItemStatus = inspectionItemStatus;
    }


    public UUID getInspectionItemId() {
        return InspectionItemId;
    }

    /**
     * ORMLite finds the row to update or delete by this key, so changing it on a stored item
     * points later writes at a different row.
     */
    public void setInspectionItemId(UUID inspectionItemId) {
        InspectionItemId = inspectionItemId;
    }

    public UUID getInspectionItemInspectionId() {
        return InspectionItemInspectionId;
    }

    public void setInspectionItemInspectionId(UUID inspectionItemInspectionId) {
        InspectionItemInspectionId = inspectionItemInspectionId;
    }

    public Integer getInspectionTemplateItemId() {
        return InspectionTemplateItemId;
    }

    public void setInspectionTemplateItemId(Integer inspectionTemplateItemId) {
        InspectionTemplateItemId = inspectionTemplateItemId;
    }

    public Integer getInspectionItemTemplateId() {
        return InspectionItemTemplateId;
    }

    public void setInspectionItemTemplateId(Integer inspectionItemTemplateId) {
        InspectionItemTemplateId = inspectionItemTemplateId;
    }

    public String getInspectionItemAreaGroupName() {
        return InspectionItemAreaGroupName;
    }

    public void setInspectionItemAreaGroupName(String inspectionItemAreaGroupName) {
        InspectionItemAreaGroupName = inspectionItemAreaGroupName;
    }

    public String getInspectionItemReferenceNumber() {
        return InspectionItemReferenceNumber;
    }

    public void setInspectionItemReferenceNumber(String inspectionItemReferenceNumber) {
        InspectionItemReferenceNumber = inspectionItemReferenceNumber;
    }

    public String getInspectionItemDescription() {
        return InspectionItemDescription;
    }

    public void setInspectionItemDescription(String inspectionItemDescription) {
        InspectionItemDescription = inspectionItemDescription;
    }

    public Short getInspectionItemOrderIndex() {
        return InspectionItemOrderIndex;
    }

    public void setInspectionItemOrderIndex(Short inspectionItemOrderIndex) {
        InspectionItemOrderIndex = inspectionItemOrderIndex;
    }

    public boolean isInspectionItemNaProhibitedFlag() {
        return InspectionItemNaProhibitedFlag;
    }

    public void setInspectionItemNaProhibitedFlag(boolean inspectionItemNaProhibitedFlag) {
        InspectionItemNaProhibitedFlag = inspectionItemNaProhibitedFlag;
    }

    public String getInspectionItemComments() {
        return InspectionItemComments;
    }

    public void setInspectionItemComments(String inspectionItemComments) {
        InspectionItemComments = inspectionItemComments;
    }

    public String getInspectionItemRectification() {
        return InspectionItemRectification;
    }

    public void setInspectionItemRectification(String inspectionItemRectification) {
        InspectionItemRectification = inspectionItemRectification;
    }

    public Integer getInspectionItemStatus() {
        return InspectionItemStatus;
    }

    public void setInspectionItemStatus(Integer inspectionItemStatus) {
        InspectionItemStatus = inspectionItemStatus;
    }
    /**
     * Calls InspectionItemStatusTypes.parse only when a code is stored and returns Empty
     * otherwise, so a null code never reaches parse. ORMLite does not persist this value because
     * it is a method, not an annotated field.
     */
    public InspectionItemStatusTypes getInspectionItemStatus_Enum() {
        if (InspectionItemStatus != null) {
            return InspectionItemStatusTypes.parse(InspectionItemStatus);
        }
        return InspectionItemStatusTypes.Empty;
    }

}
