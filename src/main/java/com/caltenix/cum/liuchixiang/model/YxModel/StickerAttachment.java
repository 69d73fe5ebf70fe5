/*
 * Carries a sticker's catalog and chartlet with type fixed to TYPE_STICKER. The field names are
 * the JSON keys that toJson writes and the parser reads back, so renaming them changes the wire
 * format.
 */
package com.caltenix.cum.liuchixiang.model.YxModel;

/** A sticker: the image assets://sticker/{catalog}/{chartlet}.png. */
public class StickerAttachment extends CustomAttachment {
    private final String catalog;
    private final String chartlet;

    public StickerAttachment(String category, String name) {
        super(TYPE_STICKER);
        this.catalog = category;
        this.chartlet = name;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getChartlet() {
        return chartlet;
    }
}
