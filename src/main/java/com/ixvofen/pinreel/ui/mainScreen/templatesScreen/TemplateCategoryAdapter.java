/*
 * Drives the main templates screen's vertical list, whose rows live in one ordered list of
 * sections: category and collection rows that each hold their own horizontal list, a banner card,
 * a subtitle, single template cards and a footer. setItems lays out the category rows and the
 * banner and subtitle around them, while setTemplates, addTemplates and showFooter append after
 * whatever is already there. Each category row lazily builds a child adapter, caches it in its
 * section and records its bound inner RecyclerView there. tryAnimateRow later hands that list to
 * the shared ExoplayerPlaybackHelper. Clicks from cards, child adapters and buttons are passed on
 * to the Callback given by the host.
 */
package com.ixvofen.pinreel.ui.mainScreen.templatesScreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.button.MaterialButton;
import com.ixvofen.pinreel.Config;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.Collection;
import com.ixvofen.pinreel.entities.MainScreenSection;
import com.ixvofen.pinreel.entities.Template;
import com.ixvofen.pinreel.entities.TemplateCategory;
import com.ixvofen.pinreel.helpers.Mem;
import com.ixvofen.pinreel.services.UserService;
import com.ixvofen.pinreel.ui.mainScreen.templatesScreen.exoplayer.ExoplayerPlaybackHelper;

import java.util.ArrayList;
import java.util.List;

public class TemplateCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes. getItemViewType returns each section's own type and onCreateViewHolder
     * compares it with these, so MainScreenSection's type values have to match them; any type that
     * matches none falls through to the subtitle layout.
     */
    protected static int TEMPLATE = 1;
    protected static int CATEGORY = 0;
    protected static int SUBTITLE = 2;
    protected static int FOOTER = 3;

    protected static int COLLECTIONS = 5;

    protected static int UNDER_FOLD_BANNERS = 4;
    final int UNDER_FOLD_BANNER_POS = 2;


    /**
     * Rows in display order, so an index here is the adapter position. Each section also caches
     * its child adapter and, while bound, its inner RecyclerView.
     */
    private List<MainScreenSection> sections = new ArrayList<>();
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    /**
     * Read once from Mem in the constructor; when true, thumbnail loads ask Glide to skip its
     * memory cache.
     */
    boolean hasSmallRam = false;

    /**
     * Guard so that only one delayed first playback in animateFirstTime acts; setItems and
     * setTemplates reset it to false.
     */
    boolean hasAnimatedFirstTime = false;

    /**
     * Index into Config.DESIGN_SIZES_WIDTH and DESIGN_SIZES_HEIGHT used for card aspect ratios; it
     * is also passed to child adapters and to viewAll.
     */
    int size = 0;
    Context context;

    Callback callback;

    ExoplayerPlaybackHelper exoplayerPlaybackHelper;


    public TemplateCategoryAdapter(Context context, ExoplayerPlaybackHelper exoplayerPlaybackHelper, Callback callback) {
        this.hasSmallRam = Mem.hasSmallRam(context);
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.callback = callback;
        this.exoplayerPlaybackHelper = exoplayerPlaybackHelper;
    }

    /**
     * Rebuilds the rows from scratch: categories 0 and 1, then the banner card, then categories 2
     * onward, then the subtitle. With fewer than 4 categories it returns without touching the list
     * or notifying. Example: 5 categories give c0, c1, banner, c2, c3, c4, subtitle, which is
     * seven rows with the banner at index 2. Cached child adapters are dropped along with the old
     * sections.
     */
    public void setItems(List<TemplateCategory> categories, int size) {
        if (categories.size() < 4) return;
        sections.clear();
        sections.add(new MainScreenSection(categories.get(0)));
        sections.add(new MainScreenSection(categories.get(1)));

        sections.add(new MainScreenSection(MainScreenSection.UNDER_FOLD_BANNERS));

        for (int i = 2; i < categories.size(); i++) {
            sections.add(new MainScreenSection(categories.get(i)));
        }
        sections.add(new MainScreenSection(MainScreenSection.SUBTITLE));

        this.size = size;
        hasAnimatedFirstTime = false;
        notifyDataSetChanged();
    }

    /**
     * Appends one card per template after the existing rows without clearing them, then redraws
     * the whole list and re-arms the first-time playback.
     */
    public void setTemplates(List<Template> templates) {
        for (int i = 0; i < templates.size(); i++) {
            sections.add(new MainScreenSection(templates.get(i)));
        }
        hasAnimatedFirstTime = false;
        notifyDataSetChanged();
    }

    public void addTemplates(List<Template> templates) {
        // Read before appending so the inserted range starts at the old end. For example, 7 rows
        // plus 10 templates notifies positions 7 through 16.
        int index = getItemCount();
        for (int i = 0; i < templates.size(); i++) {
            sections.add(new MainScreenSection(templates.get(i)));
        }
        notifyItemRangeInserted(index, templates.size());
    }

    /**
     * Appends the footer after whatever sections exist, so call it after the last templates are
     * added.
     */
    public void showFooter() {
        // The new footer is the last element, so its position is size minus one.
        sections.add(new MainScreenSection(MainScreenSection.FOOTER));
        notifyItemInserted(sections.size() - 1);
    }


    // inflates the row layout from xml when needed
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Both row kinds with a horizontal list inflate the same category layout; only the holder
        // class differs.
        if (viewType == COLLECTIONS) {
            View view = mInflater.inflate(R.layout.item_template_category, parent, false);
            return new CollectionViewHolder(view);

        } else if (viewType == CATEGORY) {
            View view = mInflater.inflate(R.layout.item_template_category, parent, false);
            return new CategoryViewHolder(view);
        } else if (viewType == TEMPLATE) {
            View view = mInflater.inflate(R.layout.item_template_search, parent, false);
            return new TemplateViewHolder(view);
        } else if (viewType == FOOTER) {
            View view = mInflater.inflate(R.layout.item_template_footer, parent, false);
            return new FooterViewHolder(view);
        } else if (viewType == UNDER_FOLD_BANNERS) {
            View view = mInflater.inflate(R.layout.item_main_screen_premium_card, parent, false);
            return new BannersViewHolder(view);
        } else {
            View view = mInflater.inflate(R.layout.item_template_subtitle, parent, false);
            return new SubtitleViewHolder(view);
        }
    }


    // binds the data to each row
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof TemplateViewHolder) {
            TemplateViewHolder viewHolder = (TemplateViewHolder) holder;
            //fix the height of the image
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(viewHolder.back);
            // The ratio string is H,width:height taken from the Config tables at index size. For
            // example, entries 4 and 5 give H,4:5. The image height then follows from its width
            // before any bitmap arrives; size must be a valid index into both tables.
            constraintSet.setDimensionRatio(viewHolder.img.getId(), "H," + Config.DESIGN_SIZES_WIDTH[size] + ":" + Config.DESIGN_SIZES_HEIGHT[size]);
            constraintSet.applyTo(viewHolder.back);

            if (sections.get(position).template.getDesign() != null) {
                // Loads the preview PNG as a bitmap at half the target size (sizeMultiplier 0.5),
                // with a 500 ms cross-fade and fit-center scaling.
                RequestBuilder<Bitmap> requestBuilder = Glide.with(context)
                        .asBitmap()
                        .load(sections.get(position).template.getDesign().prevPngUrl)
                        .transition(BitmapTransitionOptions.withCrossFade(500))
                        .sizeMultiplier(0.5f);

                requestBuilder = requestBuilder.apply(RequestOptions.fitCenterTransform());

                if (hasSmallRam)
                    requestBuilder.skipMemoryCache(true);

                requestBuilder.into(viewHolder.img);
            } else {
                // Cancels any pending load and removes the bitmap left by an earlier binding of
                // this reused holder.
                Glide.with(context).clear(viewHolder.img);
            }

            //check if template is just a draft
            if (sections.get(position).template.draft) {
                // Each badge is set to either visible or gone on every bind, because holders are
                // reused across positions and would otherwise keep an old state.
                viewHolder.draft.setVisibility(View.VISIBLE);
            } else {
                viewHolder.draft.setVisibility(View.GONE);
            }

            //premium
            if (sections.get(position).template.premium && !UserService.isPremium(context)) {
                // The premium badge appears only for premium templates while the user is not
                // premium.
                viewHolder.premium.setVisibility(View.VISIBLE);
            } else {
                viewHolder.premium.setVisibility(View.GONE);
            }

            //new
            if (sections.get(position).template.newItem) {
                viewHolder.newItem.setVisibility(View.VISIBLE);
            } else {
                viewHolder.newItem.setVisibility(View.GONE);
            }


        } else if (holder instanceof CategoryViewHolder) {

            CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
            TemplateCategory category = sections.get(position).category;
            // A null category leaves this holder exactly as it was before.
            if (category != null) {
                viewHolder.categoryName.setText(category.name);
                // Stored so tryAnimateRow can reach this row's inner list; onViewRecycled clears
                // it again.
                sections.get(position).recyclerView = viewHolder.templateList;
                //set adapter to the category's recyclerview
                viewHolder.templateList.setTag("" + position);

                // Cached in the section, so rebinding the same position reuses the same child
                // adapter; the position tag set above becomes its recycle view id.
                TemplateAdapter adapter = getTemplateAdapter(position);
                adapter.setRecycleViewId((String) viewHolder.templateList.getTag());
                viewHolder.templateList.setAdapter(adapter);


                // Binding the first row arms the delayed first playback.
                if (position == 0) {
                    //allow template category 1 to animate for first time
                    animateFirstTime();
                }
            }

        } else if (holder instanceof CollectionViewHolder) {
            CollectionViewHolder viewHolder = (CollectionViewHolder) holder;
            TemplateCategory category = sections.get(position).category;
            if (category != null) {
                viewHolder.categoryName.setText(category.name);

                // Cached in the section in the same way as the template child adapter.
                CollectionAdapter adapter = getCollectionAdapter(position);
                viewHolder.templateList.setAdapter(adapter);
            }

        } else if (holder instanceof SubtitleViewHolder) {
            SubtitleViewHolder viewHolder = (SubtitleViewHolder) holder;
            viewHolder.categoryName.setText(context.getString(R.string.all_templates));

        } else if (holder instanceof BannersViewHolder) {

            BannersViewHolder viewHolder = (BannersViewHolder) holder;


        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder viewHolder = (FooterViewHolder) holder;

        }

    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // NO_POSITION (-1) comes back once the holder is detached from its item, so there is no
        // section to update.
        int position = holder.getBindingAdapterPosition();
        if (position < 0) return;
        Log.v("rec", "recycle: " + position);

        if (holder instanceof CategoryViewHolder) {
            // Drops the stale inner list so tryAnimateRow reports false for this row until it is
            // bound again.
            sections.get(position).recyclerView = null;
        }
    }

    /**
     * Returns firstVis unchanged; lastVis is only logged.
     */
    public int getVisibleCategory(int firstVis, int lastVis) {
        int i = firstVis;
        Log.v("animate", "firstVis: " + firstVis + "lastVis: " + lastVis);
        return i;
    }


    /**
     * Starts playback in a category row's inner list. It returns false for a negative position or
     * for a row whose inner list is not bound right now. It returns true for a position past the
     * end, or after the playback helper has refreshed the list.
     */
    public boolean tryAnimateRow(int position) {
        if (position < 0) return false;

        if (position >= sections.size())
            return true;


        RecyclerView recyclerView = sections.get(position).recyclerView;

        if (recyclerView == null) {
            return false;
        }
        exoplayerPlaybackHelper.refresh(recyclerView);
        return true;
    }

    int animatePos = 0;

    /**
     * Waits 500 ms on the main looper. Only the first callback after a reset acts, because it sets
     * the flag before calling tryAnimateRow(0). A false result is not retried until setItems or
     * setTemplates resets the flag.
     */
    public void animateFirstTime() {


        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            if (!hasAnimatedFirstTime) {
                Log.v("exovid", "animateFirstTime");
                hasAnimatedFirstTime = true;
                tryAnimateRow(0);
            }
        }, 500);

    }


    // total number of rows
    @Override
    public int getItemCount() {
        return sections.size();
    }

    /**
     * Counts only template-card rows, so category, banner, subtitle and footer rows are left out.
     */
    public int getTemplateCount() {
        int count = 0;
        for (int i = 0; i < sections.size(); i++) {
            if (sections.get(i).type == TEMPLATE)
                count++;
        }
        return count;
    }

    // stores and recycles views as they are scrolled off screen
    public class TemplateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView img;
        LinearLayout draft;
        LinearLayout newItem;
        LinearLayout premium;
        ImageView placeholder;
        ConstraintLayout back;

        TemplateViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.image);
            back = itemView.findViewById(R.id.back);

            //to handle click events
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            draft = itemView.findViewById(R.id.draft);
            newItem = itemView.findViewById(R.id.newItem);
            premium = itemView.findViewById(R.id.premium);


        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives -1 while the item is pending removal or the data is being
            // relaid, so the click is dropped instead of indexing the list.
            int position = getAdapterPosition();
            if (position < 0) return;
            callback.openDesignTemplate(sections.get(position).template);
        }

        @Override
        public boolean onLongClick(View view) {
            int position = getAdapterPosition();
            if (position < 0) return false;
            // The template comes from the clicked card's own section.
            callback.onDesignLongClick(sections.get(position).template);
            // Consumed, so releasing the press does not also open the template.
            return true;
        }
    }

    public class SubtitleViewHolder extends RecyclerView.ViewHolder {
        TextView categoryName;

        SubtitleViewHolder(View itemView) {
            super(itemView);
            categoryName = itemView.findViewById(R.id.categoryName);
        }
    }

    public class BannersViewHolder extends RecyclerView.ViewHolder {

        BannersViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView categoryName;
        MaterialButton viewAll;
        RecyclerView templateList;

        CategoryViewHolder(View itemView) {
            super(itemView);
            categoryName = itemView.findViewById(R.id.categoryName);
            viewAll = itemView.findViewById(R.id.viewAll);
            templateList = itemView.findViewById(R.id.templateList);

            // A grid with one span in horizontal orientation lays the cards out as a single row
            // that scrolls sideways.
            GridLayoutManager mLayoutManager = new GridLayoutManager(context, 1, RecyclerView.HORIZONTAL, false);
            templateList.setLayoutManager(mLayoutManager);

            // Registered once when the holder is created, not on each bind, so the playback helper
            // follows this inner list for as long as the holder lives.
            exoplayerPlaybackHelper.register(templateList, false);
            viewAll.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position < 0) return;
            // Passes the row's category and the current size index to the host.
            callback.viewAll(sections.get(position).category, size);
        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }

    public class CollectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView categoryName;
        MaterialButton viewAll;
        RecyclerView templateList;

        CollectionViewHolder(View itemView) {
            super(itemView);
            categoryName = itemView.findViewById(R.id.categoryName);
            viewAll = itemView.findViewById(R.id.viewAll);
            templateList = itemView.findViewById(R.id.templateList);

            // Same row shape as CategoryViewHolder, but this inner list is neither registered with
            // the playback helper nor stored in its section, so tryAnimateRow never reaches it.
            GridLayoutManager mLayoutManager = new GridLayoutManager(context, 1, RecyclerView.HORIZONTAL, false);
            templateList.setLayoutManager(mLayoutManager);

            viewAll.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position < 0) return;
            callback.viewAll(sections.get(position).category, size);
        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        FooterViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // A short press and a long press both open the same destination.
            callback.openInstagram();

        }

        @Override
        public boolean onLongClick(View view) {
            callback.openInstagram();
            // Consumed, so releasing the press does not open it a second time.
            return true;
        }
    }

    // view type of the section at this position
    @Override
    public int getItemViewType(int position) {
        // The type comes straight from the section, so a row's layout is fixed when its section is
        // made.
        return sections.get(position).type;
    }

    /**
     * Lazily builds the child adapter for a category row from its templates, the size index and
     * the row position, and stores it in the section. It returns null for a negative position.
     * Because size is captured at creation, a later size only reaches adapters made after setItems
     * clears the old sections.
     */
    private TemplateAdapter getTemplateAdapter(int position) {
        if (position < 0) return null;
        if (sections.get(position).adapter == null) {
            sections.get(position).adapter = new TemplateAdapter(context, exoplayerPlaybackHelper, sections.get(position).category.templates, size, position);
            sections.get(position).adapter.setClickListener(new TemplateAdapter.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position, Template item) {
                    callback.openDesignTemplate(item);
                }

                @Override
                public void onItemLongClick(View view, int position, Template item) {
                    callback.onDesignLongClick(item);
                }

                @Override
                public void onViewAll(int categoryPos) {
                    // Uses the outer row position captured when the adapter was made and ignores
                    // categoryPos; the position parameters of the two click methods above shadow
                    // it.
                    callback.viewAll(sections.get(position).category, size);
                }
            });
        }
        return sections.get(position).adapter;
    }

    private CollectionAdapter getCollectionAdapter(int position) {
        if (position < 0) return null;
        if (sections.get(position).collectionAdapter == null) {
            // Built from the category's collections with the same size and row position, then
            // cached in the section until setItems clears the list.
            sections.get(position).collectionAdapter = new CollectionAdapter(context, sections.get(position).category.collections, size, position);
            sections.get(position).collectionAdapter.setClickListener(new CollectionAdapter.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position, Collection item) {
                    callback.openCollection(item);
                }

                @Override
                public void onItemLongClick(View view, int position, Collection item) {
                    callback.onCollectionLongClick(item);
                }

                @Override
                public void onViewAll(int categoryPos) {
                    // Like the template adapter, this uses the captured row position rather than
                    // categoryPos.
                    callback.viewAll(sections.get(position).category, size);
                }
            });
        }
        return sections.get(position).collectionAdapter;
    }


    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position, TemplateCategory item);

        void onItemLongClick(View view, int position, TemplateCategory item);

    }

    /**
     * Host actions this adapter calls: open a template or a collection, handle long presses on
     * either, show all items of a category with the current size index, and the footer action.
     */
    public interface Callback {
        void openDesignTemplate(Template template);

        void openCollection(Collection collection);

        void viewAll(TemplateCategory category, int size);

        void onDesignLongClick(Template item);

        void onCollectionLongClick(Collection item);


        void openInstagram();

    }
}
