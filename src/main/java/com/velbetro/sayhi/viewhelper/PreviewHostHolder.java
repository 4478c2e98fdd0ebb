/*
 * Wraps a smiley grid adapter so SmileyPreviewHelper can reach its activity and grid mode when it
 * builds a new preview view.
 */
package com.velbetro.sayhi.viewhelper;

/**
 * 将 SmileyGridAdapter 作为预览宿主交给 SmileyPreviewHelper。
 */
final class PreviewHostHolder implements SmileyPreviewHelper.PreviewHost {
    final SmileyPanel.SmileyGridAdapter owner;

    PreviewHostHolder(SmileyPanel.SmileyGridAdapter owner) {
        this.owner = owner;
    }

}
