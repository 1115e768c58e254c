/*
 * Feeds a RecyclerView with CustomCard previews kept in a SortedList ordered by id. Each bound row
 * draws a GifDrawable looked up in a cache keyed by card id. replaceAll is the only method that
 * fills that cache: it decodes each card's preview file once and adds the card only if decoding
 * worked. addAll adds cards without touching the cache, so those cards bind with whatever the
 * cache holds for their id, possibly null. SortedListAdapterCallback forwards every list change to
 * the adapter's notify methods.
 */
package dravotix.stickerapp.adapter;

import android.content.Context;
import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.util.SortedListAdapterCallback;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import dravotix.stickerapp.R;
import dravotix.stickerapp.adapter.item.CustomCard;
import dravotix.stickerapp.widget.gifview.GifViewRound;

import pl.droidsonroids.gif.GifDrawable;

public class CustomCardsAdapter extends RecyclerView.Adapter<CustomCardsAdapter.ViewHolder> {
    /**
     * Kept sorted by the callback built in instantiateSortedList, which must run before anything
     * is added.
     */
    SortedList<CustomCard> mCards;
    boolean roundImage = false;
    /**
     * Decoded previews keyed by card id, filled only in replaceAll and never removed here, so a
     * card whose id is already present reuses its earlier drawable even if its preview path
     * changed.
     */
    HashMap<String, GifDrawable> gifDrawableHashMap = new HashMap<>();

    public static class ViewHolder extends RecyclerView.ViewHolder {
        GifViewRound previewImage;

        ViewHolder(View itemView) {
            super(itemView);
            previewImage = (GifViewRound) itemView.findViewById(R.id.gifView);
            setIsRecyclable(true);
        }
    }

    private final Context mContext;

    public CustomCardsAdapter(ArrayList<CustomCard> templates, boolean round, Context context) {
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
        CustomCard card = mCards.get(position);
        // Null when replaceAll never cached this id.
        GifDrawable gifDrawable = gifDrawableHashMap.get(card.getId());
        ViewGroup.LayoutParams lpm = holder.previewImage.getLayoutParams();
        holder.previewImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        holder.previewImage.setLayoutParams(lpm);
        holder.previewImage.init(gifDrawable);
    }

    @Override
    public int getItemCount() {
        return mCards.size();
    }

    public CustomCard getItem(int position) {
        return mCards.get(position);
    }

    public void addAll(ArrayList<CustomCard> cards) {
        // Batching makes SortedList merge the adds into one dispatch before the full refresh.
        mCards.beginBatchedUpdates();
        mCards.addAll(cards);
        mCards.endBatchedUpdates();
        notifyDataSetChanged();
    }

    public void replaceAll(ArrayList<CustomCard> cards) {
        notifyDataSetChanged();
        ArrayList<CustomCard> cardsToRemove = new ArrayList<>();
        // remove all items from the mCards
        int listSize = mCards.size();
        // Removals are collected first because each remove shifts the indexes that get(i) reads.
        for (int i = 0; i < listSize; i++) {
            cardsToRemove.add(mCards.get(i));
        }
        mCards.beginBatchedUpdates();
        for (CustomCard cardToRemove : cardsToRemove) {
            mCards.remove(cardToRemove);
        }
        for (CustomCard card : cards) {
            String gifFilePath = card.getImagePreviewFilePath();
            try {
                // Decoding runs once per id; an IOException from it skips the add, so that card is
                // left out of the list.
                if (!gifDrawableHashMap.containsKey(card.getId())) {
                    GifDrawable gifDrawable = new GifDrawable(gifFilePath);
                    gifDrawableHashMap.put(card.getId(), gifDrawable);
                }

                mCards.add(card);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mCards.endBatchedUpdates();
    }

    public void clear() {
        mCards.clear();
        notifyDataSetChanged();
    }

    public void removeCard(CustomCard card) {
        mCards.beginBatchedUpdates();
        mCards.remove(card);
        mCards.endBatchedUpdates();
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    private void instantiateSortedList() {
        mCards = new SortedList<>(CustomCard.class, new SortedListAdapterCallback<CustomCard>(this) {

            @Override
            public int compare(CustomCard o1, CustomCard o2) {
                // Matching ids tie at 0, and so does any pair where either id is null; otherwise
                // ids sort as strings, e.g. "10" before "9".
                int result = 0;
                if (areItemsTheSame(o1, o2)) {
                    result = 0;
                } else if (o1.getId() != null && o2.getId() != null) {
                    result = o1.getId().compareTo(o2.getId());
                }
                return result;
            }

            @Override
            public boolean areContentsTheSame(CustomCard oldItem, CustomCard newItem) {
                // A null old path counts as unchanged content, so no change event is sent for it.
                return oldItem.getFilePath() == null || oldItem.getFilePath().equals(newItem.getFilePath());
            }

            @Override
            public boolean areItemsTheSame(CustomCard item1, CustomCard item2) {
                return item1.getId().equals(item2.getId());
            }
        });
    }
}
