/*
 * Downloads picture-book catalogues and book content in the background and reports progress to UI
 * listeners on the thread that created the service. Worker code, run from AsyncTask.execute or
 * from network callbacks, never calls listeners directly; it posts coded messages through
 * sendMessage to a Handler built in onCreate. That handler updates the shared state maps and then
 * notifies the per-book LoadBookListeners or the single LoadCategoryListener. reloadUserProducts
 * fills the category and preview maps, and loadBook then uses a preview to fetch a whole book.
 * loadBook and loadBookCategory also replay the state already cached in the maps to late callers.
 */
package com.dalrovo.english.www;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.dalrovo.english.AudioPlayer;
import com.dalrovo.english.bean.Book;
import com.dalrovo.english.bean.Book.BookPreview;
import com.dalrovo.english.bean.Book.JsonBook;
import com.dalrovo.english.bean.Book.JsonProduct;
import com.dalrovo.english.bean.Book.JsonProductTable;
import com.dalrovo.english.bean.Book.JsonWordPicture;
import com.dalrovo.english.bean.Book.JsonWordPicturesTable;
import com.dalrovo.english.bean.BookConstants;
import com.dalrovo.english.util.FileUtil;
import com.dalrovo.english.util.OkHttpManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Bound service. Clients get the instance through DownloadServiceBinder, register listeners, and
 * call its load methods. State lives only in memory, and resetState rebuilds it.
 */
public class DownloadService extends Service {

    /**
     * Created once per service instance and returned from every onBind call, so all bound clients
     * reach the same service object.
     */
    private final IBinder mBinder = new DownloadServiceBinder();
    /**
     * Book id to the listeners registered through loadBook. Each list holds a given listener at
     * most once and is read by the handler whenever that book's download changes.
     */
    private HashMap<String, List<LoadBookListener>> listenerMap;
    /**
     * Book id to the parsed Book. The download worker fills it before posting DOWNLOAD_COMPLETE,
     * so the handler can find the book when it runs.
     */
    private HashMap<String, Book> userBookMap;
    /**
     * Book id to download state. A missing entry counts as UNKNOWN, as getBookState shows.
     */
    private HashMap<String, BookState> userBookStateMap;

    /**
     * Previews gathered per category in the order their ONEBOOK_PREVIEW_LOADED messages were
     * handled.
     */
    private HashMap<BookCategory, List<BookPreview>> userBookPreviews;
    /**
     * Category load state, written by the handler and by loadBookCategory. A null entry means the
     * category has not been requested or reported yet.
     */
    private HashMap<BookCategory, BookCategoryState> userCategoryStates;
    /**
     * Display name per category, taken from the product description in loadProductContent.
     */
    private HashMap<BookCategory, String> userCategoryName;
    /**
     * Latest progress snapshot per book, so loadBook can tell a late listener how far a running
     * download has got.
     */
    private HashMap<String, ProgressData> downloadProgressMap;
    /**
     * The single category listener. Unlike the maps, resetState keeps it.
     */
    private LoadCategoryListener bookCactoryListener;
    private String mUserID;
    /**
     * Set once the user's course plan has been handled, so loadBookCategory can repeat
     * onUserAllBookCategoryLoad for a listener that arrives later.
     */
    private boolean wasUserProductsLoaded;
    /**
     * Message codes for the handler's switch. Each needs only to differ from the others, and the
     * type of msg.obj depends on the code.
     */
    private static final int DOWNLOAD_PROGRESS = 1;
    private static final int DOWNLOAD_ERROR = 2;
    private static final int DOWNLOAD_COMPLETE = 3;
    private static final int ONEBOOK_PREVIEW_LOADED = 4;
    private static final int ONE_PRODUCT_LOADED = 5;
    private static final int BOOK_PREVIEW_LOADED_ERROR = 6;
    private static final int ALL_USER_PRODUCT_LOADED = 7;
    private static final int ALL_TRIAL_PRODUCT_LOADED = 8;
    private static final int BOOK_EXPIRED = 0;

    /**
     * Returned from onBind so a client in the same process can cast the IBinder and call
     * getService.
     */
    public class DownloadServiceBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    /**
     * Load state of a whole category of book previews, as reported to the LoadCategoryListener.
     */
    public enum BookCategoryState {
        BP_UNAVAILABLE,
        BP_DOWNLOADING,
        BP_AVAILABLE,
        BP_ERROR
    }

    /**
     * Product groups. loadProductContent matches a product's name against these constants by exact
     * name and files any unmatched name under UNKNOWN.
     */
    public enum BookCategory {
        TRIAL_COURSE,
        LEVEL_ONE,
        LEVEL_TWO,
        LEVEL_THREE,
        LEVEL_ONE_TRIAL,
        UNKNOWN
    }

    /**
     * Download state of a single book. ERROR and UNKNOWN both make loadBook start a fresh
     * download.
     */
    public enum BookState {
        UNKNOWN,
        DOWNLOADING,
        AVAILABLE,
        ERROR
    }

    public DownloadService() {
        super();
    }

    /**
     * Set in onCreate. A Handler built without an explicit Looper uses the Looper of the creating
     * thread, which for Service.onCreate is the main thread, so every listener callback below runs
     * there.
     */
    Handler handle;

    @Override
    public void onCreate() {
        super.onCreate();
        handle = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Each case reads msg.obj as the type its sender posted: a book id String, a
                // ProgressData copy, a PreviewMessage, a BookCategory, or a user id.
                switch (msg.what) {
                    // Posted by downloadBook when an older cached copy exists, before the new copy
                    // replaces it.
                    case BOOK_EXPIRED:
                    {
                        String bookId = (String)msg.obj;
                        List<LoadBookListener> listeners = listenerMap.get(bookId);
                        if(listeners != null) {
                            for(LoadBookListener listener:listeners) {
                                if(listener != null)
                                    listener.onBookOutofDate(bookId);
                            }
                        }
                        break;
                    }
                    case DOWNLOAD_PROGRESS: {
                        ProgressData progressData = (ProgressData) msg.obj;
                        // Toasts only at the first and last steps. The first is the 0 posted
                        // before the scripts download and the last is the 100 posted after the
                        // word audios, so a book shows at most two toasts per download.
                        if(progressData.progress == 0)
                            Toast.makeText(DownloadService.this, "正在下载绘本《" + progressData.bookName +"》", Toast.LENGTH_SHORT).show();
                        else if(progressData.progress == 100)
                            Toast.makeText(DownloadService.this, "绘本《" + progressData.bookName +"》下载完成", Toast.LENGTH_SHORT).show();
                        // Storing the copy means a listener that registers mid-download through
                        // loadBook gets the last reported step, not 0.
                        downloadProgressMap.put(progressData.bookId, progressData);
                        List<LoadBookListener> listeners = listenerMap.get(progressData.bookId);
                        if(listeners != null) {
                            for(LoadBookListener listener:listeners) {
                                if(listener != null)
                                    listener.onBookDownloading(progressData.bookId, progressData.progress, progressData.message);
                            }
                        }
                        break;
                    }
                    // Setting ERROR lets the next loadBook call for this book restart the whole
                    // download.
                    case DOWNLOAD_ERROR: {
                        ProgressData progressData = (ProgressData) msg.obj;
                        userBookStateMap.put(progressData.bookId, BookState.ERROR);
                        List<LoadBookListener> listeners = listenerMap.get(progressData.bookId);
                        if(listeners != null) {
                            for(LoadBookListener listener:listeners) {
                                if(listener != null)
                                    listener.onError(progressData.bookId, progressData.message);
                            }
                        }
                        break;
                    }
                    // Reads the Book that the worker put into userBookMap just before posting this
                    // message.
                    case DOWNLOAD_COMPLETE: {
                        String bookId = (String)msg.obj;
                        userBookStateMap.put(bookId, BookState.AVAILABLE);
                        Book book = userBookMap.get(bookId);
                        List<LoadBookListener> listeners = listenerMap.get(bookId);
                        if(listeners != null) {
                            for(LoadBookListener listener:listeners) {
                                if(listener != null)
                                    listener.onBookAvailable(book);
                            }
                        }
                        break;
                    }
                    // Previews are added here on the handler thread, so userBookPreviews grows in
                    // the order messages were posted.
                    case ONEBOOK_PREVIEW_LOADED: {
                        PreviewMessage previewMsg = (PreviewMessage)msg.obj;
                        addBookPreview(previewMsg.category, previewMsg.preview);
                        if(bookCactoryListener != null) {
                            // index comes from the product's detail list, counting from 0. With 4
                            // books the previews report 0, 25, 50 and 75. A progress of 100 only
                            // comes from the replay in ONE_PRODUCT_LOADED.
                            int progress = (previewMsg.index * 100 / previewMsg.size);
                            bookCactoryListener.onBookCategoryProgress(previewMsg.category, previewMsg.preview, progress);
                        }
                        break;
                    }

                    // Posted after every book of a product has been tried, even if some posted
                    // BOOK_PREVIEW_LOADED_ERROR earlier. Messages are handled in order, so this
                    // state overwrites an earlier BP_ERROR for the same category.
                    case ONE_PRODUCT_LOADED: {
                        BookCategory category = (BookCategory) msg.obj;
                        userCategoryStates.put(category, BookCategoryState.BP_AVAILABLE);
                        if(bookCactoryListener != null) {
                            List<BookPreview> previews = userBookPreviews.get(category);
                            if(previews != null) {
                                for(BookPreview preview: previews) {
                                    bookCactoryListener.onBookCategoryProgress(category, preview, 100);
                                }
                            }

                            // The previews passed on may be null when no preview of this category
                            // loaded, and the name may be null for a category that had no product.
                            bookCactoryListener.onBookCategoryAvailable(category, userCategoryName.get(category), previews);
                        }
                        break;
                    }
                    // Comes from one failed cover download or from a failed catalogue query, and
                    // marks the whole category as failed.
                    case BOOK_PREVIEW_LOADED_ERROR: {
                        BookCategory category = (BookCategory) msg.obj;
                        userCategoryStates.put(category, BookCategoryState.BP_ERROR);
                        if (bookCactoryListener != null) {
                            bookCactoryListener.onBookPreviewError(category);
                        }
                        break;
                    }
                    // The user id comes from the message, not from the caller, so mUserID is set
                    // only once the plan has loaded.
                    case ALL_USER_PRODUCT_LOADED: {
                        mUserID = (String) msg.obj;
                        wasUserProductsLoaded = true;
                        // Every non-trial category the plan did not fill, including UNKNOWN and
                        // LEVEL_ONE_TRIAL, becomes BP_UNAVAILABLE. A category already marked
                        // BP_AVAILABLE keeps that state.
                        for (BookCategory c : BookCategory.values()) {
                            if (c == BookCategory.TRIAL_COURSE) continue;
                            BookCategoryState state = userCategoryStates.get(c);
                            if (state != BookCategoryState.BP_AVAILABLE) {
                                userCategoryStates.put(c, BookCategoryState.BP_UNAVAILABLE);
                            }
                        }
                        if (bookCactoryListener != null) {
                            bookCactoryListener.onUserAllBookCategoryLoad(mUserID);
                        }
                        break;

                    }
                    // The trial course gets the same rule for its own category alone.
                    case ALL_TRIAL_PRODUCT_LOADED: {
                        BookCategoryState state = userCategoryStates.get(BookCategory.TRIAL_COURSE);
                        if (state != BookCategoryState.BP_AVAILABLE) {
                            userCategoryStates.put(BookCategory.TRIAL_COURSE, BookCategoryState.BP_UNAVAILABLE);
                        }
                        if (bookCactoryListener != null) {
                            bookCactoryListener.onAllTrialBookCategoryLoad();
                        }

                        break;
                    }

                }
                // Returning true tells the Handler the message was consumed, including codes no
                // case matches.
                return true;
            }
        });
        // The maps must exist before any client calls in, and onCreate runs before onBind returns.
        resetState();
    }

    /**
     * Replaces every map instead of clearing it. This drops book listeners, cached books and
     * previews, while the category listener stays registered.
     */
    public void resetState() {
        mUserID = null;
        wasUserProductsLoaded = false;
        userBookMap = new HashMap<>();
        userBookStateMap = new HashMap<>();
        userBookPreviews = new HashMap<>();
        userCategoryStates = new HashMap<>();
        userCategoryName = new HashMap<>();
        listenerMap = new HashMap<>();
        downloadProgressMap = new HashMap<>();

    }

    /**
     * Creates the category's list the first time a preview arrives for it.
     */
    private void addBookPreview(BookCategory category, BookPreview bookPreview) {
        List<BookPreview> previews = userBookPreviews.get(category);
        if(previews == null) {
            previews = new ArrayList<>();
            userBookPreviews.put(category, previews);
        }

        previews.add(bookPreview);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        //service与activity之间通信的中介
        return mBinder;
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed, if it was started
     * with startService. Binding alone does not start it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    /**
     * Builds an intent by action name and pins it to this app's package. BIND_AUTO_CREATE creates
     * the service if it is not running, and the connection then receives the binder.
     */
    public static void intiService(Context context, ServiceConnection connection) {
        Intent intent = new Intent("com.dalrovo.english.www.DownloadService");
        intent.setPackage(context.getPackageName());
        context.bindService(intent, connection, BIND_AUTO_CREATE);
    }

    /**
     * Returns null for a category that has not been requested or reported since the last reset.
     */
    public BookCategoryState getCategoryState(BookCategory bookCategory) {
        return userCategoryStates.get(bookCategory);
    }

    /**
     * Records UNKNOWN for a book seen for the first time, so later reads find an entry.
     */
    private BookState getBookState(String bookID) {
        BookState bookState = userBookStateMap.get(bookID);
        if(bookState == null) {
            bookState = BookState.UNKNOWN;
            userBookStateMap.put(bookID, bookState);
        }
        return bookState;
    }

    /**
     * Synchronized so that two callers for the same book cannot both see ERROR or UNKNOWN and
     * start two downloads.
     */
    public synchronized void loadBook(final BookPreview bookPreview, LoadBookListener listener) {
        BookState bookState = getBookState(bookPreview.bookId);
        List<LoadBookListener> alllisteners = listenerMap.get(bookPreview.bookId);
        if(alllisteners == null){
            alllisteners = new ArrayList<>();
            listenerMap.put(bookPreview.bookId, alllisteners);
        }
        // indexOf compares with equals, so registering the same listener again does not make the
        // handler notify it twice.
        if(alllisteners.indexOf(listener) == -1) {
            alllisteners.add(listener);
        }

        // Only ERROR and UNKNOWN start work. DOWNLOADING and AVAILABLE answer right away from the
        // cached maps.
        switch (bookState) {
            case ERROR:
            case UNKNOWN: {
                userBookStateMap.put(bookPreview.bookId, BookState.DOWNLOADING);
                downloadProgressMap.put(bookPreview.bookId, ProgressData.ProgressData(bookPreview.bookId, bookPreview.title, 0));
                downloadBook(bookPreview);
                break;
            }
            // Replays the last stored step with an empty message. Later steps reach the listener
            // through the handler because it is now in the list.
            case DOWNLOADING: {
                listener.onBookDownloading(bookPreview.bookId, downloadProgressMap.get(bookPreview.bookId).progress, "");
                break;
            }
            // The Book was cached by the download worker before the book became AVAILABLE.
            case AVAILABLE: {
                listener.onBookAvailable(userBookMap.get(bookPreview.bookId));
                break;
            }

        }

    }

    /**
     * Only stops notifications to this listener. The download keeps running and still updates the
     * state maps.
     */
    public synchronized void cancelBookLoading(String bookId, LoadBookListener listener) {
        List<LoadBookListener> alllisteners = listenerMap.get(bookId);
        if(alllisteners == null){
            alllisteners = new ArrayList<>();
            listenerMap.put(bookId, alllisteners);
        }
        alllisteners.remove(listener);
    }

    /**
     * Does nothing when no category listener is set, so setLoadCategoryListener must be called
     * first. It only reports state: the loading itself is started by reloadUserProducts.
     */
    public void loadBookCategory(List<BookCategory> categories) {
        if(bookCactoryListener != null) {
            for(BookCategory bookCategory: categories) {
                BookCategoryState state = userCategoryStates.get(bookCategory);
                // A category never seen before is marked BP_DOWNLOADING, which has no case below.
                // Its result arrives later through the handler.
                if(state == null) {
                    state = BookCategoryState.BP_DOWNLOADING;
                    userCategoryStates.put(bookCategory, state);
                }

                // Replays an earlier result to the current listener. For example, an available
                // category reports every preview at 100 and then the category itself, just as the
                // handler did for ONE_PRODUCT_LOADED.
                switch (state) {
                    case BP_AVAILABLE:
                        List<BookPreview> previews = userBookPreviews.get(bookCategory);
                        if(previews != null) {
                            for(BookPreview preview: previews) {
                                bookCactoryListener.onBookCategoryProgress(bookCategory, preview, 100);
                            }

                            bookCactoryListener.onBookCategoryAvailable(bookCategory, userCategoryName.get(bookCategory) , previews);
                        }
                        break;

                    case BP_UNAVAILABLE:
                        bookCactoryListener.onBookCategoryUnavailable(bookCategory);
                        break;
                    case BP_ERROR:
                        bookCactoryListener.onBookPreviewError(bookCategory);
                        break;

                }
            }

            // Repeats the end-of-plan callback with the user id stored by the handler.
            if(wasUserProductsLoaded) {
                bookCactoryListener.onUserAllBookCategoryLoad(mUserID);
            }
        }
    }

    /**
     * Replaces any earlier listener. Only one screen at a time receives category callbacks.
     */
    public void setLoadCategoryListener(LoadCategoryListener listener) {
        bookCactoryListener = listener;
    }

    /**
     * Discards all cached state first, then starts two independent queries whose results may
     * arrive in either order. Each callback runs loadProductContent, which downloads covers
     * synchronously before posting its messages.
     */
    public void reloadUserProducts(final String userId) {
        resetState();
        // The trial course query. A failure marks only TRIAL_COURSE as failed.
        YunAdapter.queryTrialCourse(new OkHttpManager.OkHttpCallback() {
            @Override
            public void onError(String error) {
                sendMessage(BOOK_PREVIEW_LOADED_ERROR, BookCategory.TRIAL_COURSE);
            }

            @Override
            public void onSuccess(String jsonData) {
                loadProductContent(jsonData);
                sendMessage(ALL_TRIAL_PRODUCT_LOADED, null);
            }
        });
        // The user's course plan query. A failure marks every category except TRIAL_COURSE as
        // failed, including UNKNOWN.
        YunAdapter.queryCoursePlan(userId, new OkHttpManager.OkHttpCallback() {
            @Override
            public void onError(String error) {
                for (BookCategory c : BookCategory.values()) {
                    if (c != BookCategory.TRIAL_COURSE) sendMessage(BOOK_PREVIEW_LOADED_ERROR, c);
                }
            }

            @Override
            public void onSuccess(String jsonData) {
                loadProductContent(jsonData);
                sendMessage(ALL_USER_PRODUCT_LOADED, userId);
            }
        });
    }

    /**
     * AsyncTask.execute runs the runnable on the default serial executor, so by default an APK
     * download waits behind any book download queued before it.
     */
    public void downloadApk(final String versionName, final String url) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                File savingDir = FileUtil.getSdCardHome();
                YunAdapter.downloadFile(savingDir, url, "V" + versionName + ".apk", false);
            }
        });
    }

    /**
     * Finds an APK saved by downloadApk under the same name: version "1.2" maps to "V1.2.apk".
     * Returns null when the directory or the file does not exist.
     */
    public File getApkFile(String versionName) {
        File apkFile = null;
        File savingDir = FileUtil.getSdCardHome();
        if (savingDir.exists()) {
            apkFile = new File(savingDir, "V" + versionName +".apk");
            if (!apkFile.exists()) {
                apkFile = null;
            }
        }
        return apkFile;
    }

    /**
     * Parses a product table and, for each product, posts one message per book (a preview or an
     * error) followed by ONE_PRODUCT_LOADED. Covers are fetched here synchronously, so this must
     * not run on the handler's thread.
     */
    private void loadProductContent(String jsonData) {
        JsonProductTable jsonProductTable = JsonProductTable.fromJson(jsonData);
        for (JsonProduct jsonProduct : jsonProductTable.results) {
            BookCategory category;
            // valueOf needs an exact constant name and throws IllegalArgumentException otherwise.
            // Products with such names all share UNKNOWN.
            try {
                category = BookCategory.valueOf(jsonProduct.product);
            }catch (IllegalArgumentException e){
                e.printStackTrace();
                category = BookCategory.UNKNOWN;
            }
            // A later product mapped to the same category overwrites the name stored for it.
            userCategoryName.put(category, jsonProduct.description);
            int bookSize = jsonProduct.detail.size();
            // index is the book's position in the product's detail list and feeds the percentage
            // computed by the handler.
            for (JsonBook jsonBook : jsonProduct.detail) {
                int index = jsonProduct.detail.indexOf(jsonBook);
                // The cover is fetched again only when both the book's cached version and its
                // stored reference version are older than updatedAt. Otherwise the preview is read
                // from the folder, and the cover is fetched only if that read returns null.
                if(BookConstants.wasCachedVersionOutOfDate(this, jsonBook.objectId, jsonBook.updatedAt)
                        && BookConstants.wasCachedBookReferenceVersionOutOfDate(jsonBook.objectId, jsonBook.updatedAt)) {
                    File bookdir = BookConstants.allocateStorageForBook(this, jsonBook.objectId, jsonBook.updatedAt);
                    boolean wasSuccess = YunAdapter.downloadFile(bookdir, jsonBook.book_cover.url, "book_cover.png", false);
                    if (wasSuccess) {
                        BookConstants.setBookReferenceVersion(jsonBook.objectId, jsonBook.updatedAt);
                        BookPreview bookPreview = Book.createBookReferenceFromFolder(this, jsonBook);
                        sendMessage(ONEBOOK_PREVIEW_LOADED, PreviewMessage(category, bookPreview, index, bookSize));
                    } else {
                        sendMessage(BOOK_PREVIEW_LOADED_ERROR, category);
                    }
                } else {
                    BookPreview bookPreview = Book.createBookReferenceFromFolder(this, jsonBook);
                    // A null preview means the folder could not give one, so the cover is fetched
                    // as if it were stale.
                    if(bookPreview != null)
                        sendMessage(ONEBOOK_PREVIEW_LOADED, PreviewMessage(category, bookPreview, index, bookSize));
                    else {
                        File bookdir = BookConstants.allocateStorageForBook(this, jsonBook.objectId, jsonBook.updatedAt);
                        boolean wasSuccess = YunAdapter.downloadFile(bookdir, jsonBook.book_cover.url, "book_cover.png", false);
                        if (wasSuccess) {
                            BookConstants.setBookReferenceVersion(jsonBook.objectId, jsonBook.updatedAt);
                            bookPreview = Book.createBookReferenceFromFolder(this, jsonBook);
                            sendMessage(ONEBOOK_PREVIEW_LOADED, PreviewMessage(category, bookPreview, index, bookSize));
                        } else {
                            sendMessage(BOOK_PREVIEW_LOADED_ERROR, category);
                        }
                    }
                }
            }
            // Sent even when some covers failed, and the handler then marks the category
            // available.
            sendMessage(ONE_PRODUCT_LOADED, category);
        }
    }

    /**
     * Queues the whole download on the serial AsyncTask executor. Every step reports through
     * sendMessage, and any failure posts DOWNLOAD_ERROR and returns, which leaves the book in
     * ERROR for a retry.
     */
    private void downloadBook(final BookPreview bookPreview) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                ProgressData progressData = ProgressData.ProgressData(bookPreview.bookId, bookPreview.title, 0);
                // Downloads only when the cached copy is older than updateAt. A current cache
                // skips straight to the else branch, which posts no progress or toast.
                if(BookConstants.wasCachedVersionOutOfDate(DownloadService.this, bookPreview.bookId, bookPreview.updateAt)){
                    if(BookConstants.hasCachedVersion(DownloadService.this, bookPreview.bookId))
                        sendMessage(BOOK_EXPIRED, bookPreview.bookId);
                    sendMessage(DOWNLOAD_PROGRESS, progressData);
                    File bookdir = BookConstants.allocateStorageForBook(DownloadService.this, bookPreview.bookId, bookPreview.updateAt);
                    // Steps run in a fixed order with fixed progress marks: scripts 10, cover 20,
                    // pages 40, audio 60, optional quiz 70, then 71, 74, 80 and 100. The Book
                    // built later reads the files fetched here.
                    boolean wasSuccess = YunAdapter.downloadFile(bookdir, bookPreview.scripts.url, "scripts", false);
                    if(wasSuccess){
                        progressData.progress = 10;
                        sendMessage(DOWNLOAD_PROGRESS, progressData);
                    } else {
                        progressData.message = "Failed to download scritps";
                        sendMessage(DOWNLOAD_ERROR, progressData);
                        return;
                    }

                    progressData.message = "Downloading bookcover...";
                    sendMessage(DOWNLOAD_PROGRESS, progressData);
                    wasSuccess = YunAdapter.downloadFile(bookdir, bookPreview.book_cover.url, "book_cover.png", false);
                    if(wasSuccess){
                        progressData.progress = 20;
                        sendMessage(DOWNLOAD_PROGRESS, progressData);
                    } else {
                        progressData.message = "Failed to download book covers";
                        sendMessage(DOWNLOAD_ERROR, progressData);
                        return;
                    }

                    progressData.message = "Downloading book pages...";
                    sendMessage(DOWNLOAD_PROGRESS, progressData);
                    // Only the pages download passes true as the last argument.
                    wasSuccess = YunAdapter.downloadFile(bookdir, bookPreview.book_pages.url, "book_pages", true);
                    if(wasSuccess){
                        progressData.progress = 40;
                        sendMessage(DOWNLOAD_PROGRESS, progressData);
                    } else {
                        progressData.message = "failed to download book pages";
                        sendMessage(DOWNLOAD_ERROR, progressData);
                        return;
                    }

                    progressData.message = "Downloading book audio...";
                    sendMessage(DOWNLOAD_PROGRESS, progressData);
                    wasSuccess = YunAdapter.downloadFile(bookdir, bookPreview.book_audios.url, "book_audio.mp3", false);
                    if(wasSuccess){
                        progressData.progress = 60;
                        sendMessage(DOWNLOAD_PROGRESS, progressData);
                    } else {
                        progressData.message = "failed to download book audios";
                        sendMessage(DOWNLOAD_ERROR, progressData);
                        return;
                    }

                    // A book without a quiz skips this step, so progress goes from 60 straight to
                    // 71.
                    if(bookPreview.quiz != null) {
                        progressData.message = "Downloading book quiz...";
                        sendMessage(DOWNLOAD_PROGRESS, progressData);
                        wasSuccess = YunAdapter.downloadFile(bookdir, bookPreview.quiz.url, "quiz", false);
                        if(wasSuccess) {
                            progressData.progress = 70;
                            sendMessage(DOWNLOAD_PROGRESS, progressData);
                        } else {
                            progressData.message = "failed to download book quiz";
                            sendMessage(DOWNLOAD_ERROR, progressData);
                            return;
                        }
                    }

                    // Word pictures and word audios go into their own subfolders of the book
                    // folder, created when missing.
                    File vobSavingDir = new File(bookdir, "vocabulary");
                    if (!vobSavingDir.exists()) {
                        vobSavingDir.mkdir();
                    }

                    // Built from the files just downloaded. Its vocabulary decides which word
                    // pictures and audios to fetch next.
                    Book book = Book.createBookFromFolder(DownloadService.this, bookPreview.bookId, bookPreview.updateAt);
                    File wordaudioDir = new File(bookdir, "book_wordaudios");
                    if(!wordaudioDir.exists()) {
                        wordaudioDir.mkdir();
                    }

                    progressData.progress = 71;
                    sendMessage(DOWNLOAD_PROGRESS, progressData);

                    progressData.message = "Query images of quiz...";
                    sendMessage(DOWNLOAD_PROGRESS, progressData);
                    // A null parse result counts as a vocabulary failure and ends the download.
                    String jsonData = YunAdapter.queryWordPicturesTableByIndexesAndWords(book.vocabulary.newWords);
                    JsonWordPicturesTable jsonWordPictures = JsonWordPicturesTable.fromJson(jsonData);
                    if (jsonWordPictures == null) {
                        progressData.message = "failed to download book vocabularies";
                        sendMessage(DOWNLOAD_ERROR, progressData);
                        return;
                    }
                    wasSuccess = true;
                    progressData.progress = 74;
                    sendMessage(DOWNLOAD_PROGRESS, progressData);
                    // Every picture is tried even after one fails. The &= keeps any failure, so
                    // the step reports an error only after the loop.
                    for(JsonWordPicture picture : jsonWordPictures.results) {
                        String fileName = picture.word + "_" + picture.index;
                        progressData.message = "Downloading word picture " + fileName + "...";
                        sendMessage(DOWNLOAD_PROGRESS, progressData);
                        // The file name is built from server data. A name that resolves outside
                        // the vocabulary folder is skipped and counts as a failure.
                        if (!isInsideDir(vobSavingDir, fileName)) {
                            wasSuccess = false;
                            continue;
                        }
                        // Each picture is saved as word_index. For example, word "cat" with index
                        // 2 becomes "cat_2".
                        wasSuccess &= YunAdapter.downloadFile(vobSavingDir, picture.picture.url, fileName, false);
                    }
                    if(wasSuccess){
                        progressData.progress = 80;
                        sendMessage(DOWNLOAD_PROGRESS, progressData);
                    } else {
                        progressData.message = "failed to download book vocabularies";
                        sendMessage(DOWNLOAD_ERROR, progressData);
                        return;
                    }

                    // Word audio results are not checked, so a missing word audio does not stop
                    // the download. Names that resolve outside the audio folder are skipped.
                    for(String newWord:book.vocabulary.newWords) {
                        progressData.message = "Downloading audio of " + newWord + "...";
                        sendMessage(DOWNLOAD_PROGRESS, progressData);
                        if (isInsideDir(wordaudioDir, newWord)) {
                            YunAdapter.downloadFile(wordaudioDir, AudioPlayer.getEnglishAudioUrl(newWord), newWord, false);
                        }
                        // When the test text differs from the word ignoring case, the audio for
                        // the test text is fetched too. A word missing from newWordMap would throw
                        // here.
                        String testEnglish = book.vocabulary.newWordMap.get(newWord).testText;
                        if(!testEnglish.equalsIgnoreCase(newWord)) {
                            progressData.message = "Downloading audio of " + newWord + "...";
                            sendMessage(DOWNLOAD_PROGRESS, progressData);
                            if (isInsideDir(wordaudioDir, testEnglish)) {
                                YunAdapter.downloadFile(wordaudioDir, AudioPlayer.getEnglishAudioUrl(testEnglish), testEnglish, false);
                            }
                        }
                    }

                    // The Book is stored before the 100 step and before DOWNLOAD_COMPLETE, because
                    // the handler reads it from userBookMap when completing.
                    progressData.message = "Downloading finished...";
                    progressData.progress = 100;
                    userBookMap.put(bookPreview.bookId, book);
                    sendMessage(DOWNLOAD_PROGRESS, progressData);
                    // The version is recorded only after every required step has succeeded, so a
                    // failed run is never treated as current.
                    BookConstants.setBookVersion(bookPreview.bookId, bookPreview.updateAt);
                    sendMessage(DOWNLOAD_COMPLETE, bookPreview.bookId);

                } else {
                    // The cache is current, so the Book is only rebuilt from the folder and
                    // reported as available.
                    Book book = Book.createBookFromFolder(DownloadService.this, bookPreview.bookId, bookPreview.updateAt);
                    userBookMap.put(bookPreview.bookId, book);
                    sendMessage(DOWNLOAD_COMPLETE, bookPreview.bookId);
                }


            }
        });
    }

    /**
     * Compares canonical paths, which resolves ".." and symbolic links. A name such as "a/../../x"
     * resolves above dir and gives false, as does any IOException.
     */
    private static boolean isInsideDir(File dir, String name) {
        try {
            // The trailing separator prevents a sibling folder whose name starts with the same
            // text from passing the prefix test.
            String base = dir.getCanonicalPath() + File.separator;
            return new File(dir, name).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Factory named like the class it fills. It carries the category, the preview, the book's
     * index and the product's book count.
     */
    static PreviewMessage PreviewMessage(BookCategory category, BookPreview preview, int index, int size) {
        PreviewMessage message = new PreviewMessage();
        message.category = category;
        message.preview =preview;
        message.size = size;
        message.index = index;
        return message;
    }

    /**
     * Payload of ONEBOOK_PREVIEW_LOADED. The boxed size and index are unboxed when the handler
     * divides.
     */
    static class PreviewMessage {
        BookCategory category;
        BookPreview preview;
        Integer size;
        Integer index;
    }

    /**
     * The only path from worker code to listeners, so every state change and callback happens on
     * the handler's thread.
     */
    private void sendMessage(int messageId, Object message) {
        if (message instanceof ProgressData) {
            // the download goes on changing its own copy while the handler reads this one
            ProgressData data = (ProgressData) message;
            message = ProgressData.ProgressData(data.bookId, data.bookName, data.progress, data.message);
        }
        // Message.obtain reuses a pooled Message and sets handle as its target. Messages posted
        // from one thread are handled in the order posted.
        Message msg = Message.obtain(handle);
        msg.what = messageId;
        msg.obj = message;
        handle.sendMessage(msg);
    }

    /**
     * Callbacks for one book. All of them come from the handler except the immediate replies in
     * loadBook, which run on the caller's thread.
     */
    public interface LoadBookListener {
        void onError(String bookId, String message);
        void onBookDownloading(String bookId, int progress, String message);
        void onBookAvailable(Book book);
        void onBookOutofDate(String bookId);
    }

    /**
     * Callbacks for catalogue loading. They reach the one listener set by setLoadCategoryListener,
     * either from the handler or as replays in loadBookCategory.
     */
    public interface LoadCategoryListener {
        void onUserAllBookCategoryLoad(String userId);
        void onAllTrialBookCategoryLoad();
        void onBookCategoryUnavailable(BookCategory category);
        void onBookPreviewError(BookCategory category);
        void onBookCategoryProgress(BookCategory category, BookPreview preview, int progress);
        void onBookCategoryAvailable(BookCategory category, String categoryName, List<BookPreview> previews);
    }

    /**
     * Progress snapshot for one book. The worker changes its own instance between steps, and
     * sendMessage copies it before posting.
     */
    static class ProgressData {
        String bookId;
        int progress;
        String message;
        String bookName;

        /**
         * The short form starts with an empty message. loadBook and downloadBook use it for the
         * step-0 snapshot.
         */
        public static ProgressData ProgressData(String bookId, String bookName, int progress) {
            ProgressData data = new ProgressData();
            data.bookId = bookId;
            data.progress = progress;
            data.message = "";
            data.bookName = bookName;
            return data;
        }

        public static ProgressData ProgressData(String bookId, String bookName, int progress, String message) {
            ProgressData data = new ProgressData();
            data.bookId = bookId;
            data.progress = progress;
            data.message = message;
            data.bookName = bookName;
            return data;
        }
    }
}
