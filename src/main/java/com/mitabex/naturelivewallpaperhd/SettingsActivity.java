/*
 * Fills the settings screen from the current Settings values and writes every change straight back
 * into those static fields. onCreate builds twelve asset paths per picture list. It then sets up
 * two picture lists, three bars, two switches and the direction button, with this activity as
 * their listener. Each callback stores its value, raises the matching Changed flag where one
 * exists and refreshes the labels through showValues.
 */
package com.mitabex.naturelivewallpaperhd;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

/**
 * The wallpaper's settings screen: sets the values in Settings and their *Changed flags, which the
 * renderer picks up on its next frame.
 */
public class SettingsActivity extends Activity implements FlowerTouchListener.ItemClickListener,
        SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Each letter names one flower and one background asset, so the length, 12, sets each list's
     * size.
     */
    private static final String LETTERS = "abcdefghijkl";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        String[] flowers = new String[LETTERS.length()];
        String[] backgrounds = new String[LETTERS.length()];
        for (int i = 0; i < LETTERS.length(); i++) {
            // For i = 3 this gives "flower/flowerd.png" and "data/d.png".
            flowers[i] = "flower/flower" + LETTERS.charAt(i) + ".png";
            backgrounds[i] = "data/" + LETTERS.charAt(i) + ".png";
        }
        this.showPictures(R.id.flowers, flowers, Settings.flowerIndex);
        this.showPictures(R.id.backgrounds, backgrounds, Settings.imageIndex);
        this.showProgress(R.id.count, Settings.flakeCount);
        this.showProgress(R.id.speed, Settings.flakeSpeed);
        // The inverse of onProgressChanged: a scale of 1.0 gives progress 9, and rounding keeps a
        // value such as 0.3F * 10 on the right step.
        this.showProgress(R.id.scale, Math.round(Settings.flakeScale * 10) - 1);
        this.showChecked(R.id.touch, Settings.touchEnabled);
        this.showChecked(R.id.spin, Settings.spinEnabled);
        findViewById(R.id.direction).setOnClickListener(this);
        this.showValues();
    }

    private void showProgress(int id, int progress) {
        SeekBar seekBar = findViewById(id);
        // The progress is set before the listener is attached, so restoring the stored value never
        // calls onProgressChanged and never raises a Changed flag.
        seekBar.setProgress(progress);
        seekBar.setOnSeekBarChangeListener(this);
    }

    private void showChecked(int id, boolean checked) {
        Switch button = findViewById(id);
        button.setChecked(checked);
        button.setOnCheckedChangeListener(this);
    }

    private void showPictures(int id, String[] paths, int selected) {
        RecyclerView list = findViewById(id);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(new PictureAdapter(paths, selected));
        list.addOnItemTouchListener(new FlowerTouchListener(this, list, this));
    }

    private void showValues() {
        this.<TextView>findViewById(R.id.count_label).setText(getString(R.string.count, Settings.flakeCount));
        this.<TextView>findViewById(R.id.speed_label).setText(getString(R.string.speed, Settings.flakeSpeed));
        this.<TextView>findViewById(R.id.scale_label).setText(getString(R.string.scale, Settings.flakeScale));
        this.<Button>findViewById(R.id.direction).setText(getString(R.string.direction, Settings.directionLabel));
    }

    @Override
    public void onClick(View view, int position) {
        // The view is a child of the touched list, so its parent tells the two lists apart; any
        // list but the flowers list counts as backgrounds.
        RecyclerView list = (RecyclerView) view.getParent();
        if (list.getId() == R.id.flowers) {
            Settings.flowerIndex = position;
            Settings.flowerChanged = true;
        } else {
            Settings.imageIndex = position;
            Settings.imageChanged = true;
        }
        PictureAdapter pictures = (PictureAdapter) list.getAdapter();
        pictures.selected = position;
        // notifyDataSetChanged rebinds every item, which clears the old highlight and draws the
        // new one.
        pictures.notifyDataSetChanged();
    }

    @Override
    public void onLongClick(View view, int position) {
        this.onClick(view, position);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.getId() == R.id.count) {
            Settings.flakeCount = progress;
            Settings.countChanged = true;
        } else if (seekBar.getId() == R.id.speed) {
            Settings.flakeSpeed = progress;
            Settings.speedChanged = true;
        } else {
            Settings.flakeScale = (progress + 1) / 10.0F;
            Settings.scaleChanged = true;
        }
        this.showValues();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // The switches store their value but raise no Changed flag, unlike the bars and lists.
        if (button.getId() == R.id.touch) {
            Settings.touchEnabled = checked;
        } else {
            Settings.spinEnabled = checked;
        }
    }

    // The direction button switches between falling from the top and rising from the bottom.
    @Override
    public void onClick(View view) {
        // 1 - index flips between 0 and 1, so the index must hold only those values; the label is
        // stored beside it, and no Changed flag is raised.
        Settings.directionIndex = 1 - Settings.directionIndex;
        Settings.directionLabel = getString(Settings.directionIndex == 0 ? R.string.from_top : R.string.from_bottom);
        this.showValues();
    }

    /**
     * Shows the pictures at the given asset paths in a row, the selected one on a highlight.
     */
    static class PictureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final String[] paths;
        int selected;

        PictureAdapter(String[] paths, int selected) {
            this.paths = paths;
            this.selected = selected;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView image = new ImageView(parent.getContext());
            // Each item is 64 dp square in pixels, padded a sixteenth per side so the background
            // shows as a frame: at density 2, 128 px with 8 px padding.
            int size = (int) (64 * parent.getResources().getDisplayMetrics().density);
            image.setLayoutParams(new RecyclerView.LayoutParams(size, size));
            image.setPadding(size / 16, size / 16, size / 16, size / 16);
            return new RecyclerView.ViewHolder(image) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ImageView image = (ImageView) holder.itemView;
            // Each bind decodes the asset again on the calling thread; the stream is closed either
            // way, and a missing or unreadable asset ends in IllegalStateException.
            try (InputStream in = image.getContext().getAssets().open(this.paths[position])) {
                image.setImageBitmap(BitmapFactory.decodeStream(in));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // Views are reused for other positions, so unselected items must set the transparent 0
            // or they keep an old highlight.
            image.setBackgroundColor(position == this.selected ? 0xFFFFC107 : 0);
        }

        @Override
        public int getItemCount() {
            return this.paths.length;
        }
    }
}
