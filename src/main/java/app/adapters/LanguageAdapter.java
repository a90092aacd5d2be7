/*
 * Backs a track-choice list for a media3 player. addLanguages fills the list, setSelectedPosition
 * marks the current row, and a tap on another row shows a snackbar, passes its Language to select
 * and moves the highlight. select builds new parameters on the DefaultTrackSelector, keeps video
 * enabled and sets an override on the row's track group. It is protected, so a subclass can choose
 * tracks its own way.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.raldetia.aryamovies.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import app.bindings.LanguageItemBinding;
import app.models.Language;
import androidx.media3.common.C;
import androidx.media3.common.TrackSelectionOverride;

/**
 * Lists languages added through addLanguages and highlights the row at selectedPosition. Clicking
 * a different row selects its track group through the track selector.
 */
public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {

    private List<Language> languages = new ArrayList<>();
    protected DefaultTrackSelector trackSelector;
    /**
     * Starts at 0, so the first row shows as selected until setSelectedPosition or a tap changes
     * it; it is not checked against the list size.
     */
    private int selectedPosition = 0;

    public LanguageAdapter(DefaultTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    @Override
    public void onBindViewHolder(final LanguageAdapter.LanguageViewHolder holder, final int position) {
        holder.bind(position);

        // Both branches set the text color and the background, so a recycled row never keeps an
        // earlier highlight: the selected row gets app_red on bg_item, the others white on
        // bg_item_deactive.
        if(selectedPosition == position) {
            holder.binding.nameText
                    .setTextColor(ContextCompat.getColor(holder.binding.itemLayout.getContext(),
                            R.color.app_red));
            holder.binding.itemLayout.setBackground(androidx.appcompat.content.res.AppCompatResources.getDrawable(holder.binding.itemLayout.getContext(), R.drawable.bg_item));
        } else {
            holder.binding.nameText
                    .setTextColor(ContextCompat.getColor(holder.binding.itemLayout.getContext(),
                            R.color.white));
            holder.binding.itemLayout.setBackground(androidx.appcompat.content.res.AppCompatResources.getDrawable(holder.binding.itemLayout.getContext(), R.drawable.bg_item_deactive));
        }

        // The label and the Language come from the position fixed in at bind time, while the
        // comparison and the new selectedPosition use getAdapterPosition at click time.
        holder.binding.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clicking the row that is already selected skips the snackbar and the selection,
                // but the list is still refreshed below.
                if(selectedPosition != holder.getAdapterPosition()){
                    Snackbar.make(holder.binding.itemLayout,
                            languages.get(position).getLabel() + " Selected",
                            2000).show();
                    select(languages.get(position));
                }

                // notifyDataSetChanged rebinds every row, clearing the old highlight and drawing
                // the new one.
                selectedPosition = holder.getAdapterPosition();
                notifyDataSetChanged();
            }
        });

    }

    /** Selects the row's track group (an audio track here; SubtitleAdapter selects text tracks). */
    protected void select(Language language) {
        // setOverrideForType replaces any earlier override for the same track type, and index 0
        // picks the first track in the group.
        trackSelector.setParameters(trackSelector.buildUponParameters().setTrackTypeDisabled(C.TRACK_TYPE_VIDEO, false)
                .setOverrideForType(new TrackSelectionOverride(language.getTrackGroup(), 0)));
    }

    @Override
    public LanguageAdapter.LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_player, parent, false);
        return new LanguageViewHolder(view);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Appends without clearing, so passing the same list twice shows each language twice.
     */
    public void addLanguages(List<Language> result) {
        languages.addAll(result);
        notifyDataSetChanged();
    }

    public class LanguageViewHolder extends RecyclerView.ViewHolder {
        LanguageItemBinding binding;

        public LanguageViewHolder(View view) {
            super(view);
            // DataBindingUtil.bind needs item_player to be a data-binding layout that produces
            // LanguageItemBinding.
            binding = androidx.databinding.DataBindingUtil.bind(view);
        }

        public void bind(int position) {
            Language lang = languages.get(position);
            // An empty code shows the label alone; otherwise the language name in the device's
            // locale comes first, e.g. code en with label Stereo gives English (Stereo) on an
            // English device.
            if(lang.getLanguageCode().isEmpty())
                binding.nameText.setText(lang.getLabel());
            else
                binding.nameText.setText(new Locale(lang.getLanguageCode()).getDisplayLanguage()
                        + " (" + lang.getLabel() + ")");
        }
    }

    @Override
    public int getItemCount() {
        // Counts every appended language.
        return languages.size();
    }

}
