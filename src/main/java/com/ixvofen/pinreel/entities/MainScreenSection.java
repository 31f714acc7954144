/*
 * Describes one row of the main screen list, chosen by type: a template category, a collections
 * group, a single template, or a marker row such as a subtitle or footer. A section may also hold
 * the RecyclerView and adapters used to display it.
 */
package com.ixvofen.pinreel.entities;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvofen.pinreel.ui.mainScreen.templatesScreen.CollectionAdapter;
import com.ixvofen.pinreel.ui.mainScreen.templatesScreen.TemplateAdapter;

public class MainScreenSection {
    public static int TEMPLATE = 1;
    public static int SUBTITLE = 2;
    public static int CATEGORY = 0;
    public static int FOOTER = 3;
    public static int UNDER_FOLD_BANNERS = 4;
    public static int COLLECTIONS = 5;

    public int type;
    public Template template;
    public TemplateCategory category;
    public RecyclerView recyclerView;
    public TemplateAdapter adapter;
    public CollectionAdapter collectionAdapter;


    /**
     * A category of type TYPE_TEMPLATES becomes a CATEGORY row, and any other category type
     * becomes COLLECTIONS.
     */
    public MainScreenSection(TemplateCategory category) {
        this.type = CATEGORY;
        this.category = category;
        if (category.type == TemplateCategory.TYPE_TEMPLATES) {
            type = CATEGORY;
        }else{
            type = COLLECTIONS;
        }
    }
    public MainScreenSection(Template template) {
        this.template = template;
        this.type = TEMPLATE;
    }
    /**
     * For rows that carry no data, such as SUBTITLE or FOOTER. template and category stay null.
     */
    public MainScreenSection(int type) {
        this.type = type;
    }
}
