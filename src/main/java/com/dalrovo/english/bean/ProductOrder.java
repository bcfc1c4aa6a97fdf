/*
 * Holds one purchase record whose product identity string getBookCategory turns into a
 * DownloadService book category; the constants name the known identities.
 */
package com.dalrovo.english.bean;

import com.dalrovo.english.www.DownloadService;

import java.util.Date;

public class ProductOrder {
    public static final String PRODUCT_LEVEL_ONE="LEVEL_ONE";
    public static final String PRODUCT_LEVEL_ONE_TRIAL="LEVEL_ONE_TRIAL";
    public static final String PRODUCT_LEVEL_TWO="LEVEL_TWO";
    public static final String PRODUCT_LEVEL_THREE="LEVEL_THREE";
    public static final String PRODUCT_90_TRAIN_CAMP="90_TRAIN_CAMP";

    public String order_id;
    public String product_identity;
    public String product_description;
    public String product_data;
    public Date payment_time;
    public Date expire_time;
    public String payment_id;
    public String user_identity;

    /**
     * Maps the four level identities to their categories. PRODUCT_90_TRAIN_CAMP and any other
     * value fall through and return null. A null product_identity throws NullPointerException,
     * since a switch on a String dereferences it.
     */
    public DownloadService.BookCategory getBookCategory(){
        String category=product_identity;
        DownloadService.BookCategory book=null;
        switch (category){
            case PRODUCT_LEVEL_ONE:
                book = DownloadService.BookCategory.LEVEL_ONE;
                break;
            case PRODUCT_LEVEL_TWO:
                book = DownloadService.BookCategory.LEVEL_TWO;
                break;
            case PRODUCT_LEVEL_THREE:
                book = DownloadService.BookCategory.LEVEL_THREE;
                break;
            case PRODUCT_LEVEL_ONE_TRIAL:
                book = DownloadService.BookCategory.LEVEL_ONE_TRIAL;
                break;
        }
        return book;
    }

    /**
     * Pairs an identity with a description; both fields start as null until set.
     */
    public static class JsonProductLevelChoiceData {
        public String identity;
        public String description;
    }
}
