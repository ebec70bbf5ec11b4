/*
 * Lays out a fixed-height bar from plain views stacked by gravity in a FrameLayout. On the left is
 * a text view that can carry an icon, in the centre a column with a title and an optional
 * subtitle, on the right a row of actions, and at the bottom a one-pixel line. Setters fill and
 * colour these views after construction, and setTitle splits its argument at the first newline.
 * addAction builds an ImageView for an ImageAction and a TextView for any other TitleBarAction,
 * and it routes each click to performAction.
 */
package cn.fp917.report;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Title bar: left image and text, a centred title ("title\nsubtitle"), actions on the right and a
 * divider line at the bottom.
 */
public class TitleBar extends FrameLayout {
    /**
     * Cached once so dp can turn design units into pixels.
     */
    private final float density = getResources().getDisplayMetrics().density;
    private final TextView leftText = new TextView(getContext());
    private final TextView titleText = new TextView(getContext());
    private final TextView subTitleText = new TextView(getContext());
    private final LinearLayout actions = new LinearLayout(getContext());
    private final View divider = new View(getContext());
    /**
     * Kept so that text actions added later get the colour last passed to setActionTextColor;
     * white until then.
     */
    private int actionTextColor = Color.WHITE;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        leftText.setGravity(Gravity.CENTER_VERTICAL);
        leftText.setTextSize(15);
        leftText.setPadding(dp(8), 0, dp(8), 0);
        addView(leftText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START));
        LinearLayout center = new LinearLayout(context);
        center.setOrientation(LinearLayout.VERTICAL);
        center.setGravity(Gravity.CENTER);
        titleText.setTextSize(18);
        subTitleText.setTextSize(12);
        subTitleText.setVisibility(GONE);
        center.addView(titleText);
        center.addView(subTitleText);
        addView(center, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        addView(actions, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
        // Added last, so it draws over the other children. Its height is one pixel, not one dp,
        // and it shows nothing until setDividerColor gives it a background.
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, 1, Gravity.BOTTOM));
    }

    private int dp(int value) {
        return (int) (value * density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces the height to 48 dp plus the top padding, whatever the parent offers, so
        // setImmersive's padding adds room instead of squeezing the content. At density 3 with a
        // 72 px status bar this gives 144 + 72 = 216 px.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(dp(48) + getPaddingTop(), MeasureSpec.EXACTLY));
    }

    /** Leaves room for the status bar above the bar when the window draws behind it. */
    public void setImmersive(boolean immersive) {
        // Looks up the platform's status bar height resource by name. An id of 0 means it was not
        // found, and the top padding then becomes 0.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int top = immersive && id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
    }

    public void setLeftImageResource(int resId) {
        leftText.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    public void setLeftText(String text) {
        leftText.setText(text);
    }

    public void setLeftTextColor(int color) {
        leftText.setTextColor(color);
    }

    public void setLeftClickListener(OnClickListener listener) {
        leftText.setOnClickListener(listener);
    }

    public void setTitle(String title) {
        // Example: "Visits\nTown" shows "Visits" with the subtitle "Town". With no newline the
        // subtitle is cleared and hidden. Only the first newline splits the text, and title must
        // not be null.
        int i = title.indexOf('\n');
        titleText.setText(i < 0 ? title : title.substring(0, i));
        subTitleText.setText(i < 0 ? "" : title.substring(i + 1));
        subTitleText.setVisibility(i < 0 ? GONE : VISIBLE);
    }

    public void setTitleColor(int color) {
        titleText.setTextColor(color);
    }

    public void setSubTitleColor(int color) {
        subTitleText.setTextColor(color);
    }

    public void setDividerColor(int color) {
        divider.setBackgroundColor(color);
    }

    public void setActionTextColor(int color) {
        actionTextColor = color;
        // Recolours only the TextView children, so image actions keep their look.
        for (int i = 0; i < actions.getChildCount(); i++) {
            if (actions.getChildAt(i) instanceof TextView) ((TextView) actions.getChildAt(i)).setTextColor(color);
        }
    }

    /** Adds the action on the right and returns its view: an ImageView or a TextView. */
    public View addAction(final TitleBarAction action) {
        View view;
        // The branch depends on the action's class, not on which field is set, so a plain
        // TitleBarAction always becomes a TextView.
        if (action instanceof ImageAction) {
            ImageView image = new ImageView(getContext());
            image.setImageResource(action.drawable);
            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            view = image;
        } else {
            TextView text = new TextView(getContext());
            text.setGravity(Gravity.CENTER);
            text.setTextSize(15);
            text.setTextColor(actionTextColor);
            text.setText(action.text);
            view = text;
        }
        view.setPadding(dp(8), 0, dp(8), 0);
        // performAction receives the clicked view, which is the same view this method returns.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                action.performAction(v);
            }
        });
        // Each call appends at the right end of the row, so actions appear from left to right in
        // the order they were added.
        actions.addView(view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    /** A text action; the click on its view calls performAction. */
    public static abstract class TitleBarAction {
        /**
         * Each action uses only one of these: text for a text action and drawable for an image
         * action.
         */
        final String text;
        final int drawable;

        /**
         * Package-private, so only code in this package can set both fields; other callers use the
         * text-only constructor.
         */
        TitleBarAction(String text, int drawable) {
            this.text = text;
            this.drawable = drawable;
        }

        public TitleBarAction(String text) {
            this(text, 0);
        }

        public abstract void performAction(View view);
    }

    /** An image action, shown as an ImageView. */
    public static abstract class ImageAction extends TitleBarAction {
        /**
         * Passes null text, which addAction never reads because an ImageAction always takes the
         * image branch.
         */
        public ImageAction(int drawable) {
            super(null, drawable);
        }
    }
}
