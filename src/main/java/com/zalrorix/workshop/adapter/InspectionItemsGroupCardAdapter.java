/*
 * Builds the card list for one inspection: the area group names stored for its items come first,
 * then one entry for each extra test the inspection includes. Each card shows the group name plus
 * a status. Area groups show a completion percentage or a done icon, worked out from item counts.
 * Test groups show a done or in-progress icon taken from the matching test manager. getdata sets
 * the three test flags as a side effect, and onBindViewHolder reads them, so getdata must run
 * before any binding; the constructor ensures this. A tap on a card sends the group name and
 * inspection id to the listener.
 */
package com.zalrorix.workshop.adapter;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalrorix.workshop.PdaApp;
import com.zalrorix.workshop.PdaAppConstant;
import com.zalrorix.workshop.R;
import com.zalrorix.workshop.db.dbentities.InspectionEntity;
import com.zalrorix.workshop.db.entityManagers.InspectionBrakeTestManager;
import com.zalrorix.workshop.db.entityManagers.InspectionBrakeWearManager;
import com.zalrorix.workshop.db.entityManagers.InspectionItemManager;
import com.zalrorix.workshop.db.entityManagers.InspectionManager;
import com.zalrorix.workshop.db.entityManagers.InspectionTyreTestManager;
import com.zalrorix.workshop.listener.CardClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class InspectionItemsGroupCardAdapter extends RecyclerView.Adapter<InspectionItemsGroupCardAdapter.ViewHolder> {

    private Activity _activity;
    private LayoutInflater _inflater;
    /**
     * Every count and completion query uses this id, and each click passes it on as a string.
     */
    private UUID _currentInspectionId;
    /**
     * Computed once in the constructor; nothing shown reloads it, so the card list and its order
     * stay fixed for this adapter's life.
     */
    private List<String> _data;

    private final CardClickListener _listener;

    /**
     * These flags are filled by getdata from the inspection entity and stay false if the
     * inspection is not found. A test card only gets a status icon when its flag is true.
     */
    private boolean _requireBrakeTest;
    private boolean _requireTyreTest;
    private boolean _requireBrakeWear;

    /**
     * Order is the manager's area groups, then brake test, tyres and brake wear. For example, an
     * inspection with brake test and brake wear but no tyre test gives [areas..., BRAKE_TEST,
     * BRAKE_WEAR]. A missing inspection gives an empty list, so no cards are shown.
     */
    private List<String> getdata() {

        List<String> _areaGroupNames = new ArrayList<>();

        InspectionEntity _entity = InspectionManager.getInstance().getInspectionById(_currentInspectionId);
        if (_entity != null) {
            _requireBrakeTest = _entity.isInspectionIncludeBrakeTest();
            _requireTyreTest = _entity.isInspectionIncludeTyreTest();
            _requireBrakeWear = _entity.isInspectionIncludeBrakeWear();

            // The add calls below write straight into this returned list, so it must accept
            // additions.
            _areaGroupNames = InspectionItemManager.getInstance().getDistinctAreaGroupNamesByInspectionId(_currentInspectionId);

            if (_requireBrakeTest) {
                _areaGroupNames.add(PdaAppConstant.INSPECTION_ITEM_GROUP_BRAKE_TEST);
            }

            if (_requireTyreTest) {
                _areaGroupNames.add(PdaAppConstant.INSPECTION_ITEM_GROUP_CONDITION_OF_TYRES);
            }

            if (_requireBrakeWear) {
                _areaGroupNames.add(PdaAppConstant.INSPECTION_ITEM_GROUP_BRAKE_WEAR);
            }

        }

        return _areaGroupNames;
    }

    public InspectionItemsGroupCardAdapter(Activity activity, UUID inspectionId, CardClickListener listener) {
        this._activity = activity;
        this._inflater = LayoutInflater.from(PdaApp.context);
        this._currentInspectionId = inspectionId;
        // This runs getdata, which also sets the _require flags that binding depends on.
        this._data = getdata();
        this._listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot leaves attaching the card to the RecyclerView, which does
        // it itself.
        View view = this._inflater.inflate(R.layout.template_item_group_name_card, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A null entry skips every step below, including bind, so a reused holder keeps its
        // earlier text, icon and click handler.
        final String current = _data.get(position);

        if (current != null) {
            holder.tignc_group_name_text.setText(current);

            // The icon only shows status; clicks are handled on the whole card through bind.
            holder.tignc_group_name_icon_btn.setEnabled(false);

            // These are the names added in getdata. An area group carrying one of these names is
            // routed here, not to the percentage branch.
            if (current.equals(PdaAppConstant.INSPECTION_ITEM_GROUP_BRAKE_TEST) || current.equals(PdaAppConstant.INSPECTION_ITEM_GROUP_CONDITION_OF_TYRES) || current.equals(PdaAppConstant.INSPECTION_ITEM_GROUP_BRAKE_WEAR)) {
                // Test cards show no percentage, also on a holder that showed an area group.
                holder.tignc_group_percentage_value_text.setVisibility(View.GONE);

                // Each test branch needs both its flag and its name to match. A finished test gets
                // the done icon tinted with the DONE colour; otherwise it gets the arrow tinted
                // with the IN_PROGRESS colour.
                if (_requireBrakeTest && current.equals(PdaAppConstant.INSPECTION_ITEM_GROUP_BRAKE_TEST)) {
                    boolean _isTestCompleted = InspectionBrakeTestManager.getInstance()
                            .isBrakeTestCompleted(_currentInspectionId);

                    if (_isTestCompleted) {
                        holder.tignc_group_name_icon_btn.
                                setImageResource(R.drawable.ic_done_black_36dp);

                        holder.tignc_group_name_icon_btn
                                .setColorFilter(PdaAppConstant.INSPECTION_ITEM_GROUP_DONE, PorterDuff.Mode.SRC_IN);
                    } else {
                        holder.tignc_group_name_icon_btn.
                                setImageResource(R.drawable.ic_keyboard_arrow_right_black_36dp);

                        holder.tignc_group_name_icon_btn
                                .setColorFilter(PdaAppConstant.INSPECTION_ITEM_GROUP_IN_PROGRESS, PorterDuff.Mode.SRC_IN);
                    }
                } else if (_requireTyreTest && current.equals(PdaAppConstant.INSPECTION_ITEM_GROUP_CONDITION_OF_TYRES)) {
                    boolean _isTestCompleted = InspectionTyreTestManager.getInstance().
                            isTyreTestCompleted(_currentInspectionId);

                    if (_isTestCompleted) {
                        holder.tignc_group_name_icon_btn.
                                setImageResource(R.drawable.ic_done_black_36dp);

                        holder.tignc_group_name_icon_btn
                                .setColorFilter(PdaAppConstant.INSPECTION_ITEM_GROUP_DONE, PorterDuff.Mode.SRC_IN);
                    } else {
                        holder.tignc_group_name_icon_btn.
                                setImageResource(R.drawable.ic_keyboard_arrow_right_black_36dp);

                        holder.tignc_group_name_icon_btn
                                .setColorFilter(PdaAppConstant.INSPECTION_ITEM_GROUP_IN_PROGRESS, PorterDuff.Mode.SRC_IN);
                    }
                } else if (_requireBrakeWear && current.equals(PdaAppConstant.INSPECTION_ITEM_GROUP_BRAKE_WEAR)) {

                    boolean _isBrWearCompleted = InspectionBrakeWearManager.getInstance()
                            .isBrakeWearCompleted(_currentInspectionId);

                    if (_isBrWearCompleted) {
                        holder.tignc_group_name_icon_btn.
                                setImageResource(R.drawable.ic_done_black_36dp);

                        holder.tignc_group_name_icon_btn
                                .setColorFilter(PdaAppConstant.INSPECTION_ITEM_GROUP_DONE, PorterDuff.Mode.SRC_IN);
                    } else {
                        holder.tignc_group_name_icon_btn.
                                setImageResource(R.drawable.ic_keyboard_arrow_right_black_36dp);

                        holder.tignc_group_name_icon_btn
                                .setColorFilter(PdaAppConstant.INSPECTION_ITEM_GROUP_IN_PROGRESS, PorterDuff.Mode.SRC_IN);
                    }
                }
            } else {
                // Items dealt with and total items are both counted for this group within this
                // inspection only.
                int _totalDealtWithItems = InspectionItemManager
                        .getInstance()
                        .getTotalDealtItemsByInspectionIdAndGroup(_currentInspectionId,
                                current);

                int _totalInspectionItems = InspectionItemManager
                        .getInstance()
                        .getTotalInspectionItemsByGroupName(_currentInspectionId, current);

                // Integer division truncates the result. For example, 2 of 3 items gives 200 / 3 =
                // 66, shown as "66%".
                int _percentageValue = (_totalDealtWithItems * 100) / _totalInspectionItems;

                // Completion is judged by equal counts, not by the percentage. So 199 of 200 items
                // shows "99%" with the arrow, and 200 of 200 hides the text and shows the done
                // icon.
                if (_totalDealtWithItems == _totalInspectionItems) {
                    holder.tignc_group_percentage_value_text.setVisibility(View.GONE);

                    holder.tignc_group_name_icon_btn.
                            setImageResource(R.drawable.ic_done_black_36dp);

                    holder.tignc_group_name_icon_btn
                            .setColorFilter(PdaAppConstant.INSPECTION_ITEM_GROUP_DONE, PorterDuff.Mode.SRC_IN);
                } else {
                    // This is set back to VISIBLE because the holder may last have shown a
                    // completed group or a test card, where it was hidden.
                    holder.tignc_group_percentage_value_text.setVisibility(View.VISIBLE);
                    holder.tignc_group_percentage_value_text.setText(String.valueOf(_percentageValue) + "%");

                    holder.tignc_group_name_icon_btn.
                            setImageResource(R.drawable.ic_keyboard_arrow_right_black_36dp);

                    holder.tignc_group_name_icon_btn
                            .setColorFilter(PdaAppConstant.INSPECTION_ITEM_GROUP_IN_PROGRESS, PorterDuff.Mode.SRC_IN);
                }
            }

            holder.bind(_data.get(position), _listener);
        }

    }

    @Override
    public int getItemCount() {
        return _data.size();
    }


    /**
     * This is a non-static inner class so that click handlers can read _currentInspectionId.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tignc_group_name_text, tignc_group_percentage_value_text;
        public ImageButton tignc_group_name_icon_btn;

        public ViewHolder(View itemView) {
            super(itemView);
            tignc_group_name_text = itemView.findViewById(R.id.tignc_group_name_text);
            tignc_group_percentage_value_text = itemView.findViewById(R.id.tignc_group_percentage_value_text);
            tignc_group_name_icon_btn = itemView.findViewById(R.id.tignc_group_name_icon_btn);

        }

        public void bind(final String areaGroupName, final CardClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first argument is always 0 and the last is always null; only the group
                    // name and the inspection id vary per card.
                    listener.onCardClick(0, areaGroupName, _currentInspectionId.toString(), null);
                }
            });
        }
    }
}
