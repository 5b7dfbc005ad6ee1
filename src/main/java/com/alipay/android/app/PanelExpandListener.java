/*
 * Toggles one Panel together with PanelCollapseListener. This side hides subCells and
 * collapsedIcon and shows expandCells and expandedIcon; the other side reverses all four.
 */
package com.alipay.android.app;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Clicking a collapsed Panel expands it: the expand cells and the up indicator show.
 */
class PanelExpandListener implements View.OnClickListener
{

    private final LinearLayout subCells;
    private final LinearLayout expandCells;
    private final ImageView expandedIcon;
    private final ImageView collapsedIcon;

    /**
     * The cashier argument is not stored; only the four views are kept.
     */
    PanelExpandListener(Cashier cashier, LinearLayout subCells, LinearLayout expandCells, ImageView expandedIcon, ImageView collapsedIcon)
    {
        this.subCells = subCells;
        this.expandCells = expandCells;
        this.expandedIcon = expandedIcon;
        this.collapsedIcon = collapsedIcon;
    }

    @Override
    public void onClick(View view)
    {
        // GONE rather than INVISIBLE, so the collapsed content and its icon take no space while
        // expanded.
        subCells.setVisibility(View.GONE);
        collapsedIcon.setVisibility(View.GONE);
        expandCells.setVisibility(View.VISIBLE);
        expandedIcon.setVisibility(View.VISIBLE);
    }
}
