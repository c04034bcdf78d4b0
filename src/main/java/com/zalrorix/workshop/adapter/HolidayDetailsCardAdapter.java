/*
 * Lists holiday periods as RecyclerView cards, and draws any row without an id as a header. In
 * onBindViewHolder, an entry with a non-null id shows its formatted start and end dates, day count
 * and status, and ViewHolder.bind gives it a click handler. A null entry, or one with a null id,
 * shows fixed title strings in the header colour. Clicks hand only the holiday id to the
 * CardClickListener; the other three arguments are null.
 */
package com.zalrorix.workshop.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrorix.workshop.PdaApp;
import com.zalrorix.workshop.R;
import com.zalrorix.workshop.listener.CardClickListener;
import com.zalrorix.workshop.model.HolidayDetails;
import com.zalrorix.workshop.utils.DisplayUtils;

import java.util.List;

public class HolidayDetailsCardAdapter extends RecyclerView.Adapter<HolidayDetailsCardAdapter.ViewHolder>
{
    /**
     * Built from the application-wide PdaApp.context when the field is set up, so the constructor
     * needs no Context.
     */
    private LayoutInflater inflater = LayoutInflater.from(PdaApp.context);
    /**
     * Positions index straight into this caller-supplied list. A null element is allowed and
     * renders as a header row.
     */
    private List<HolidayDetails> data;
    private final CardClickListener listener;

    public HolidayDetailsCardAdapter(List<HolidayDetails> data, CardClickListener listener)
    {
        this.data = data;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = inflater.inflate(R.layout.technician_holiday_details_card, parent, false);
        ViewHolder holder = new ViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position)
    {
        final HolidayDetails current = data.get(position);
        // The null check comes first so getHolidayDetailsId is never called on null. An entry
        // whose id is null goes to the header branch.
        if(current != null && current.getHolidayDetailsId() != null)
        {
            // Both branches set the background, because a recycled holder may still carry the
            // other row kind's colour.
            holder.hdcv_main_layout.setBackgroundColor(ContextCompat.getColor(PdaApp.context, R.color.holiday_grid_row_color));
            holder.hdcv_start_date.setText(DisplayUtils.formatDateByPattern(current.getHdStartDate(), DisplayUtils.COMMON_DISPLAY_DATE_FORMATE));
            holder.hdcv_end_date.setText(DisplayUtils.formatDateByPattern(current.getHdEndDate(), DisplayUtils.COMMON_DISPLAY_DATE_FORMATE));
            // If the day count is an int, String.valueOf keeps setText from reading it as a string
            // resource id.
            holder.hdcv_no_of_days.setText(String.valueOf(current.getHdNoOfDays()));
            // Shows the status enum's string form as it is.
            holder.hdcv_holiday_status.setText(String.valueOf(current.getHdStatus_enum()));
            // Only data rows get a click listener. Header rows clear it.
            holder.bind(data.get(position), listener);
        }
        else
        {
            // Header rows use the header colour and fixed title strings, and take no clicks, also
            // on a holder that showed a data row before.
            holder.itemView.setOnClickListener(null);
            // The header colour separates the title row from the data rows, which use the row
            // colour above.
            holder.hdcv_main_layout.setBackgroundColor(ContextCompat.getColor(PdaApp.context, R.color.holiday_grid_header_color));
            holder.hdcv_start_date.setText(PdaApp.context.getResources().getString(R.string.technician_hm_holiday_s_date));
            holder.hdcv_end_date.setText(PdaApp.context.getResources().getString(R.string.technician_hm_holiday_e_date));
            holder.hdcv_no_of_days.setText(PdaApp.context.getResources().getString(R.string.technician_hm_holiday_days));
            holder.hdcv_holiday_status.setText(PdaApp.context.getResources().getString(R.string.technician_hm_holiday_status));
        }
    }

    @Override
    public int getItemCount()
    {
        // The header rows count too, since they are elements of the same list.
        return data.size();
    }

    /**
     * ViewHolder
     */
    class ViewHolder extends RecyclerView.ViewHolder
    {
        public LinearLayout hdcv_main_layout;
        public TextView hdcv_start_date, hdcv_end_date, hdcv_no_of_days, hdcv_holiday_status;


        public ViewHolder(View itemView)
        {
            super(itemView);

            hdcv_main_layout        = (LinearLayout)itemView.findViewById(R.id.hdcv_main_layout);
            hdcv_start_date         = (TextView) itemView.findViewById(R.id.hdcv_start_date);
            hdcv_end_date           = (TextView) itemView.findViewById(R.id.hdcv_end_date);
            hdcv_no_of_days         = (TextView) itemView.findViewById(R.id.hdcv_no_of_days);
            hdcv_holiday_status     = (TextView) itemView.findViewById(R.id.hdcv_holiday_status);
        }

        /**
         * Each call replaces any earlier listener on itemView, so a recycled card reports the item
         * from its latest bind.
         */
        public void bind(final HolidayDetails item, final CardClickListener listener)
        {
            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Only the holiday id is passed; the three remaining parameters are always
                    // null from this adapter.
                    listener.onCardClick(item.getHolidayDetailsId(),null,null,null);
                }
            });
        }
    }
}
