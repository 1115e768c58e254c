/*
 * Holds one sticker's data for the adapter: its list position, two IDs, a GIF URL and file path, a
 * cartoon file path, and two flags. The constructor sets all of them together, and the getters and
 * setters change them later without any checks.
 */
package dravotix.stickerapp.adapter.item;

public class Sticker {

    private int position;
    private String GIFUrl;
    private String GIFFilePath;
    private String CartoonFilePath;
    private String GroupID;
    private String ImageID;

    /**
     * Boxed Boolean, so it can be null, and unboxing a null into a boolean throws
     * NullPointerException. getDeletable and getIsDeletable both read this same field, and both
     * setters write it.
     */
    private Boolean isDeletable;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Boolean getDeletable() {
        return isDeletable;
    }

    public void setDeletable(Boolean deletable) {
        isDeletable = deletable;
    }

    public String getGIFUrl() {
        return GIFUrl;
    }

    public void setGIFUrl(String GIFUrl) {
        this.GIFUrl = GIFUrl;
    }

    public String getGIFFilePath() {
        return GIFFilePath;
    }

    public void setGIFFilePath(String GIFFilePath) {
        this.GIFFilePath = GIFFilePath;
    }

    public String getCartoonFilePath() {
        return CartoonFilePath;
    }

    public void setCartoonFilePath(String cartoonFilePath) {
        CartoonFilePath = cartoonFilePath;
    }

    public String getGroupID() {
        return GroupID;
    }

    public void setGroupID(String groupID) {
        GroupID = groupID;
    }

    public String getImageID() {
        return ImageID;
    }

    public void setImageID(String imageID) {
        ImageID = imageID;
    }

    public Boolean getIsDeletable() {
        return isDeletable;
    }

    public void setIsDeletable(Boolean isDeletable) {
        this.isDeletable = isDeletable;
    }

    /**
     * Also a boxed Boolean that may be null; it is declared after the accessors but the
     * constructor sets it like the other fields.
     */
    private Boolean isCustom;

    public Boolean getCustom() {
        return isCustom;
    }

    public void setCustom(Boolean custom) {
        isCustom = custom;
    }

    /**
     * Assigns each argument straight to its field in order, with no copying and no null checks.
     */
    public Sticker(int _position, String imageID, String group_id, String url, String filePath, String _cartoonFilePath, Boolean IsDeletable, Boolean IsCustom) {
        position = _position;
        ImageID = imageID;
        GroupID = group_id;
        GIFUrl = url;
        GIFFilePath = filePath;
        CartoonFilePath = _cartoonFilePath;
        isDeletable = IsDeletable;
        isCustom = IsCustom;
    }
}
