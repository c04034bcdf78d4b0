/*
 * Renders queued outgoing messages as RecyclerView cards, one card per list entry, each showing
 * the send attempts against the configured maximum and content chosen by message type: an image
 * thumbnail, a note's text, or a summary of an inspection looked up by id. The adapter keeps the
 * caller's list by reference, so getItemCount always reports that list's current size. The delete
 * button calls back into the hosting activity, which must be a TechnicianHomeTabActivity because
 * of the cast. Tapping a card reports the message id to the CardClickListener, and tapping a
 * thumbnail opens a full-screen viewer.
 */
package com.zalrorix.workshop.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrorix.workshop.PdaApp;
import com.zalrorix.workshop.PdaAppConstant;
import com.zalrorix.workshop.R;
import com.zalrorix.workshop.activity.FullScreenImageViewActivity;
import com.zalrorix.workshop.activity.TechnicianHomeTabActivity;
import com.zalrorix.workshop.db.dbentities.InspectionEntity;
import com.zalrorix.workshop.db.dbentities.OutgoingMsgQueueEntity;
import com.zalrorix.workshop.db.entityManagers.InspectionManager;
import com.zalrorix.workshop.listener.CardClickListener;
import com.zalrorix.workshop.utils.DisplayUtils;
import com.zalrorix.workshop.utils.ImageUtils;

import java.io.File;
import java.util.List;
import java.util.UUID;

public class OutgoingMsgCardAdapter
        extends RecyclerView.Adapter<OutgoingMsgCardAdapter.ViewHolder> {
    /**
     * Built from the application-wide context rather than the activity, so inflation never depends
     * on the activity passed in.
     */
    private LayoutInflater inflater;
    private List<OutgoingMsgQueueEntity> data;
    private final CardClickListener listener;
    /**
     * Used to start the full-screen image activity and as the target of the delete callback.
     */
    private Activity _activity;

    public OutgoingMsgCardAdapter(
            Activity activity, List<OutgoingMsgQueueEntity> data, CardClickListener listener) {
        _activity = activity;
        this.inflater = LayoutInflater.from(PdaApp.context);
        this.data = data;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.outgoing_msg_detail_card, parent, false);
        ViewHolder holder = new ViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final OutgoingMsgQueueEntity current = data.get(position);
        // Entries that are null or have no id are not bound, so the holder keeps whatever it
        // showed before. Attempts read as tries over maximum: 2 tries with a maximum of 5 shows
        // "2/5".
        if (current != null && current.getId() != null) {
            //Display usage
            holder.omdc_msg_no_attempts.setText(String.valueOf(current.getOmqTotalSendTry()) + "/" + String.valueOf(PdaAppConstant.MAX_TRY_TO_SEND_OUTGOING_MESSAGE));

            // The listener captures this entry's id, so a recycled holder deletes the message it
            // is currently showing. The cast requires the host to be TechnicianHomeTabActivity.
            holder.omdc_msg_del_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((TechnicianHomeTabActivity)_activity).deleteOutgoingMessage_click(current.getId());
                }
            });
            // Sets the whole-card click, separate from the delete button and thumbnail listeners.
            holder.bind(current, listener);

            // Only Image, Notes and Inspection change the content views; any other type leaves
            // them as the recycled holder last set them.
            switch (current.getOutgoingMsgQueueTypes_enum()){
                case Image:
                    //Display content
                    holder.omdc_msg_type.setText(current.getOutgoingMsgQueueTypes_enum().toString());
                    holder.omdc_msg_text_content_title_lbl.setText((PdaApp.context.getString(R.string.technician_hm_outgoing_msg_content_image)));
                    holder.omdc_msg_text_content_txt.setVisibility(View.GONE);
                    holder.omdc_msg_content_photo_img_view.setVisibility(View.VISIBLE);
                    // For images the queued value is a file path, and whether that file exists
                    // decides between a thumbnail and a hidden photo card.
                    File file = new File(String.valueOf(current.getOmqValue()));
                    if(file.exists()) {
                        holder.omdc_msg_photo_card.setVisibility(View.VISIBLE);
                        // The same constant is passed for width and height, and FIT_XY then
                        // stretches the bitmap to the view's bounds.
                        Bitmap image = ImageUtils.getBitmapFromFile(String.valueOf(current.getOmqValue()), PdaAppConstant.THUMBNAIL_IMAGE_WIDTH_PX, PdaAppConstant.THUMBNAIL_IMAGE_WIDTH_PX);
                        holder.omdc_msg_content_photo_img_view.setScaleType(ImageView.ScaleType.FIT_XY);
                        holder.omdc_msg_content_photo_img_view.setImageBitmap(image);
                        // The path travels to the viewer as an intent extra rather than as a
                        // bitmap.
                        holder.omdc_msg_photo_card.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(_activity, FullScreenImageViewActivity.class);

                                intent.putExtra(PdaAppConstant.ACTIVITY_EXTRA_FULL_SCREEN_IMAGE_FILE, String.valueOf(current.getOmqValue()));
                                _activity.startActivity(intent);
                            }
                        });
                    }
                    else{
                        // A placeholder drawable is set even though the card is hidden, so the
                        // image view never keeps the previous card's bitmap.
                        holder.omdc_msg_content_photo_img_view.setScaleType(ImageView.ScaleType.FIT_XY);
                        holder.omdc_msg_content_photo_img_view.setImageDrawable(ContextCompat.getDrawable(PdaApp.context, R.drawable.no_image));
                        holder.omdc_msg_photo_card.setVisibility(View.GONE);
                        holder.omdc_msg_photo_card.setClickable(false);
                    }

                    break;

                // Notes and Inspection share the visibility setup, then an inner switch fills in
                // the type-specific title and text.
                case Notes:
                case Inspection:
                    //Display type
                    holder.omdc_msg_type.setText(current.getOutgoingMsgQueueTypes_enum().toString());
                    // Both the photo and text visibilities are set on every bind because holders
                    // are reused across types; without this, a card that last showed an image
                    // would keep its photo visible.
                    holder.omdc_msg_photo_card.setVisibility(View.GONE);
                    holder.omdc_msg_content_photo_img_view.setVisibility(View.GONE);
                    holder.omdc_msg_text_content_txt.setVisibility(View.VISIBLE);

                    String _inspectionDetails = "";
                    switch (current.getOutgoingMsgQueueTypes_enum()){
                        case Notes:
                            holder.omdc_msg_text_content_title_lbl.setText((PdaApp.context.getString(R.string.technician_hm_outgoing_msg_content_note)));
                            // The line limit is set on each bind because a reused holder may carry
                            // the inspection limit of 10.
                            holder.omdc_msg_text_content_txt.setMaxLines(3);
                            holder.omdc_msg_text_content_txt.setText(String.valueOf(current.getOmqValue()));
                            break;

                        case Inspection:
                            holder.omdc_msg_text_content_title_lbl.setText((PdaApp.context.getString(R.string.technician_hm_outgoing_msg_content_inspection)));
                            // The queued value must be a UUID string; UUID.fromString throws
                            // IllegalArgumentException for any other text.
                            UUID _inspectionId =
                                    UUID.fromString(current.getOmqValue());
                            InspectionEntity _inspectionEntity =
                                    InspectionManager.getInstance().getInspectionById(_inspectionId);
                            // If no inspection matches the id, the content text is left empty.
                            holder.omdc_msg_text_content_txt.setText("");
                            if (_inspectionEntity != null) {
                                // Builds three newline-separated lines, each a label followed by
                                // its value: name, start date and completion date.
                                _inspectionDetails = PdaApp.context.getString(R.string.technician_hm_outgoing_msg_content_inspection_name) + _inspectionEntity.getInspectionName();
                                _inspectionDetails += "\n" + PdaApp.context.getString(R.string.technician_hm_outgoing_msg_content_inspection_start_dt) + DisplayUtils.formatDateAsDDMMYYHHMM(_inspectionEntity.getInspectionStartDate());
                                _inspectionDetails += "\n" + PdaApp.context.getString(R.string.technician_hm_outgoing_msg_content_inspection_end_dt) + DisplayUtils.formatDateAsDDMMYYHHMM(_inspectionEntity.getInspectionCompletedDate());
                                holder.omdc_msg_text_content_txt.setMaxLines(10);
                                holder.omdc_msg_text_content_txt.setText(_inspectionDetails);
                            }
                            break;
                    }

                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * Looks up the card's child views once per inflated layout, so binding does no view searches.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView omdc_msg_type;
        public TextView omdc_msg_no_attempts;
        public ImageView omdc_msg_content_photo_img_view;
        public TextView omdc_msg_text_content_txt;
        public TextView omdc_msg_text_content_title_lbl;
        public ImageButton omdc_msg_del_btn;
        public CardView omdc_msg_photo_card;


        public ViewHolder(View itemView) {
            super(itemView);

            omdc_msg_type = itemView.findViewById(R.id.omdc_msg_type);
            omdc_msg_no_attempts = itemView.findViewById(R.id.omdc_msg_no_attempts);
            omdc_msg_text_content_txt = itemView.findViewById(R.id.omdc_msg_text_content_txt);
            omdc_msg_text_content_title_lbl = itemView.findViewById(R.id.omdc_msg_text_content_title_lbl);
            omdc_msg_content_photo_img_view = itemView.findViewById(R.id.omdc_msg_content_photo_img_view);
            omdc_msg_del_btn = itemView.findViewById(R.id.omdc_msg_del_btn);
            omdc_msg_photo_card = itemView.findViewById(R.id.omdc_msg_photo_card);
        }

        /**
         * Replaces the card's click listener on every bind so the click reports the item currently
         * shown. Only the id is passed; the other three arguments are always null.
         */
        public void bind(final OutgoingMsgQueueEntity item, final CardClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCardClick(item.getId(), null, null, null );
                }
            });
        }
    }
}
