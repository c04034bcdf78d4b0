/*
 * Shows one card per technician with a photo and name, and reports a tapped card's technician id
 * through an AdapterView.OnItemClickListener. The photo arrives as Base64 text and is decoded on
 * every bind, with a placeholder when none is set.
 */
package com.zalrorix.workshop.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrorix.workshop.PdaApp;
import com.zalrorix.workshop.R;
import com.zalrorix.workshop.model.TechnicianDetails;

import java.util.List;

public class TechnicianLogInCardAdapter
        extends RecyclerView.Adapter<TechnicianLogInCardAdapter.ViewHolder> {
    private LayoutInflater inflater;
    private List<TechnicianDetails> data;
    private final AdapterView.OnItemClickListener listener;

    public TechnicianLogInCardAdapter(
            List<TechnicianDetails> data, AdapterView.OnItemClickListener listener) {

        this.inflater = LayoutInflater.from(PdaApp.context);
        this.data = data;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.technician_log_in_card, parent, false);
        ViewHolder holder = new ViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        TechnicianDetails current = data.get(position);

        if(current.getTechnicianPhoto() != null) {
            // A local array shadows the data field within this block. Base64.decode throws on text
            // that is not valid Base64, and decodeByteArray returns null for bytes that are not an
            // image, which leaves the view without a bitmap.
            byte[] data = Base64.decode(current.getTechnicianPhoto(), Base64.DEFAULT);
            Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
            holder.technician_photo.setImageBitmap(bm);
        }
        else{
            // The placeholder is set explicitly so a recycled holder never keeps another
            // technician's photo.
            holder.technician_photo.setImageResource(R.drawable.blank_technician_photo);
        }

        holder.technician_name.setText(current.getTechnicianName());
        holder.bind(data.get(position), listener);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView technician_photo;


        public TextView technician_name;

        public ViewHolder(View itemView) {
            super(itemView);

            technician_photo = itemView.findViewById(R.id.technician_photo);
            technician_name = itemView.findViewById(R.id.technician_name);
        }

        public void bind(final TechnicianDetails item, final AdapterView.OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The parent is null and the position is always 0; the technician id travels
                    // in the id argument, so receivers must read the id.
                    listener.onItemClick(null, v, 0 , item.getTechnicianId());
                }
            });
        }
    }
}
