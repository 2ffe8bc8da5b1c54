package com.coui.appcompat.floatingactionbutton;

// Stands in for the device maker's SDK class of the same name: one entry of the floating button's
// menu (its id, icon and label).

public class COUIFloatingButtonItem {
    private final int id;
    private final int iconRes;
    private final int labelRes;

    private COUIFloatingButtonItem(a_2 builder) {
        id = builder.id;
        iconRes = builder.iconRes;
        labelRes = builder.labelRes;
    }

    /** The id the item was built with. */
    public int getFloatingButtonItemLocation() {
        return id;
    }

    int getIconRes() {
        return iconRes;
    }

    int getLabelRes() {
        return labelRes;
    }

    /** Builder: new a_2(id, iconRes).a(labelRes).a() */
    public static class a_2 {
        private final int id;
        private final int iconRes;
        private int labelRes;

        public a_2(int id, int iconRes) {
            this.id = id;
            this.iconRes = iconRes;
        }

        /** Sets the label text resource. */
        public a_2 a(int labelRes) {
            this.labelRes = labelRes;
            return this;
        }

        /** Builds the item. */
        public COUIFloatingButtonItem a() {
            return new COUIFloatingButtonItem(this);
        }
    }
}
