package com.mivalio.adapters;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivalio.R;
import com.mivalio.appdata.Constants;
import com.mivalio.dialog.OptionsDialog;
import com.mivalio.listener.CustomFieldListener;
import com.mivalio.models.ImageListItem;
import com.mivalio.models.userdata.Item;
import com.mivalio.utility.FileUtils;
import com.mivalio.utility.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * The files of a document custom field. A tap opens the file (a URL in the browser, a local file
 * in a viewer); the delete button, shown only while the field is editable, asks first and lets the
 * task card remove it.
 */
public class CustomFieldDocumentAdapter extends RecyclerView.Adapter<CustomFieldDocumentAdapter.ViewHolder> {
    private final Activity activity;
    private final ArrayList<ImageListItem> documentsList;
    private final CustomFieldListener customFieldListener;
    private final Item item;

    public CustomFieldDocumentAdapter(Activity activity, ArrayList<ImageListItem> documentsList, CustomFieldListener customFieldListener, Item item) {
        this.activity = activity;
        this.documentsList = documentsList;
        this.customFieldListener = customFieldListener;
        this.item = item;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_custom_field_document, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        ImageListItem document = documentsList.get(position);
        // The same derivation is repeated in the click handler, so both must change together.
        String path = Utils.assign(document.getServerUrl(), document.getImageUrl());
        holder.tvDocumentName.setText(Utils.assign(document.getCaption(), Uri.parse(path).getLastPathSegment()));
        holder.pbUploading.setVisibility(document.getEvent() == Constants.ActionEvent.UPLOADING ? View.VISIBLE : View.GONE);
        // Hiding the button when there is no listener keeps the dialog's positive action from
        // calling a null listener.
        holder.tvDelete.setVisibility(customFieldListener != null && !item.isReadOnly() ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            if (!Utils.preventMultipleClicks())
                return;
            // The entry is looked up at click time, so a tap opens whatever item the row currently
            // holds.
            ImageListItem clicked = documentsList.get(holder.getAdapterPosition());
            String file = Utils.assign(clicked.getServerUrl(), clicked.getImageUrl());
            if (file.startsWith("http://") || file.startsWith("https://"))
                Utils.redirectUserToUrl(activity, file);
            else
                FileUtils.getInstance().openFile(activity, new File(file));
        });
        holder.tvDelete.setOnClickListener(v -> {
            // The index is fixed before the dialog opens and used unchanged after confirmation.
            final int adapterPosition = holder.getAdapterPosition();
            new OptionsDialog.Builder(activity).message(R.string.delete_this_document_text).listener(new OptionsDialog.Listener() {
                @Override
                public void performPositiveAction(int id, Bundle data) {
                    // The delete call carries only an index, so the field item is handed over
                    // first to tie that index to this field.
                    customFieldListener.setCustomFieldPosition(item);
                    customFieldListener.deleteCustomFieldDocument(adapterPosition);
                }

                @Override
                public void performNegativeAction(int id, Bundle data) {
                }
            }).build().show();
        });
    }

    @Override
    public int getItemCount() {
        return documentsList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvDocumentName, tvDelete;
        private final ProgressBar pbUploading;

        ViewHolder(View itemView) {
            super(itemView);
            tvDocumentName = itemView.findViewById(R.id.tvDocumentName);
            tvDelete = itemView.findViewById(R.id.tvDelete);
            pbUploading = itemView.findViewById(R.id.pbUploading);
        }
    }
}
