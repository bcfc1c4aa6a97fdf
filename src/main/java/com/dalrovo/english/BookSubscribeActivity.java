/*
 * Lists book categories from the download service as menu buttons and shows the selected
 * category's books in a grid. onResume registers with the user object; a successful OnLogin, while
 * categories are not yet loaded, registers this activity as the category listener and requests the
 * four categories. Each available category stores its previews, and its menu button is labeled,
 * tagged with the category and shown. Selecting a menu button rebuilds the grid from that
 * category's previews, and clicking a book opens BookInfoActivity with the preview as JSON.
 * onPause unregisters both the user callback and the category listener.
 */
package com.dalrovo.english;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;
import com.dalrovo.english.activity.UserActivity;
import com.dalrovo.english.bean.Book;
import com.dalrovo.english.user.User;
import com.dalrovo.english.widget.BookView;
import com.dalrovo.english.www.DownloadService;
import com.dalrovo.english.www.UmengAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class BookSubscribeActivity extends CategoryBaseActivity implements DownloadService.LoadCategoryListener,User.UserCallback{

    private static final String TAG = BookSubscribeActivity.class.getSimpleName();

    /**
     * Kept so onResume can refresh the score of the book opened last after returning from
     * BookInfoActivity.
     */
    private BookView lastSelectedBookView;
    CustomAdapter customAdapter;

    /**
     * Both the set of categories requested and the filter for callbacks: anything not in this list
     * is ignored.
     */
    private static List<DownloadService.BookCategory> CATEGORYS = Arrays.asList(DownloadService.BookCategory.LEVEL_ONE,DownloadService.BookCategory.LEVEL_TWO,DownloadService.BookCategory.LEVEL_THREE,DownloadService.BookCategory.LEVEL_ONE_TRIAL);
    /**
     * Filled only by onBookCategoryAvailable; an empty map when all categories are reported
     * triggers the join prompt.
     */
    HashMap<DownloadService.BookCategory, List<Book.BookPreview>> categoryBookMap;
    DownloadService.BookCategory currentCategory;
    HashMap<DownloadService.BookCategory,Button> categoryButtonMap;
    /**
     * Once set, later successful logins do not request the categories again.
     */
    boolean allCategoryLoaded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        categoryBookMap = new HashMap<>();
        categoryButtonMap = new HashMap<>();
        allCategoryLoaded = false;

        // Menu positions 0 to 3 are mapped in the same order as CATEGORYS.
        Button btn01 = getMenuItemByIndex(0);
        categoryButtonMap.put(DownloadService.BookCategory.LEVEL_ONE,btn01);
        Button btn02 = getMenuItemByIndex(1);
        categoryButtonMap.put(DownloadService.BookCategory.LEVEL_TWO,btn02);
        Button btn03 = getMenuItemByIndex(2);
        categoryButtonMap.put(DownloadService.BookCategory.LEVEL_THREE,btn03);
        Button btn04 = getMenuItemByIndex(3);
        categoryButtonMap.put(DownloadService.BookCategory.LEVEL_ONE_TRIAL,btn04);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (lastSelectedBookView!=null) lastSelectedBookView.refreshScore();

        MobclickAgent.onResume(this);
        User.getUserInstance(this).addCallback(this);
    }

    public void onPause(){
        super.onPause();
        User.getUserInstance(this).removeCallback(this);
        // The listener is cleared here but not restored in onResume; only OnLogin sets it again,
        // and only while allCategoryLoaded is false.
        ZMApplication.getInstance().downloadService.setLoadCategoryListener(null);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onUserAllBookCategoryLoad(String userId) {

        // Set even when no category arrived. Example: if one category was stored the map size is 1
        // and no prompt appears; with none, a prompt opens AboutCourseActivity.
        allCategoryLoaded=true;

        if (categoryBookMap.size()==0) {
            showInfoWithAction("小朋友，你还没有加入甜甜圈训练营", "现在加入", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(BookSubscribeActivity.this, AboutCourseActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onAllTrialBookCategoryLoad() {

    }

    @Override
    public void onBookCategoryUnavailable(DownloadService.BookCategory category) {
        int i = CATEGORYS.indexOf(category);
        if (i<0)
            return;



    }

    @Override
    public void onBookCategoryAvailable(DownloadService.BookCategory category, String name, List<Book.BookPreview> bookPreviews) {
        // indexOf returns -1 for categories not in CATEGORYS, which are dropped.
        int i = CATEGORYS.indexOf(category);
        if (i<0)
            return;

        // A category reported again replaces its earlier list.
        categoryBookMap.put(category,bookPreviews);

        Button btn = categoryButtonMap.get(category);

        // The tag carries the category so onMenuItemSelected can read it back from the clicked
        // button; the label is the name supplied by the service.
        btn.setTag(category);
        btn.setText(name);

        showCategoryMenuButton(categoryButtonMap.get(category));
    }

    @Override
    public void onBookCategoryProgress(DownloadService.BookCategory category, Book.BookPreview bookPreview, int progress) {

    }

    @Override
    public void onBookPreviewError(DownloadService.BookCategory category) {

    }

    @Override
    public void OnLogin(User user, User.USER_LOGIN_CODE code) {
        // SUCCESS may start loading, LOGGING shows a wait message, and any other code offers a
        // button to UserActivity.
        if (code== User.USER_LOGIN_CODE.SUCCESS) {

            if (!allCategoryLoaded) {

                showInfo("正在加载甜甜圈训练营课程，请稍候...");

                DownloadService service = ZMApplication.getInstance().downloadService;
                service.setLoadCategoryListener(this);
                service.loadBookCategory(CATEGORYS);
            }
        }
        else if (code== User.USER_LOGIN_CODE.LOGGING) {

            showInfo("正在登录，请稍候...");
        }
        else {

            showInfoWithAction("小朋友，你还没有登录", "现在登录", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(BookSubscribeActivity.this, UserActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void OnLogout() {

    }

    @Override
    public void onMenuItemSelected(View view) {

        // The tag set in onBookCategoryAvailable is the key into categoryBookMap.
        currentCategory = (DownloadService.BookCategory)view.getTag();

        List<Book.BookPreview> bookPreviews = categoryBookMap.get(currentCategory);

        // A fresh adapter per selection drops the previous category's books; the grid is notified
        // once after all previews are added.
        customAdapter = new CustomAdapter(this);
        gridBookcase.setAdapter(customAdapter);
        for (Book.BookPreview bookPreview : bookPreviews){
            customAdapter.addBookPreview(bookPreview);
        }
        customAdapter.notifyDataSetChanged();
    }

    @Override
    public void onGridItemClicked(AdapterView<?> parent, View view, int position, long id) {
        // Grid cells are BookView instances made by CustomAdapter.getView; the clicked one is kept
        // for the score refresh in onResume.
        lastSelectedBookView = (BookView) view;
        UmengAdapter.logEventForBook(this,"event_choose_book",lastSelectedBookView.getBookPreview());
        Intent intent = new Intent();
        intent.setClass(this, BookInfoActivity.class);

        // Only the trial category sets "is_trial"; BookInfoActivity defaults it to false.
        if (currentCategory== DownloadService.BookCategory.LEVEL_ONE_TRIAL) intent.putExtra("is_trial",true);

        intent.putExtra("bookpreview", lastSelectedBookView.getBookPreview().toJson());
        startActivity(intent);
    }

    /**
     * Holds an append-only list of previews; each position maps to one BookView cell.
     */
    public class CustomAdapter extends BaseAdapter{
        Context context;
        List<Book.BookPreview> bookPreviews;
        LayoutInflater inflater;

        public CustomAdapter(Context mainActivity){
            context = mainActivity;
            bookPreviews = new ArrayList<>();
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void addBookPreview(Book.BookPreview bookPreview){
            bookPreviews.add(bookPreview);
        }

        @Override
        public int getCount() {
            return bookPreviews.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId both return the position, not the preview.
            return Integer.valueOf(position);
        }

        @Override
        public long getItemId(int position) {
            return Integer.valueOf(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BookView bookView;
            // getView only ever returns BookView, so a recycled convertView from this grid can be
            // cast back and refilled.
            if (convertView==null)
                bookView = new BookView(context);
            else
                bookView = (BookView)convertView;

            // The bounds check leaves a cell unchanged if the position exceeds the list.
            if (position<bookPreviews.size()){
                bookView.setUserBookPreview(bookPreviews.get(position));
            }

            return bookView;
        }
    }


}
