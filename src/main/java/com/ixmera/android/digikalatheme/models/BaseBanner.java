package com.ixmera.android.digikalatheme.models;

public class BaseBanner {

    /**
     * image and option stay null when the JSON leaves them out.
     */
    public String name;
    public Image image;
    public Option option;

    /**
     * Where a banner leads: link_type is "cat", "prod" or "external"; the getters never return
     * null.
     */
    public static class Option {

        /**
         * Unlike the three values below, link_type has no getter that guards against null.
         */
        public String link_type;
        public String cat;
        public String product;
        public String external;

        public String getCat() {
            return cat == null ? "" : cat;
        }

        public String getProduct() {
            return product == null ? "" : product;
        }

        public String getExternal() {
            return external == null ? "" : external;
        }
    }
}
