/*
 * Turns the FloatingActionButton children of a vertical LinearLayout into a menu once inflation
 * finishes. The last button becomes the toggle and every earlier one becomes an item, kept in
 * layout order. Toggle clicks flip the shared opened flag through setOpened. Item clicks close the
 * menu before calling the listener. setOpened shows or hides each item together with any
 * non-button view placed directly before it, so a label must sit just above its button in the
 * layout.
 */
package floating.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical column of FloatingActionButtons declared in the layout: the menu items first, the
 * button that opens and closes the menu last. The items start hidden; the toggle shows or hides
 * them, and tapping an item closes the menu and reports the item's index (its position among the
 * items, from 0) to the listener.
 */
public class FloatingActionMenu extends LinearLayout {

    /**
     * Called when a menu item is tapped, after the menu has closed.
     */
    public interface OnMenuItemClickListener {
        void onMenuItemClick(FloatingActionMenu menu, int index, FloatingActionButton button);
    }

    /**
     * Items in layout order; an item's position here is the index passed to the listener, e.g.
     * with buttons A, B and toggle T, tapping B reports 1.
     */
    private final List<FloatingActionButton> items = new ArrayList<FloatingActionButton>();
    /**
     * Stays null when the layout has no FloatingActionButton, and then no clicks are wired.
     */
    private FloatingActionButton toggle;
    private boolean opened = false;
    private OnMenuItemClickListener listener;

    public FloatingActionMenu(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Sorts the inflated buttons into items and the toggle, wires their clicks and hides the
     * items.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only FloatingActionButton children are gathered, so other views placed between them
        // never become the toggle or an item.
        List<FloatingActionButton> buttons = new ArrayList<FloatingActionButton>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof FloatingActionButton) {
                buttons.add((FloatingActionButton) child);
            }
        }
        // With no buttons there is no toggle, and returning here leaves every child as the layout
        // set it.
        if (buttons.isEmpty()) {
            return;
        }
        toggle = buttons.remove(buttons.size() - 1);
        items.addAll(buttons);

        toggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setOpened(!opened);
            }
        });
        for (int i = 0; i < items.size(); i++) {
            // Copied into finals so each anonymous listener captures its own index and button.
            final int index = i;
            final FloatingActionButton item = items.get(i);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing first means the items are already hidden when the listener runs.
                    setOpened(false);
                    if (listener != null) {
                        listener.onMenuItemClick(FloatingActionMenu.this, index, item);
                    }
                }
            });
        }
        // Also sets opened to false, so the first toggle tap opens the menu.
        setOpened(false);
    }

    private void setOpened(boolean opened) {
        this.opened = opened;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A word label stands just before its button and shows with it.
            View button = child instanceof FloatingActionButton ? child : getChildAt(i + 1);
            // Only item buttons are in items, so the toggle is never hidden. A non-button child in
            // last place reads past the end, gets null and matches nothing.
            if (items.contains(button)) {
                child.setVisibility(opened ? View.VISIBLE : View.GONE);
            }
        }
    }
}
