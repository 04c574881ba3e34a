/*
 * Callback taking the list item that has just become selected.
 */
package unnamed;

public interface ProgramListener {
    void onItemSelected(ListItemView item);
}
