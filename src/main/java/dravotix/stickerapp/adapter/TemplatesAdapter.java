/*
 * Feeds a RecyclerView with CardTemplate previews held in a SortedList ordered by id. Each bound
 * row draws a Drawable taken from a cache keyed by template id. replaceAll fills that cache,
 * decoding each preview as an animated GIF, or as a plain image when the file isn't a GIF, so the
 * cache holds both kinds. addAll only adds templates and leaves the cache as it is.
 * SortedListAdapterCallback forwards list changes to the adapter.
 */
package dravotix.stickerapp.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.util.SortedListAdapterCallback;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import dravotix.stickerapp.R;
import dravotix.stickerapp.adapter.item.CardTemplate;
import dravotix.stickerapp.widget.gifview.GifViewRound;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifError;
import pl.droidsonroids.gif.GifIOException;

public class TemplatesAdapter extends RecyclerView.Adapter<TemplatesAdapter.ViewHolder> {
    SortedList<CardTemplate> mTemplates;
    boolean roundImage = false;
    /**
     * Keyed by template id; a value may be a GifDrawable, a plain Drawable or null, and entries
     * survive later replaceAll calls and clear.
     */
    HashMap<String, Drawable> gifDrawableHashMap = new HashMap<>();

    public static class ViewHolder extends RecyclerView.ViewHolder {
        GifViewRound previewImage;

        ViewHolder(View itemView) {
            super(itemView);
            previewImage = (GifViewRound) itemView.findViewById(R.id.gifView);
            setIsRecyclable(true);
        }
    }

    private final Context mContext;

    public TemplatesAdapter(ArrayList<CardTemplate> templates, boolean round, Context context) {
        // The sorted list must exist before addAll below writes into it.
        instantiateSortedList();
        mContext = context;
        roundImage = round;
        addAll(templates);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_template, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CardTemplate cardTemplate = mTemplates.get(position);
        // Null when the id was never cached or its preview couldn't be decoded.
        Drawable gifDrawable = gifDrawableHashMap.get(cardTemplate.getId());
        ViewGroup.LayoutParams lpm = holder.previewImage.getLayoutParams();
        holder.previewImage.setLayoutParams(lpm);
        holder.previewImage.init(gifDrawable);
    }

    @Override
    public int getItemCount() {
        return mTemplates.size();
    }

    public CardTemplate getItem(int position) {
        return mTemplates.get(position);
    }

    public void addAll(ArrayList<CardTemplate> templates) {
        mTemplates.beginBatchedUpdates();
        mTemplates.addAll(templates);
        mTemplates.endBatchedUpdates();
        notifyDataSetChanged();
    }

    public void replaceAll(ArrayList<CardTemplate> templates) {
        notifyDataSetChanged();
        ArrayList<CardTemplate> templatesToRemove = new ArrayList<>();
        // remove all items from the mTemplates
        int listSize = mTemplates.size();
        // Removals are collected first because each remove shifts the indexes that get(i) reads.
        for (int i = 0; i < listSize; i++) {
            templatesToRemove.add(mTemplates.get(i));
        }
        mTemplates.beginBatchedUpdates();
        for (CardTemplate templateToRemove : templatesToRemove) {
            mTemplates.remove(templateToRemove);
        }
        for (CardTemplate template : templates) {
            String gifFilePath = template.getImagePreviewFilePath();
            try {
                Drawable drawable = null;
                // Each id is decoded once; a stored null also counts as present, so that id is not
                // decoded again.
                if (!gifDrawableHashMap.containsKey(template.getId())) {
                    try {
                        // A GifIOException with any reason other than NOT_GIF_FILE leaves drawable
                        // null, which is still stored, and the template is still added.
                        drawable = new GifDrawable(gifFilePath);
                    } catch (GifIOException ex) {
                        // the preview isn't a gif, so load it as a plain image
                        if (ex.reason == GifError.NOT_GIF_FILE) {
                            // createFromPath yields null if the file can't be decoded as an image
                            // either.
                            drawable = Drawable.createFromPath(gifFilePath);
                        }
                    }
                    gifDrawableHashMap.put(template.getId(), drawable);
                }

                mTemplates.add(template);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mTemplates.endBatchedUpdates();
    }

    public void clear() {
        mTemplates.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    private void instantiateSortedList() {
        mTemplates = new SortedList<>(CardTemplate.class, new SortedListAdapterCallback<CardTemplate>(this) {

            @Override
            public int compare(CardTemplate o1, CardTemplate o2) {
                int result = 0;
                // Matching ids tie at 0, and so does any pair where either id is null; otherwise
                // ids sort as strings.
                if (areItemsTheSame(o1, o2)) {
                    result = 0;
                } else if (o1.getId() != null && o2.getId() != null) {
                    result = o1.getId().compareTo(o2.getId());
                }
                return result;
            }

            @Override
            public boolean areContentsTheSame(CardTemplate oldItem, CardTemplate newItem) {
                // A null old path counts as unchanged content, so no change event is sent for it.
                return oldItem.getFilePath() == null || oldItem.getFilePath().equals(newItem.getFilePath());
            }

            @Override
            public boolean areItemsTheSame(CardTemplate item1, CardTemplate item2) {
                // Identity is the template id alone, so two templates with the same id stand for
                // one row.
                return item1.getId().equals(item2.getId());
            }
        });
    }
}
