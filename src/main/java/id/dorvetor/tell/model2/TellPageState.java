/*
 * Mutable page state holding a position, a count and visible and selected flags. Visible starts
 * true, while position, count and selected start at 0 or false.
 */
package id.dorvetor.tell.model2;

/**
 *
 * Objective: Handle model for page states
 *
 **/

public final class TellPageState {
    private int position;
    private boolean visible = true;
    private int count;
    private boolean selected;

    public final int getPosition() {
        return this.position;
    }

    public final void setPosition(int position) {
        this.position = position;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final int getCount() {
        return this.count;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    /**
     * Selection is stored independently of visibility; nothing here links the two flags.
     */
    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final boolean isSelected() {
        return this.selected;
    }
}
