/*
 * Describes one node of a streak path: an id, an image given either as a resource int or as a URL
 * string, a label, an unlocked flag, an optional dyno with a dug flag, and a list of Decoration
 * layers placed by offset and size. The constructor chosen decides which image source is filled.
 * The other source stays 0 or null until its setter is called.
 */
package com.zalladex.grammarlib.model;

import com.zalladex.grammarlib.config.enums.EnumDynos;

import java.util.List;

public class StreakNodeData {
    private int id;
    private int imageRes;
    private String imageUrl;
    private String label;
    private boolean unlocked;

    /**
     * Null until setDecorations is called; the getter hands back this same list object, so changes
     * made through it affect this node.
     */
    private java.util.List<com.zalladex.grammarlib.model.StreakNodeData.Decoration> decorations;

    private EnumDynos dyno;          // null if none
    private boolean dug;

    /**
     * Resource-based node: imageUrl and label remain null.
     */
    public StreakNodeData(int id, int imageRes, boolean unlocked) {
        this.id = id;
        this.imageRes = imageRes;
        this.unlocked = unlocked;
    }

    /**
     * URL-based node: imageRes remains 0 and label remains null.
     */
    public StreakNodeData(int id, String imageUrl, boolean unlocked) {
        this.id = id;
        this.imageUrl = imageUrl;
        this.unlocked = unlocked;
    }

    public int getId() { return id; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String url) { imageUrl = url; }
    public int getImageRes() { return imageRes; }
    public String getLabel() { return label; }
    public void setImageRes(int r) { imageRes = r; }
    public void setLabel(String s) { label = s; }
    public boolean isUnlocked() { return unlocked; }
    public void setUnlocked(boolean u) { unlocked = u; }
    public List<com.zalladex.grammarlib.model.StreakNodeData.Decoration> getDecorations() { return decorations; }

    public void setDecorations(List<Decoration> d) { decorations = d; }

    public EnumDynos getDyno() { return dyno; }
    public void setDyno(EnumDynos dyno) { this.dyno = dyno; }
    public boolean isDug() { return dug; }
    public void setDug(boolean d) { dug = d; }

    /** Small value for an extra decoration layer */
    public static class Decoration {
        /**
         * The public constructor leaves the type at IMAGE; only the label and badge factories
         * switch it.
         */
        public enum Type { BADGE, IMAGE, LABEL }

        private Type type = Type.IMAGE;
        private int imageRes;
        private String text;      // for LABEL
        private float offsetXDp;
        private float offsetYDp;
        private float widthDp;
        private float heightDp;

        public Decoration(int res, float oxDp, float oyDp, float width, float height) {
            this.imageRes = res; this.offsetXDp = oxDp; this.offsetYDp = oyDp;
            this.widthDp = width; this.heightDp = height;
        }

        /**
         * Builds a text-only layer whose image resource, width and height are all 0, placed by the
         * two offsets alone.
         */
        public static Decoration label(String text, float oxDp, float oyDp) {
            Decoration d = new Decoration(0, oxDp, oyDp, 0, 0);
            d.type = Type.LABEL; d.text = text; return d;
        }

        /**
         * Takes the same fields as the constructor but tags the layer BADGE instead of IMAGE.
         */
        public static Decoration badge(int res, float oxDp, float oyDp, float w, float h) {
            Decoration d = new Decoration(res, oxDp, oyDp, w, h);
            d.type = Type.BADGE; return d;
        }

        public Type getType() { return type; }
        public int getImageRes() { return imageRes; }
        public String getText() { return text; }
        public float getOffsetXDp() { return offsetXDp; }
        public float getOffsetYDp() { return offsetYDp; }
        public float getWidthDp() { return widthDp; }
        public float getHeightDp() { return heightDp; }
    }
}
