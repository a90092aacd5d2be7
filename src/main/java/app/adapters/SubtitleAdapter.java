package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.media3.common.C;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.raldetia.aryamovies.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.bindings.LanguageItemBinding;
import app.models.Language;

/**
 * Lists the subtitle tracks like LanguageAdapter lists the audio tracks. A row with an empty code
 * turns subtitles off; any other row turns them on and selects its track group.
 */
public class SubtitleAdapter extends RecyclerView.Adapter<SubtitleAdapter.SubtitleViewHolder> {

    private List<Language> languages = new ArrayList<>();
    private DefaultTrackSelector trackSelector;
    private int selectedPosition = 0;

    public SubtitleAdapter(DefaultTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    @Override
    public void onBindViewHolder(final SubtitleViewHolder holder, final int position) {
        holder.bind(position);

        if (selectedPosition == position) {
            holder.binding.nameText.setTextColor(ContextCompat.getColor(
                    holder.binding.itemLayout.getContext(), R.color.app_red));
            holder.binding.itemLayout.setBackground(AppCompatResources.getDrawable(
                    holder.binding.itemLayout.getContext(), R.drawable.bg_item));
        } else {
            holder.binding.nameText.setTextColor(ContextCompat.getColor(
                    holder.binding.itemLayout.getContext(), R.color.white));
            holder.binding.itemLayout.setBackground(AppCompatResources.getDrawable(
                    holder.binding.itemLayout.getContext(), R.drawable.bg_item_deactive));
        }

        holder.binding.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedPosition != holder.getAdapterPosition()) {
                    Language lang = languages.get(position);
                    Snackbar.make(holder.binding.itemLayout, lang.getLabel() + " Selected",
                            2000).show();
                    if (lang.getLanguageCode().isEmpty())
                        trackSelector.setParameters(trackSelector.buildUponParameters()
                                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true));
                    else
                        trackSelector.setParameters(trackSelector.buildUponParameters()
                                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                                .setOverrideForType(new TrackSelectionOverride(lang.getTrackGroup(), 0)));
                }
                selectedPosition = holder.getAdapterPosition();
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public SubtitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_player, parent, false);
        return new SubtitleViewHolder(view);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void addLanguages(List<Language> result) {
        languages.addAll(result);
        notifyDataSetChanged();
    }

    public class SubtitleViewHolder extends RecyclerView.ViewHolder {
        LanguageItemBinding binding;

        public SubtitleViewHolder(View view) {
            super(view);
            binding = DataBindingUtil.bind(view);
        }

        public void bind(int position) {
            Language lang = languages.get(position);
            // An empty code shows only the label, otherwise the code's language name comes first.
            if (lang.getLanguageCode().isEmpty())
                binding.nameText.setText(lang.getLabel());
            else
                binding.nameText.setText(new Locale(lang.getLanguageCode()).getDisplayLanguage()
                        + " (" + lang.getLabel() + ")");
        }
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }
}
