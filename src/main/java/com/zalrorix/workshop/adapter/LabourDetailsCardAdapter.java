/*
 * Shows a list of labour jobs as cards. Each card has a category background, vehicle make/model,
 * colour and registration, a due date and a description. The list is used as the caller passes it
 * in. Tapping a card calls an AdapterView.OnItemClickListener with a null parent, position 0 and
 * the job's id in the id argument. The due-date text colour depends on whether the formatted due
 * date matches today's formatted date.
 */
package com.zalrorix.workshop.adapter;

import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrorix.workshop.PdaApp;
import com.zalrorix.workshop.R;
import com.zalrorix.workshop.model.LabourDetails;
import com.zalrorix.workshop.utils.DisplayUtils;

import java.util.Date;
import java.util.List;

public class LabourDetailsCardAdapter extends RecyclerView.Adapter<LabourDetailsCardAdapter.ViewHolder> {
    private LayoutInflater inflater;
    private List<LabourDetails> data;

    private final AdapterView.OnItemClickListener listener;

    public LabourDetailsCardAdapter(List<LabourDetails> data, AdapterView.OnItemClickListener listener){
        this.inflater = LayoutInflater.from(PdaApp.context);
        this.data = data;
        this.listener = listener;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.technician_labour_details_card, parent, false);
        ViewHolder holder = new ViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        LabourDetails _labourDetails = data.get(position);

        // Entries that are null or have no id are skipped entirely, bind included, so a reused
        // holder keeps its previous content and click handler.
        if(_labourDetails != null && _labourDetails.getId() != null) {

            // Only these three categories set a background. Any other value leaves whatever
            // background the holder had before.
            switch (_labourDetails.getLabourCategory_enum()){
                case MOT:
                    holder.ldcv_job_category_indicator.setBackgroundResource(R.drawable.ic_labour_mot);
                    break;
                case ServiceRepair:
                    holder.ldcv_job_category_indicator.setBackgroundResource(R.drawable.ic_labour_service);
                    break;
                case Inspection:
                    holder.ldcv_job_category_indicator.setBackgroundResource(R.drawable.ic_labour_inspection);
                    break;
            }

            // String.valueOf turns a null field into the literal text "null" instead of throwing.
            holder.ldcv_veh_make_model.setText(String.valueOf(_labourDetails.getVehicleMakeModel()));
            holder.ldcv_veh_color.setText(String.valueOf(_labourDetails.getVehicleColour()));
            holder.ldcv_veh_reg.setText(String.valueOf(_labourDetails.getVehicleReg()));

            String _dueDate = DisplayUtils.formatDateByPattern(_labourDetails.getLabourDueDate(),DisplayUtils.COMMON_DISPLAY_DATE_FORMATE);
            holder.ldcv_labour_due_date_txt.setText(_dueDate);

            // Dates are compared as formatted display text, so any due date whose text differs
            // from today's, earlier or later, gets the due-date colour; today's gets the layout's.
            if(!_dueDate.equals(DisplayUtils.formatDateByPattern(new Date(),DisplayUtils.COMMON_DISPLAY_DATE_FORMATE))){
                holder.ldcv_labour_due_date_txt.setTextColor(ContextCompat.getColor(PdaApp.context,R.color.job_card_due_date));
            } else {
                // The colour captured when the holder was created is restored here, because a
                // reused holder may still carry the due-date colour from an earlier row.
                holder.ldcv_labour_due_date_txt.setTextColor(holder.ldcv_labour_due_date_default_colors);
            }

            holder.ldcv_labour_labour_desc.setText(String.valueOf(_labourDetails.getLabourDescription()));

            holder.bind(data.get(position), listener);
        }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout ldcv_job_category_indicator;
        public TextView ldcv_veh_make_model, ldcv_veh_color, ldcv_veh_reg, ldcv_labour_due_date_txt, ldcv_labour_labour_desc;
        public ColorStateList ldcv_labour_due_date_default_colors;

        public ViewHolder(View itemView) {
            super(itemView);

            ldcv_job_category_indicator = itemView.findViewById(R.id.ldcv_job_category_indicator);
            ldcv_veh_make_model = itemView.findViewById(R.id.ldcv_veh_make_model);
            ldcv_veh_color = itemView.findViewById(R.id.ldcv_veh_color);
            ldcv_veh_reg = itemView.findViewById(R.id.ldcv_veh_reg);
            ldcv_labour_due_date_txt = itemView.findViewById(R.id.ldcv_labour_due_date_txt);
            // This is read right after lookup, before any setTextColor call, so it holds the
            // layout's own colours for later restoring.
            ldcv_labour_due_date_default_colors = ldcv_labour_due_date_txt.getTextColors();
            ldcv_labour_labour_desc = itemView.findViewById(R.id.ldcv_labour_labour_desc);

        }

        public void bind(final LabourDetails item, final AdapterView.OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position argument is always 0. Listeners must use the id argument, which
                    // is the job id converted with intValue.
                    listener.onItemClick(null, v,
                            0, item.getId().intValue());
                }
            });
        }
    }
}
