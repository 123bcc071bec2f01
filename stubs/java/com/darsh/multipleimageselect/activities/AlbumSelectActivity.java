// Stand-in for MultipleImageSelect (com.darsh.multipleimageselect), which is not served here: the
// image picker. It lists the device's images from MediaStore, newest first; each tap picks one, and
// once "limit" images are picked it returns them as the parcelable ArrayList<Image> "images".
package com.darsh.multipleimageselect.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.darsh.multipleimageselect.helpers.Constants;
import com.darsh.multipleimageselect.models.Image;

import java.util.ArrayList;

public class AlbumSelectActivity extends Activity {
    private final ArrayList<Image> images = new ArrayList<>();
    private final ArrayList<Image> picked = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int limit = getIntent().getIntExtra(Constants.INTENT_EXTRA_LIMIT, 1);
        ArrayList<String> names = new ArrayList<>();
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA};
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                images.add(new Image(cursor.getLong(0), cursor.getString(1), cursor.getString(2)));
                names.add(cursor.getString(1));
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            picked.add(images.get(position));
            // Returns only once limit images are picked, and a row tapped twice is picked twice;
            // the library toggles a tapped image and lets the user confirm fewer.
            if (picked.size() >= limit) {
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(Constants.INTENT_EXTRA_IMAGES, picked));
                finish();
            }
        });
        setContentView(list);
    }
}
