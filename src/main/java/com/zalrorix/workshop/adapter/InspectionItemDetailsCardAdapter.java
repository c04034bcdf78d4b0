/*
 * Shows the inspection items of one area group as cards, each with four status buttons (pass,
 * fail, rectification, n/a) and a comments button. A tapped status is written straight to storage.
 * The constructor loads the items through InspectionItemManager by inspection id and group name.
 * onBindViewHolder greys all status buttons, tints the one matching the stored status, attaches an
 * OnStatusClickListener to each, and hides n/a where the item forbids it. A tap reloads the entity
 * by id, sets and saves its status, re-checks the comments button, asks a
 * LabourInspectionItemDetailsActivity host to recompute group progress, then requeries the list.
 */
package com.zalrorix.workshop.adapter;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrorix.workshop.PdaApp;
import com.zalrorix.workshop.PdaAppConstant;
import com.zalrorix.workshop.R;
import com.zalrorix.workshop.activity.LabourInspectionItemDetailsActivity;
import com.zalrorix.workshop.db.dbentities.InspectionItemEntity;
import com.zalrorix.workshop.db.entityManagers.InspectionItemManager;
import com.zalrorix.workshop.enums.InspectionItemStatusTypes;
import com.zalrorix.workshop.listener.CardClickListener;

import java.util.List;
import java.util.UUID;

public class InspectionItemDetailsCardAdapter extends RecyclerView.Adapter<InspectionItemDetailsCardAdapter.ViewHolder>
{
    /**
     * The same manager instance serves the bound lookups and the saves made in
     * OnStatusClickListener.
     */
    private InspectionItemManager _inspectionItemManager = InspectionItemManager.getInstance();
    private Activity _activity;
    private LayoutInflater inflater;
    private List<InspectionItemEntity> data;
    private final CardClickListener listener;
    /**
     * This and currentInspectionId are the keys for every query in getData and UpdateData.
     */
    private String _areaGroupName;
    private UUID currentInspectionId;
    private boolean _passAll;

    public InspectionItemDetailsCardAdapter(Activity activity, UUID inspectionId, String areaGroupName, boolean passAll, final CardClickListener listener)
    {
        _activity = activity;
        inflater = LayoutInflater.from(PdaApp.context);
        currentInspectionId = inspectionId;
        _areaGroupName = areaGroupName;
        _passAll = passAll;
        // Must run after currentInspectionId and _areaGroupName are assigned, or the query would
        // use null keys. getData also assigns data itself, so this line stores the same list
        // again.
        data = getData();
        this.listener = listener;
    }

    private List<InspectionItemEntity> getData()
    {
        data = InspectionItemManager.getInstance().getInspectionItemsByGroupName(currentInspectionId, _areaGroupName);
        return data;
    }

    private void UpdateData()
    {
        // Swaps in a fresh query result. Later getItemCount and bind calls then read the statuses
        // that were just saved.
        data = InspectionItemManager.getInstance().getInspectionItemsByGroupName(currentInspectionId, _areaGroupName);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = inflater.inflate(R.layout.template_item_details_card, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position)
    {
        final InspectionItemEntity current = data.get(position);
        if(current != null)
        {
            UUID _inspectionItemId = current.getInspectionItemId();
            holder.tibgnc_item_ref_text.setText(current.getInspectionItemReferenceNumber());
            holder.tibgnc_group_name_desc_text.setText(current.getInspectionItemDescription());
            // The comments button state depends only on whether the stored status is Empty.
            enableDisableCommentButton(current, holder.tibgnc_item_comments_btn);
            // All four buttons are reset first, because a recycled holder may still show another
            // item's active tint. The switch then tints at most one; for example, a Fail item
            // lights only the fail button. A status not listed in the switch, such as Empty,
            // leaves all four grey.
            setAllButtonInactiveColor(holder);

            switch (current.getInspectionItemStatus_Enum())
            {
                case Pass:
                    holder.tibgnc_item_status_ok_btn.setColorFilter(PdaAppConstant.INSPECTION_ITEM_STATUS_ACTIVE_COLOR, PorterDuff.Mode.SRC_IN);
                    break;
                case Fail:
                    holder.tibgnc_item_status_fail_btn.setColorFilter(PdaAppConstant.INSPECTION_ITEM_STATUS_ACTIVE_COLOR, PorterDuff.Mode.SRC_IN);
                    break;
                case Rectification:
                    holder.tibgnc_item_status_rectification_btn.setColorFilter(PdaAppConstant.INSPECTION_ITEM_STATUS_ACTIVE_COLOR, PorterDuff.Mode.SRC_IN);
                    break;
                case NA:
                    holder.tibgnc_item_status_na_btn.setColorFilter(PdaAppConstant.INSPECTION_ITEM_STATUS_ACTIVE_COLOR, PorterDuff.Mode.SRC_IN);
                    break;
            }

            // New listeners are made on every bind. They capture this holder and this item's id
            // and replace the ones from any earlier item.
            holder.tibgnc_item_status_ok_btn.setOnClickListener(new OnStatusClickListener(holder, _inspectionItemId, holder.tibgnc_item_status_ok_btn));
            holder.tibgnc_item_status_fail_btn.setOnClickListener(new OnStatusClickListener(holder, _inspectionItemId, holder.tibgnc_item_status_fail_btn));
            holder.tibgnc_item_status_rectification_btn.setOnClickListener(new OnStatusClickListener(holder, _inspectionItemId, holder.tibgnc_item_status_rectification_btn));
            holder.tibgnc_item_status_na_btn.setOnClickListener(new OnStatusClickListener(holder, _inspectionItemId, holder.tibgnc_item_status_na_btn));

            // Both branches set visibility so a recycled card does not keep the previous item's
            // n/a state.
            if(current.isInspectionItemNaProhibitedFlag())
            {
                holder.tibgnc_item_status_na_btn_layout.setVisibility(View.GONE);
            }
            else
            {
                holder.tibgnc_item_status_na_btn_layout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The inactive tint used both while binding and before marking a tapped button active.
     */
    protected void setAllButtonInactiveColor(ViewHolder holder)
    {
        holder.tibgnc_item_status_ok_btn.setColorFilter(PdaAppConstant.INSPECTION_ITEM_STATUS_INACTIVE_COLOR, PorterDuff.Mode.SRC_IN);
        holder.tibgnc_item_status_fail_btn.setColorFilter(PdaAppConstant.INSPECTION_ITEM_STATUS_INACTIVE_COLOR, PorterDuff.Mode.SRC_IN);
        holder.tibgnc_item_status_rectification_btn.setColorFilter(PdaAppConstant.INSPECTION_ITEM_STATUS_INACTIVE_COLOR, PorterDuff.Mode.SRC_IN);
        holder.tibgnc_item_status_na_btn.setColorFilter(PdaAppConstant.INSPECTION_ITEM_STATUS_INACTIVE_COLOR, PorterDuff.Mode.SRC_IN);
    }

    /**
     * mutate() gives the button's background its own drawable state. Without it, the multiply tint
     * could spread to other views sharing the same drawable.
     */
    private void enableDisableCommentButton(final InspectionItemEntity _itemEntity, Button commentBtn)
    {
        if(_itemEntity.getInspectionItemStatus_Enum() != InspectionItemStatusTypes.Empty)
        {
            commentBtn.getBackground().mutate().setColorFilter(PdaAppConstant.INSPECTION_ITEM_COMMENTS_BTN_ACTIVE_BG, PorterDuff.Mode.MULTIPLY);
            commentBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The check compares simple class names rather than using instanceof. Only a
                    // host whose simple name matches gets the prompt; on any other host the tap
                    // does nothing.
                    if(_activity.getClass().getSimpleName().equals(LabourInspectionItemDetailsActivity.class.getSimpleName()))
                    {
                        ((LabourInspectionItemDetailsActivity) _activity).showCommentsPrompt(_itemEntity.getInspectionItemId());
                    }
                }
            });
        }
        else
        {
            // An Empty item shows the inactive background tint and is marked not clickable.
            commentBtn.setClickable(false);
            commentBtn.getBackground().mutate().setColorFilter(PdaAppConstant.INSPECTION_ITEM_COMMENTS_BTN_INACTIVE_BG, PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public int getItemCount()
    {
        return data.size();
    }

    /**
     * ViewHolder
     */
    class ViewHolder extends RecyclerView.ViewHolder
    {
        public TextView tibgnc_item_ref_text;
        public TextView tibgnc_group_name_desc_text;
        public ImageButton tibgnc_item_status_ok_btn, tibgnc_item_status_fail_btn, tibgnc_item_status_rectification_btn, tibgnc_item_status_na_btn;
        public LinearLayout tibgnc_item_status_na_btn_layout;
        public Button tibgnc_item_comments_btn;

        public ViewHolder(View itemView)
        {
            super(itemView);
            tibgnc_item_ref_text =  (TextView) itemView.findViewById(R.id.tibgnc_item_ref_text);
            tibgnc_group_name_desc_text = (TextView) itemView.findViewById(R.id.tibgnc_group_name_desc_text);
            tibgnc_item_status_ok_btn = (ImageButton)itemView.findViewById(R.id.tibgnc_item_status_ok_btn);
            tibgnc_item_status_fail_btn = (ImageButton)itemView.findViewById(R.id.tibgnc_item_status_fail_btn);
            tibgnc_item_status_rectification_btn = (ImageButton)itemView.findViewById(R.id.tibgnc_item_status_rectification_btn);
            tibgnc_item_status_na_btn = (ImageButton)itemView.findViewById(R.id.tibgnc_item_status_na_btn);
            tibgnc_item_status_na_btn_layout = (LinearLayout)itemView.findViewById(R.id.tibgnc_item_status_na_btn_layout);
            tibgnc_item_comments_btn = (Button)itemView.findViewById(R.id.tibgnc_item_comments_btn);
        }
    }

    /**
     * Each instance is tied to one holder, one item id and the one button it was set on.
     */
    class OnStatusClickListener implements View.OnClickListener
    {
        ViewHolder holder;
        UUID inspectionItemId;
        ImageButton currentBtn;

        public OnStatusClickListener(ViewHolder holder, UUID inspectionItemId, ImageButton currentBtn)
        {
            this.holder = holder;
            this.inspectionItemId = inspectionItemId;
            this.currentBtn = currentBtn;
        }

        @Override
        public void onClick(View view)
        {
            // The tint changes before the lookup, so the tapped button shows as active even when
            // no entity is found for the id.
            setAllButtonInactiveColor(holder);
            currentBtn.setColorFilter(PdaAppConstant.INSPECTION_ITEM_STATUS_ACTIVE_COLOR, PorterDuff.Mode.SRC_IN);
            // Rereads the entity by id rather than using the bound object, so the save starts from
            // the stored record.
            InspectionItemEntity _entity = _inspectionItemManager.getInspectionItemById(inspectionItemId);
            if(_entity != null)
            {
                // Finds which status was tapped by matching view ids against the holder's buttons.
                // Tapping the rectification button, for example, fails the first two checks and
                // sets Rectification's type id.
                if(currentBtn.getId() == holder.tibgnc_item_status_ok_btn.getId())
                {
                    _entity.setInspectionItemStatus(InspectionItemStatusTypes.Pass.getInspectionItemStatusTypeId());
                }
                else if(currentBtn.getId() == holder.tibgnc_item_status_fail_btn.getId())
                {
                    _entity.setInspectionItemStatus(InspectionItemStatusTypes.Fail.getInspectionItemStatusTypeId());
                }
                else if(currentBtn.getId() == holder.tibgnc_item_status_rectification_btn.getId())
                {
                    _entity.setInspectionItemStatus(InspectionItemStatusTypes.Rectification.getInspectionItemStatusTypeId());
                }
                else if(currentBtn.getId() == holder.tibgnc_item_status_na_btn.getId())
                {
                    _entity.setInspectionItemStatus(InspectionItemStatusTypes.NA.getInspectionItemStatusTypeId());
                }

                // The save happens right on the tap; no separate save step follows.
                _inspectionItemManager.CreateOrUpdateInspectionItem(_entity);
                // Checked again after the change, so the first status set on an Empty item turns
                // its comments button active.
                enableDisableCommentButton(_entity, holder.tibgnc_item_comments_btn);
            }

            // Progress is recomputed only when the host's simple class name matches, in the same
            // way as the comments prompt.
            if(_activity.getClass().getSimpleName().equals(LabourInspectionItemDetailsActivity.class.getSimpleName()))
            {
                ((LabourInspectionItemDetailsActivity) _activity).calculateGroupProgress();
            }

            // Reloads data so later binds reflect the status just saved.
            UpdateData();
        }
    }
}
