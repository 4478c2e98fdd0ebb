/*
 * Public data holder for prompt metadata, with no methods or checks.
 */
package app.effect;

public final class PromptMeta {

    public String key;
    public String[] tags;
    public String label;
    public String iconUrl;
    public String imageUrl;
    public long timestamp;
    public int level;
    public int order;

}
