package com.caltenix.cum.liuchixiang.others.emoji;

/**
 * Hears taps in the EmoticonPickerView: an emoji key such as "[微笑]" (or "/DEL" for the delete
 * key), or a sticker by its category and name.
 */
public interface IEmoticonSelectedListener {
    void onEmojiSelected(String key);

    void onStickerSelected(String categoryName, String stickerName);
}
