/*
 * Collects the image URLs of a task's image custom field and passes them, with a sentence-case
 * label, to CustomFieldImageTaskDetails, which builds the view. Data that is already a List is
 * used element by element; anything else is read as a JSON array of strings.
 */
package com.mivalio.customviews;

import android.app.Activity;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivalio.models.userdata.Item;

import java.util.ArrayList;
import java.util.List;

/**
 * Read-only image custom field of a task: its label over its images. The value is a list of
 * URLs, or that list as JSON text.
 */
public class TaskDetailsCustomFieldImage {
    private final Activity activity;

    public TaskDetailsCustomFieldImage(Activity activity) {
        this.activity = activity;
    }

    public View renderImages(Item item) {
        ArrayList<String> urls = new ArrayList<>();
        if (item.getData() instanceof List) {
            // Each element becomes text through String.valueOf, so a null entry becomes "null".
            for (Object url : (List<?>) item.getData())
                urls.add(String.valueOf(url));
        } else {
            try {
                // Fleet data is used when it is not empty, otherwise the plain data string.
                // Unparsable JSON is swallowed and leaves the list empty, so the field renders
                // with no images.
                List<String> parsed = new Gson().fromJson(item.getFleetDataString().isEmpty() ? item.getDataString() : item.getFleetDataString(),
                        new TypeToken<List<String>>() {
                        }.getType());
                if (parsed != null)
                    urls.addAll(parsed);
            } catch (Exception ignored) {
            }
        }
        String label = item.getDisplayName().replace("_", " ");
        // Same sentence-case rule as the other custom fields; an empty display name throws on
        // substring(0, 1).
        return new CustomFieldImageTaskDetails(activity).renderImages(urls, label.substring(0, 1).toUpperCase() + label.substring(1).toLowerCase());
    }
}
