/*
 * A value holder: the constructor sets the id, page URL, file path and preview path, and only
 * getters follow. CustomCardActivity builds one with an empty file path and the absolute path of
 * the downloaded preview.
 */
package dravotix.stickerapp.adapter.item;

/**
 * A card the user made: its page and its GIF preview.
 */
public class CustomCard {

    private String id;
    private String url;
    private String filePath;
    private String imagePreviewFilePath;

    public CustomCard(String id, String url, String filePath, String imagePreviewFilePath) {
        this.id = id;
        this.url = url;
        this.filePath = filePath;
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

    public String getImagePreviewFilePath() {
        return imagePreviewFilePath;
    }
}
