// Stand-in for MeowBottomNavigation (a bottom navigation view): the library is not served here.
package com.etebarian.meowbottomnavigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A row of one tappable icon per model. The shown model is selected and opaque, the others are
 * faded. A tap shows the tapped model and then calls the click listener with it; show() alone
 * does not call the listener.
 */
public class MeowBottomNavigation extends LinearLayout {

    public static class Model {
        private final int id;
        private final int icon;

        public Model(int id, int icon) {
            this.id = id;
            this.icon = icon;
        }

        public int getId() {
            return id;
        }

        public int getIcon() {
            return icon;
        }
    }

    private final ArrayList<Model> models = new ArrayList<>();
    private final ArrayList<ImageView> iconViews = new ArrayList<>();
    private Function1<Model, Unit> onClickMenuListener;
    private int shownId = -1;

    public MeowBottomNavigation(Context context) {
        this(context, null);
    }

    public MeowBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void add(final Model model) {
        ImageView iconView = new ImageView(getContext());
        iconView.setImageResource(model.getIcon());
        iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        iconView.setPadding(padding, padding, padding, padding);
        iconView.setOnClickListener(v -> {
            show(model.getId(), true);
            if (onClickMenuListener != null) onClickMenuListener.invoke(model);
        });
        addView(iconView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        models.add(model);
        iconViews.add(iconView);
        refreshShown();
    }

    /**
     * enableAnimation is ignored and the icons switch at once, whereas the library animates the
     * move to the new item when it is true.
     */
    public void show(int id, boolean enableAnimation) {
        shownId = id;
        refreshShown();
    }

    public void setOnClickMenuListener(Function1<Model, Unit> listener) {
        onClickMenuListener = listener;
    }

    private void refreshShown() {
        for (int i = 0; i < models.size(); i++) {
            boolean shown = models.get(i).getId() == shownId;
            iconViews.get(i).setSelected(shown);
            iconViews.get(i).setAlpha(shown ? 1f : 0.45f);
        }
    }
}
