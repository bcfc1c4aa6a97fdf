/*
 * Provides a screen with four category menu buttons, a book grid and an info panel that stands in
 * for the grid. Subclasses fill the grid in onMenuItemSelected and handle taps in
 * onGridItemClicked. showInfo and showInfoWithAction hide the grid, and selecting a menu button
 * brings it back. selectedMenuItem records the current choice so that only the first button shown
 * is chosen automatically. Grid selection, as when moving focus with keys, highlights one BookView
 * at a time.
 */
package com.dalrovo.english;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrovo.english.activity.BaseActivity;
import com.dalrovo.english.widget.BookView;

/**
 * A screen of category menu buttons beside a grid of books, with an info line (and an optional
 * action button) shown instead of the grid while there are no books. Menu buttons start hidden;
 * the first one shown is chosen at once.
 */
public abstract class CategoryBaseActivity extends BaseActivity {

    /**
     * Protected so subclasses can set and read its adapter.
     */
    protected GridView gridBookcase;
    private Button[] menuItems;
    private LinearLayout infoLayout;
    private TextView txtInfo;
    private Button btnInfoAction;
    /**
     * Null until a menu button is first selected; while null, showCategoryMenuButton selects the
     * button it shows.
     */
    private View selectedMenuItem;
    /**
     * The only BookView currently highlighted, or null when the grid has no selection.
     */
    private BookView selectedBookView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        gridBookcase = (GridView) findViewById(R.id.gridBookcase);
        infoLayout = (LinearLayout) findViewById(R.id.infoLayout);
        txtInfo = (TextView) findViewById(R.id.txtInfo);
        btnInfoAction = (Button) findViewById(R.id.btnInfoAction);
        // There are exactly four buttons, so getMenuItemByIndex accepts 0 to 3 and any other index
        // throws ArrayIndexOutOfBoundsException.
        menuItems = new Button[]{(Button) findViewById(R.id.menuItem0), (Button) findViewById(R.id.menuItem1),
                (Button) findViewById(R.id.menuItem2), (Button) findViewById(R.id.menuItem3)};

        for (Button menuItem : menuItems) {
            menuItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectMenuItem(v);
                }
            });
        }
        gridBookcase.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onGridItemClicked(parent, view, position, id);
            }
        });
        gridBookcase.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The old highlight is cleared before the new one is set, so at most one book is
                // highlighted.
                if (selectedBookView != null) {
                    selectedBookView.onSelected(false);
                }
                // The cast assumes every grid item is a BookView.
                selectedBookView = (BookView) view;
                selectedBookView.onSelected(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if (selectedBookView != null) {
                    selectedBookView.onSelected(false);
                    selectedBookView = null;
                }
            }
        });
    }

    public Button getMenuItemByIndex(int index) {
        return menuItems[index];
    }

    public void showCategoryMenuButton(Button button) {
        button.setVisibility(View.VISIBLE);
        // Only the first button shown is selected and focused; buttons shown later just become
        // visible and leave the current choice alone.
        if (selectedMenuItem == null) {
            selectMenuItem(button);
            button.requestFocus();
        }
    }

    public void showInfo(String text) {
        showInfoWithAction(text, null, null);
    }

    public void showInfoWithAction(String text, String actionText, View.OnClickListener action) {
        gridBookcase.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
        txtInfo.setText(text);
        // A null action hides the button and clears its listener. With an action, the button takes
        // focus so it can be pressed at once.
        btnInfoAction.setVisibility(action == null ? View.GONE : View.VISIBLE);
        btnInfoAction.setText(actionText);
        btnInfoAction.setOnClickListener(action);
        if (action != null) {
            btnInfoAction.requestFocus();
        }
    }

    private void selectMenuItem(View menuItem) {
        selectedMenuItem = menuItem;
        // Marks only the chosen button as selected and clears the mark on the other three.
        for (Button item : menuItems) {
            item.setSelected(item == menuItem);
        }
        // The grid is restored before the subclass hook runs, so the hook can still call showInfo
        // to hide it again.
        infoLayout.setVisibility(View.GONE);
        gridBookcase.setVisibility(View.VISIBLE);
        onMenuItemSelected(menuItem);
    }

    public abstract void onMenuItemSelected(View view);

    public abstract void onGridItemClicked(AdapterView<?> parent, View view, int position, long id);
}
