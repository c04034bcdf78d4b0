/*
 * Shows labour jobs as cards in a grid, or a "No Jobs" message with the current date and time when
 * there are none. onCreateView inflates the layout, keeps the views and calls loadJobs. loadJobs
 * reads getData, switches the list, colour-code legend and empty message on or off, and attaches a
 * new GridLayoutManager and adapter. getData copies labour entities from LabourDetailsManager into
 * LabourDetails models. A card click passes the item id, as an int, to the host
 * TechnicianHomeTabActivity.
 */
package com.zalrorix.workshop.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrorix.workshop.PdaApp;
import com.zalrorix.workshop.PdaAppConstant;
import com.zalrorix.workshop.R;
import com.zalrorix.workshop.adapter.LabourDetailsCardAdapter;
import com.zalrorix.workshop.db.dbentities.LabourDetailsEntity;
import com.zalrorix.workshop.db.entityManagers.LabourDetailsManager;
import com.zalrorix.workshop.model.LabourDetails;
import com.zalrorix.workshop.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FragmentJobs extends Fragment {
    TextView technician_labour_no_jobs;
    RelativeLayout technician_labour_color_codes;
    /**
     * Stays null until onCreateView runs. loadJobs returns at once while it is null, so calling it
     * before the view exists does nothing.
     */
    private View rootView = null;
    private RecyclerView technician_jobs_card_list;
    private RecyclerView.Adapter technician_jobs_card_list_adapter;
    private RecyclerView.LayoutManager technician_jobs_card_list_manager;

    public FragmentJobs() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_jobs, container, false);
        technician_labour_no_jobs = (TextView) rootView.findViewById(R.id.technician_labour_no_jobs);

        technician_jobs_card_list = (RecyclerView) rootView.findViewById(R.id.technician_labour_jobs_card_list);
        technician_labour_color_codes = (RelativeLayout) rootView.findViewById(R.id.technician_labour_color_codes);

        loadJobs();

        return rootView;

    }

    /**
     * Divides the device width in dp by 250 with integer division, dropping the remainder. For
     * example, 800 dp gives 3 columns and 1000 dp gives 4.
     */
    private int calculateNoOfColumn() {
        int width = PdaApp.getDeviceWidthDp();

        return width / 250;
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
     * Public so it can be called again to refresh. Each call rereads the data and builds a new
     * layout manager and adapter.
     */
    public void loadJobs() {

        if (rootView == null) {
            return;
        }

        List<LabourDetails> _jobs = getData();
        // getData always returns a new list, so _jobs is never null here and only its size decides
        // the branch.
        if (_jobs.size() <= 0) {
            technician_labour_no_jobs.setVisibility(View.VISIBLE);
            // The message shows the time of this load, so it changes on each refresh.
            technician_labour_no_jobs.setText("No Jobs - " + DisplayUtils.formatDateAsDDMMYYHHMM(new Date()));
            technician_jobs_card_list.setVisibility(View.GONE);
            technician_labour_color_codes.setVisibility(View.GONE);

        } else {

            if (technician_labour_no_jobs != null) {
                technician_labour_no_jobs.setVisibility(View.GONE);
            }
            technician_jobs_card_list.setVisibility(View.VISIBLE);
            technician_labour_color_codes.setVisibility(View.VISIBLE);

            // The column count is worked out again on every load from the current device width.
            technician_jobs_card_list_manager = new GridLayoutManager(getActivity(), calculateNoOfColumn());
            technician_jobs_card_list.setLayoutManager(technician_jobs_card_list_manager);

            technician_jobs_card_list_adapter = new LabourDetailsCardAdapter(_jobs, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The long id from the click is narrowed to int and passed on as the labour
                    // details id.
                    int labourDetailsID = (int) id;
                    ((TechnicianHomeTabActivity) FragmentJobs.this.getActivity()).labourCardClicked(labourDetailsID);
                }
            });
            technician_jobs_card_list.setAdapter(technician_jobs_card_list_adapter);
        }

    }

    public List<LabourDetails> getData() {
        List<LabourDetails> _data = new ArrayList<LabourDetails>();

        // The days to keep and false go straight to the manager. A null or empty result gives an
        // empty list, which makes loadJobs show the "No Jobs" view.
        List<LabourDetailsEntity> list_labourDetailsEntity = LabourDetailsManager.getInstance().getAllLabourDetailsByDays(PdaAppConstant.DAYS_TO_KEEP_LABOUR_DETAILS, false);

        if (list_labourDetailsEntity != null && list_labourDetailsEntity.size() > 0) {
            // Entries keep the order the manager returns them in. No sorting or filtering happens
            // here.
            for (LabourDetailsEntity labourDetailsEntity : list_labourDetailsEntity) {
                LabourDetails clsLabourDetails = new LabourDetails();
                clsLabourDetails.setId(labourDetailsEntity.getId());
                clsLabourDetails.setJobId(labourDetailsEntity.getJobId());
                clsLabourDetails.setLabourId(labourDetailsEntity.getLabourId());
                clsLabourDetails.setLabourDescription(labourDetailsEntity.getLabourDescription());
                clsLabourDetails.setJobDescription(labourDetailsEntity.getJobDescription());
                clsLabourDetails.setLabourCategory(labourDetailsEntity.getLabourCategory());
                clsLabourDetails.setLabourDueDate(labourDetailsEntity.getLabourLineDueDate());
                clsLabourDetails.setLabourActualStartTime(labourDetailsEntity.getLabourActualStartTime());
                clsLabourDetails.setLabourActualEndTime(labourDetailsEntity.getLabourActualEndTime());
                clsLabourDetails.setVehicleMakeModel(labourDetailsEntity.getVehicleMakeModel());
                clsLabourDetails.setVehicleColour(labourDetailsEntity.getVehicleColour());
                clsLabourDetails.setVehicleReg(labourDetailsEntity.getVehicleReg());

                _data.add(clsLabourDetails);
            }
        }
        return _data;
    }
}
