/*
 * Shows holiday requests as cards in a vertical list. onCreateView inflates the layout, sets a
 * LinearLayoutManager and calls loadHolidays, which builds a new adapter from getData and attaches
 * it. getData turns each HolidayDetailsEntity from HolidayDetailsManager into a HolidayDetails
 * model, after one empty title entry. Tapping a card looks its entity up again by id and, when
 * that entity has notes, shows them through the host TechnicianHomeTabActivity.
 */
package com.zalrorix.workshop.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrorix.workshop.PdaApp;
import com.zalrorix.workshop.R;
import com.zalrorix.workshop.adapter.HolidayDetailsCardAdapter;
import com.zalrorix.workshop.db.dbentities.HolidayDetailsEntity;
import com.zalrorix.workshop.db.entityManagers.HolidayDetailsManager;
import com.zalrorix.workshop.listener.CardClickListener;
import com.zalrorix.workshop.model.HolidayDetails;
import com.zalrorix.workshop.utils.BasicUtils;

import java.util.ArrayList;
import java.util.List;

public class FragmentHoliday extends Fragment {

    private RecyclerView technician_holiday_details_card_list;
    /**
     * Replaced by a new adapter on every loadHolidays call.
     */
    private RecyclerView.Adapter technician_holiday_details_card_list_adapter;
    private RecyclerView.LayoutManager technician_holiday_details_card_list_manager;

    public FragmentHoliday() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_holiday, container, false);

        // The RecyclerView and its layout manager must be set before loadHolidays runs, since
        // loadHolidays uses this field without a null check.
        technician_holiday_details_card_list = (RecyclerView) rootView.findViewById(R.id.technician_holiday_details_card_list);
        technician_holiday_details_card_list_manager = new LinearLayoutManager(PdaApp.context);
        technician_holiday_details_card_list.setLayoutManager(technician_holiday_details_card_list_manager);
        loadHolidays();

        return rootView;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Can be called again to refresh the list: it rereads all holidays and swaps in a new adapter.
     * It needs onCreateView to have run first.
     */
    public void loadHolidays() {
        technician_holiday_details_card_list_adapter = new HolidayDetailsCardAdapter(getData(), new CardClickListener() {
            @Override
            public void onCardClick(int itemId, String value1, String value2, String value3) {
                // Only itemId is used; the notes come from the entity stored under that id, and
                // the three string values are ignored. A missing entity or null or empty notes
                // shows nothing.
                HolidayDetailsEntity clsHolidayDetailsEntity = HolidayDetailsManager.getInstance().getHolidayDetailsById(itemId);
                if (clsHolidayDetailsEntity != null) {
                    String _req_notes = clsHolidayDetailsEntity.getReqNotes();
                    // The cast assumes the host activity is a TechnicianHomeTabActivity.
                    if (!BasicUtils.isNullOrEmpty(_req_notes)) {
                        ((TechnicianHomeTabActivity) FragmentHoliday.this.getActivity()).displayUserMessage(_req_notes, true);
                    }
                }
            }
        });
        technician_holiday_details_card_list.setAdapter(technician_holiday_details_card_list_adapter);
    }

    public List<HolidayDetails> getData() {
        List<HolidayDetails> _data = new ArrayList<HolidayDetails>();

        List<HolidayDetailsEntity> list_holidayDetailsEntity = HolidayDetailsManager.getInstance().getAllHolidayDetails();

        // Null or no entities gives an empty list with no title row. Otherwise the result has one
        // more item than there are entities, so 3 holidays give 4 items, the first one empty.
        if (list_holidayDetailsEntity != null && list_holidayDetailsEntity.size() > 0) {
            // Empty first entry serves as the title row
            HolidayDetails hdTitle = new HolidayDetails();
            _data.add(hdTitle);
            for (HolidayDetailsEntity holidayDetailsEntity : list_holidayDetailsEntity) {
                HolidayDetails clsHolidayDetails = new HolidayDetails();
                clsHolidayDetails.setHolidayDetailsId(holidayDetailsEntity.getId());
                clsHolidayDetails.setHdStartDate(holidayDetailsEntity.getReqStartDate());
                clsHolidayDetails.setHdEndDate(holidayDetailsEntity.getReqEndDate());
                // The number of days is stored in the model as text, for example 5 becomes "5".
                clsHolidayDetails.setHdNoOfDays(String.valueOf(holidayDetailsEntity.getReqNoDays()));
                clsHolidayDetails.setHdNotes(holidayDetailsEntity.getReqNotes());
                clsHolidayDetails.setHdStatus(holidayDetailsEntity.getReqStatus());

                _data.add(clsHolidayDetails);
            }
        }

        return _data;
    }
}
