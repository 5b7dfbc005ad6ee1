/*
 * Toggles one Panel together with PanelExpandListener. This side hides expandCells and
 * expandedIcon and shows subCells and collapsedIcon; the other side reverses all four.
 */
package com.alipay.android.app;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Clicking an expanded Panel collapses it: the sub-cells and the down indicator show.
 */
class PanelCollapseListener implements View.OnClickListener
{

    private final LinearLayout expandCells;
    private final ImageView expandedIcon;
    private final ImageView collapsedIcon;
    private final LinearLayout subCells;

    /**
     * The cashier argument is not stored; only the four views are kept.
     */
    PanelCollapseListener(Cashier cashier, LinearLayout expandCells, ImageView expandedIcon, ImageView collapsedIcon, LinearLayout subCells)
    {
        this.expandCells = expandCells;
        this.expandedIcon = expandedIcon;
        this.collapsedIcon = collapsedIcon;
        this.subCells = subCells;
    }

    @Override
    public void onClick(View view)
    {
        // GONE rather than INVISIBLE, so the hidden layout and icon take no space while the other
        // pair shows.
        expandCells.setVisibility(View.GONE);
        expandedIcon.setVisibility(View.GONE);
        subCells.setVisibility(View.VISIBLE);
        collapsedIcon.setVisibility(View.VISIBLE);
    }
}
