/*
 * Kinds of logged events; each serialized name equals the constant's name, so Gson JSON and the
 * name() strings sent on upload use the same text.
 */
package com.dalrovo.english.event;

import com.google.gson.annotations.SerializedName;

public enum EventType {

    @SerializedName("Book_AutoRead")Book_AutoRead, //自动采读
    @SerializedName("Book_ManualRead")Book_ManualRead, //手动采读
    @SerializedName("Book_Vocabulary")Book_Vocabulary, //单词测试
    @SerializedName("Book_Comprehension")Book_Comprehension,
    @SerializedName("Book_Finish")Book_Finish, //单书完成

    @SerializedName("User_Login")User_Login,
    @SerializedName("User_Logout")User_Logout

}
