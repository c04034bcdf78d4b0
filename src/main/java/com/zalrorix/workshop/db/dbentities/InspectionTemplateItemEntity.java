/*
 * Maps one row of inspectionTemplateItemTbl through ORMLite: a single checklist line of a
 * template, with a group name, reference number, description, order index, N/A-prohibited flag and
 * full-description URL. InspectionItemEntity's template-based constructor reads every field here
 * except ItemFullDescriptionUrl, so that value stays on this row only.
 */
package com.zalrorix.workshop.db.dbentities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "inspectionTemplateItemTbl")
public class InspectionTemplateItemEntity {
    /**
     * Query column names. They match the field names, which ORMLite uses as column names by
     * default, so keep each constant in step with its field.
     */
    public static final String FIELD_TEMPLATE_ITEM_ID = "ItemId";
    public static final String FIELD_TEMPLATE_ITEM_TEMPLATE_ID = "ItemTemplateId";
    public static final String FIELD_TEMPLATE_ITEM_AREA_GROUP_NAME = "ItemAreaGroupName";
    public static final String FIELD_TEMPLATE_ITEM_REF_NO = "ItemReferenceNumber";
    public static final String FIELD_TEMPLATE_ITEM_DESC = "ItemDescription";
    public static final String FIELD_TEMPLATE_ITEM_ORDER_INDEX = "ItemOrderIndex";
    public static final String FIELD_TEMPLATE_ITEM_NA_PROHIBITED = "ItemNaProhibitedFlag";
    public static final String FIELD_TEMPLATE_ITEM_FULL_DESC_URL = "ItemFullDescriptionUrl";

    /**
     * Caller-assigned Integer key, not generated; InspectionItemEntity copies it into its
     * InspectionTemplateItemId.
     */
    @DatabaseField(id=true)
    private Integer ItemId;

    /**
     * Required; InspectionItemEntity copies it into its InspectionItemTemplateId. It is a plain
     * Integer column, not an ORMLite foreign field, so no link to another table is declared or
     * loaded.
     */
    @DatabaseField(canBeNull = false)
    private Integer ItemTemplateId;

    @DatabaseField(canBeNull = true)
    private String ItemAreaGroupName;

    @DatabaseField(canBeNull = true)
    private String ItemReferenceNumber;

    @DatabaseField(canBeNull = true)
    private String ItemDescription;

    /**
     * Boxed and nullable; a null here is carried unchanged into the order index of any
     * InspectionItemEntity built from this item.
     */
    @DatabaseField(canBeNull = true)
    private Short ItemOrderIndex;

    /**
     * A primitive, so it reads false when unset, even though its column is marked nullable.
     */
    @DatabaseField(canBeNull = true)
    private boolean ItemNaProhibitedFlag;

    @DatabaseField(canBeNull = true)
    private String ItemFullDescriptionUrl;

    public InspectionTemplateItemEntity() {
        // ORM lite needs a no-arg constructor
    }

    /**
     * Stores every argument as given, including the caller-chosen ItemId, with no validation.
     */
    public InspectionTemplateItemEntity(Integer itemId, Integer itemTemplateId, String itemAreaGroupName, String itemReferenceNumber, String itemDescription, Short itemOrderIndex, boolean itemNaProhibitedFlag, String itemFullDescriptionUrl) {
        this.ItemId = itemId;
        this.ItemTemplateId = itemTemplateId;
        this.ItemAreaGroupName = itemAreaGroupName;
        this.ItemReferenceNumber = itemReferenceNumber;
        this.ItemDescription = itemDescription;
        this.ItemOrderIndex = itemOrderIndex;
        this.ItemNaProhibitedFlag = itemNaProhibitedFlag;
        this.ItemFullDescriptionUrl = itemFullDescriptionUrl;
    }


    public Integer getItemId() {
        return ItemId;
    }

    public void setItemId(Integer itemId) {
        ItemId = itemId;
    }

    public Integer getItemTemplateId() {
        return ItemTemplateId;
    }

    public void setItemTemplateId(Integer itemTemplateId) {
        ItemTemplateId = itemTemplateId;
    }

    public String getItemAreaGroupName() {
        return ItemAreaGroupName;
    }

    public void setItemAreaGroupName(String itemAreaGroupName) {
        ItemAreaGroupName = itemAreaGroupName;
    }

    public String getItemReferenceNumber() {
        return ItemReferenceNumber;
    }

    public void setItemReferenceNumber(String itemReferenceNumber) {
        ItemReferenceNumber = itemReferenceNumber;
    }

    public String getItemDescription() {
        return ItemDescription;
    }

    public void setItemDescription(String itemDescription) {
        ItemDescription = itemDescription;
    }

    public Short getItemOrderIndex() {
        return ItemOrderIndex;
    }

    public void setItemOrderIndex(Short itemOrderIndex) {
        ItemOrderIndex = itemOrderIndex;
    }

    public boolean isItemNaProhibitedFlag() {
        return ItemNaProhibitedFlag;
    }

    public void setItemNaProhibitedFlag(boolean itemNaProhibitedFlag) {
        ItemNaProhibitedFlag = itemNaProhibitedFlag;
    }

    public String getItemFullDescriptionUrl() {
        return ItemFullDescriptionUrl;
    }

    public void setItemFullDescriptionUrl(String itemFullDescriptionUrl) {
        ItemFullDescriptionUrl = itemFullDescriptionUrl;
    }
}
