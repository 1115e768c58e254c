/*
 * Shows Sticker items in a RecyclerView, kept in a SortedList, with each row's height set to a
 * fixed share of the device height. onBindViewHolder picks the image source per row. The first
 * row, when not deletable, draws its static cartoon file if it has one. Every other bound row
 * plays its GIF file. Each bound row copies the sticker's ids, paths and deletable flag onto its
 * view. instantiateSortedList sets the order: deletable stickers sort by image id without its
 * first character, others by GIF file path. addAll and replaceAll change the list, and
 * SortedListAdapterCallback passes each change on to the adapter.
 */
package dravotix.stickerapp.adapter;

import android.content.Context;
import android.support.v7.util.SortedList;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.util.SortedListAdapterCallback;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import dravotix.stickerapp.R;
import dravotix.stickerapp.adapter.item.Sticker;
import dravotix.stickerapp.other.Constants;
import dravotix.stickerapp.other.Util;
import dravotix.stickerapp.widget.gifview.GifViewRound;

public class StickersAdapter extends RecyclerView.Adapter<StickersAdapter.ViewHolder> {
    /**
     * Created in instantiateSortedList, which the constructor calls before addAll writes into the
     * list.
     */
    SortedList<Sticker> mStickers;
    boolean roundImage = false;

    public interface IStickerActionListener {
        void onRemoveButtonClick(int position);

        void onShareButtonClick(int position);

        void onEditButtonClick(int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Besides the image, receives the sticker's image id, GIF url, file paths and deletable
         * flag on each bind.
         */
        GifViewRound stickerImage;
        View stickerContainer;
        AppCompatImageButton shareButton;
        AppCompatImageButton deleteButton;
        AppCompatImageButton editButton;

        ViewHolder(View itemView) {
            super(itemView);
            stickerImage = (GifViewRound) itemView.findViewById(R.id.stickerImage);
            stickerContainer = itemView.findViewById(R.id.stickerContainer);
            setIsRecyclable(true);
        }
    }

    private final Context mContext;

    public StickersAdapter(ArrayList<Sticker> stickers, boolean round, Context context) {
        instantiateSortedList();
        mContext = context;
        roundImage = round;
        addAll(stickers);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_main_sticker, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Sticker sticker = mStickers.get(position);

        int deviceHeight = Util.getDeviceHeight(mContext) ;
        // The row height is the device height times a fixed fraction from Constants, truncated to
        // int, and each width follows the image's aspect ratio; with a layout height of 400 px and
        // a ratio of 1.5, the width becomes 600 px.
        int layoutHeight = (int) (Constants.midsection_singlegif_percetage * deviceHeight);
        RelativeLayout.LayoutParams stickerImageParams = (RelativeLayout.LayoutParams) holder.stickerImage.getLayoutParams();
        // Position 0 gets special handling. A non-deletable first item shows its cartoon file if
        // it has one. A deletable first item falls to the last branch.
        if (position == 0 && sticker.getIsDeletable() == false) {
            // the first item that can't be deleted
            if (sticker.getCartoonFilePath() != null) {
                // show the static cartoon image from its file
                stickerImageParams.width = (int) (layoutHeight * Util.getAspectRatio(sticker.getCartoonFilePath()));
                stickerImageParams.height = layoutHeight;
                // The cartoon file is shown as a still image, while the GIF url and path are still
                // stored on the view.
                holder.stickerImage.initImage_fromFile(sticker.getCartoonFilePath());
                holder.stickerImage.setCartoonFilePath(sticker.getCartoonFilePath());
                holder.stickerImage.setGIFUrl(sticker.getGIFUrl());
                holder.stickerImage.setGIFFilePath(sticker.getGIFFilePath());
                holder.stickerImage.setImageID(sticker.getImageID());
                holder.stickerImage.setIsDeletable(sticker.getIsDeletable());
            } else {
                // size the image to a quarter of the device height, keeping its aspect ratio
                stickerImageParams.width = (int) (layoutHeight * Util.getAspectRatio(sticker.getGIFFilePath()));
                stickerImageParams.height = layoutHeight;
                // Without a cartoon file the first row falls back to its GIF file, drawn round or
                // square according to roundImage.
                holder.stickerImage.initFile(sticker.getGIFFilePath(), roundImage);
                holder.stickerImage.setGIFFilePath(sticker.getGIFFilePath());
                holder.stickerImage.setGIFUrl(sticker.getGIFUrl());
                holder.stickerImage.setCartoonFilePath(sticker.getCartoonFilePath());
                holder.stickerImage.setImageID(sticker.getImageID());
                holder.stickerImage.setIsDeletable(sticker.getIsDeletable());
            }
        } else if (position != 0) {
            // size the image to a quarter of the device height, keeping its aspect ratio
            stickerImageParams.width = (int) (layoutHeight * Util.getAspectRatio(sticker.getGIFFilePath()));
            stickerImageParams.height = layoutHeight;
            // Every row after the first plays its GIF regardless of the deletable flag.
            holder.stickerImage.initFile(sticker.getGIFFilePath(), roundImage);
            holder.stickerImage.setGIFFilePath(sticker.getGIFFilePath());
            holder.stickerImage.setGIFUrl(sticker.getGIFUrl());
            holder.stickerImage.setCartoonFilePath(sticker.getCartoonFilePath());
            holder.stickerImage.setImageID(sticker.getImageID());
            holder.stickerImage.setIsDeletable(sticker.getIsDeletable());
        } else {
            // here we know, that it is the first item and it can be deleted
            if (sticker.getIsDeletable()) {
                // size the image to a quarter of the device height, keeping its aspect ratio
                stickerImageParams.width = (int) (layoutHeight * Util.getAspectRatio(sticker.getGIFFilePath()));
                stickerImageParams.height = layoutHeight;
                holder.stickerImage.initFile(sticker.getGIFFilePath(), roundImage);
                holder.stickerImage.setGIFFilePath(sticker.getGIFFilePath());
                holder.stickerImage.setGIFUrl(sticker.getGIFUrl());
                holder.stickerImage.setCartoonFilePath(sticker.getCartoonFilePath());
                holder.stickerImage.setImageID(sticker.getImageID());
                holder.stickerImage.setIsDeletable(sticker.getIsDeletable());
            }
        }
        // The parameters were changed in place and are set back so the view applies the new size.
        holder.stickerImage.setLayoutParams(stickerImageParams);
    }

    @Override
    public int getItemCount() {
        return mStickers.size();
    }

    public Sticker getItem(int position) {
        return mStickers.get(position);
    }

    public void addAll(ArrayList<Sticker> stickers) {
        mStickers.beginBatchedUpdates();
        mStickers.addAll(stickers);
        mStickers.endBatchedUpdates();
        notifyDataSetChanged();
    }

    public void replaceAll(ArrayList<Sticker> stickers) {
        notifyDataSetChanged();
        ArrayList<Sticker> stickersToRemove = new ArrayList<>();
        // remove all items from the mStickers
        int listSize = mStickers.size();
        // Removals are collected first because each remove shifts the indexes that get(i) reads.
        for (int i = 0; i < listSize; i++) {
            stickersToRemove.add(mStickers.get(i));
        }
        // Unlike addAll, no full refresh follows; the batched removes and adds reach the adapter
        // as change events when the batch ends.
        mStickers.beginBatchedUpdates();
        for (Sticker stickerToRemove : stickersToRemove) {
            mStickers.remove(stickerToRemove);
        }
        for (Sticker sticker : stickers) {
            // A sticker whose image id matches one already in the list replaces it rather than
            // adding a second row.
            mStickers.add(sticker);
        }
        mStickers.endBatchedUpdates();
    }

    public void clear() {
        mStickers.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    private void instantiateSortedList() {
        mStickers = new SortedList<>(Sticker.class, new SortedListAdapterCallback<Sticker>(this) {

            @Override
            public int compare(Sticker o1, Sticker o2) {
                int result = 0;
                // Matching image ids tie at 0, and so does any pair where either id is null.
                if (areItemsTheSame(o1, o2)) {
                    result = 0;
                } else if (o1.getImageID() != null && o2.getImageID() != null) {
                    // The first character of each image id is dropped, so "s12" and "s3" compare
                    // "12" with "3" and "s12" sorts first as a string.
                    String fileName1 = o1.getImageID().substring(1);
                    String fileName2 = o2.getImageID().substring(1);
                    // Only o1's flag picks the mode: if it is deletable the trimmed ids decide,
                    // otherwise the GIF file paths do.
                    if (o1.getIsDeletable()) {
                        result = fileName1.compareTo(fileName2);
                    } else {
                        result = o1.getGIFFilePath().compareTo(o2.getGIFFilePath());
                    }
                }

                return result;
            }

            @Override
            public boolean areContentsTheSame(Sticker oldItem, Sticker newItem) {
                // A null old path counts as unchanged content, so no change event is sent for it.
                return oldItem.getGIFFilePath() == null || oldItem.getGIFFilePath().equals(newItem.getGIFFilePath());
            }

            @Override
            public boolean areItemsTheSame(Sticker item1, Sticker item2) {
                // Two stickers without image ids never count as the same item.
                return item1.getImageID() != null && item2.getImageID() != null && item1.getImageID().equals(item2.getImageID());
            }
        });
    }

}
