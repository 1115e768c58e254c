/*
 * Holds one template's fields exactly as passed in; after construction only the local preview path
 * can change, while the id, page URL, file path and remote preview URL stay fixed.
 */
package dravotix.stickerapp.adapter.item;

/**
 * A card template: the page that makes a card, and its preview image.
 */
public class CardTemplate {

    private String id;
    private String url;
    private String filePath;
    private String imagePreviewUrl;
    private String imagePreviewFilePath;

    public CardTemplate(String id, String url, String filePath, String imagePreviewUrl, String imagePreviewFilePath) {
        this.id = id;
        this.url = url;
        this.filePath = filePath;
        this.imagePreviewUrl = imagePreviewUrl;
        this.imagePreviewFilePath = imagePreviewFilePath;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getImagePreviewUrl() {
        return imagePreviewUrl;
    }

    public String getImagePreviewFilePath() {
        return imagePreviewFilePath;
    }

    /**
     * The only setter: every other field is set once by the constructor, so a template's id and
     * URLs never change.
     */
    public void setImagePreviewFilePath(String imagePreviewFilePath) {
        this.imagePreviewFilePath = imagePreviewFilePath;
    }
}
