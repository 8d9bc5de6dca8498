package a2;

/**
 * A tag offered and shown as a token in the tag completion view: a display name, the text it was
 * typed as (e.g. a mail address), and an image url.
 */
public class Tag {
    private String name;
    private String email;
    private String imageUrl;

    public Tag(String name, String email, String imageUrl) {
        this.name = name;
        this.email = email;
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    // The token view writes each token into its text as this string.
    @Override
    public String toString() {
        return email;
    }
}
